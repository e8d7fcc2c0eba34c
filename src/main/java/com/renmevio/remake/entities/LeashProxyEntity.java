/*
 * Keeps a turtle entity pinned just above and behind a living target so that a leash can attach to
 * it rather than to the target. The constructor ties the proxy to one target and, when a server is
 * present, puts it on the scoreboard team TEAM_NAME with collision rule NEVER. On the server, each
 * m_8119_ call runs proxyUpdate, which moves the proxy after the target and returns true once the
 * target has gone; m_8119_ then ends the proxy through proxyRemove. The m_142687_ override turns
 * away most other removal requests, so proxyRemove is how the proxy's own logic discards it.
 */
package com.renmevio.remake.entities;

import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;

/**
 * LeashProxyEntity
 * <p>
 * For leashing players without causing visual bugs.
 * <p>
 * Strategy:
 * - Invisible, invulnerable baby Turtle that follows the target
 * - Placed on a scoreboard team without collisions
 * - Removed once the target dies or leaves the proxy's level
 */
@ParametersAreNonnullByDefault
public final class LeashProxyEntity extends Turtle {

    /**
     * One team name is shared by every proxy, so all of them end up on the same team.
     */
    public static final String TEAM_NAME = "renmevio_leash_proxy";

    /**
     * Fixed at construction, so a proxy follows one target for its whole life; m_5448_ returns it.
     */
    private final LivingEntity target;

    /**
     * The proxy is built in the target's level, which proxyUpdate later compares against to decide
     * when to discard it.
     */
    public LeashProxyEntity(LivingEntity target) {
        super(EntityType.f_20490_, target.m_9236_());
        this.target = target;

        this.m_21153_(1.0f);
        this.m_20331_(true);
        this.m_6863_(true);
        this.m_6842_(true);
        this.f_19794_ = true;

        // With no server, the team steps are skipped and the proxy joins no team.
        MinecraftServer server = this.m_20194_();
        if (server != null) {
            ServerScoreboard scoreboard = server.m_129896_();

            // The team is created only when the lookup returns null, so later proxies reuse the
            // first one's team.
            PlayerTeam team = scoreboard.m_83489_(TEAM_NAME);
            if (team == null) {
                team = scoreboard.m_83492_(TEAM_NAME);
            }

            // Ensure collision rule is NEVER even if team already existed
            if (team.m_7156_() != Team.CollisionRule.NEVER) {
                // This is checked on every construction, so a team that already existed with
                // another collision rule is reset to NEVER.
                team.m_83344_(Team.CollisionRule.NEVER);
            }

            // The proxy is added under its own m_6302_ name; every proxy lands in the one team.
            scoreboard.m_6546_(this.m_6302_(), team);
        }
    }

    /**
     * Returns true when it's time to destroy the proxy.
     */
    private boolean proxyUpdate() {
        // Returning false for an already removed proxy keeps m_8119_ from trying to remove it a
        // second time.
        if (proxyIsRemoved()) {
            return false;
        }

        if (this.target == null) {
            return true;
        }

        // A target in a different level, or one for which m_6084_ is false, ends the proxy.
        if (
            this.target.m_9236_() != this.m_9236_() ||
            !this.target.m_6084_()
        ) {
            return true;
        }

        // A ServerPlayer target for which m_9232_ is true also ends the proxy.
        if (
            this.target instanceof ServerPlayer serverPlayer &&
            serverPlayer.m_9232_()
        ) {
            return true;
        }

        Vec3 posActual = this.m_20182_();
        // The offset is 1.3 by default and drops to 0.35 only when the target is a ServerPlayer
        // whose kidnapped state reports isRenmeVio and whose current non-empty bind is the
        // DOGBINDER item.
        double yOffset = 1.3;
        if (target instanceof ServerPlayer player) {
            I_Kidnapped state = KidnappedHelper.getKidnappedState(player);
            if (state != null && state.isRenmeVio()) {
                ItemStack bind = state.getCurrentBind();
                if (!bind.m_41619_() &&
                    bind.m_41720_() == ModItems.getBind(BindVariant.DOGBINDER)) {
                    yOffset = 0.35;
                }
            }
        }
        // For example, a target at (5, 64, 10) gives (5, 65.3, 9.85), or (5, 64.35, 9.85) with the
        // DOGBINDER bind.
        Vec3 posTarget = this.target.m_20182_().m_82520_(0.0, yOffset, -0.15);
        // Position, rotation and box are written only when the proxy is not already exactly at the
        // target point.
        if (!Objects.equals(posActual, posTarget)) {
            this.m_19915_(0.0f, 0.0f);
            this.m_6034_(
                posTarget.m_7096_(),
                posTarget.m_7098_(),
                posTarget.m_7094_()
            );
            // The box is rebuilt around the new point from the DYING pose's dimensions.
            this.m_20011_(
                this.m_6972_(Pose.DYING).m_20393_(posTarget)
            );
        }
        // This runs on every update, whether or not the proxy moved.
        this.m_6119_();

        return false;
    }

    @Override
    public void m_8119_() {
        // Nothing runs on the client; following the target and removal are decided on the server.
        if (this.m_9236_().f_46443_) return;
        // The proxyIsRemoved check guards against calling proxyRemove on a proxy that is already
        // gone.
        if (this.proxyUpdate() && !this.proxyIsRemoved()) {
            this.proxyRemove();
        }
    }

    public boolean proxyIsRemoved() {
        return this.m_213877_();
    }

    /**
     * Remove the turtle, bypassing the removal filter below.
     */
    public void proxyRemove() {
        // Calling super directly skips this class's m_142687_ filter, which would reject
        // DISCARDED.
        super.m_142687_(Entity.RemovalReason.DISCARDED);
    }

    /**
     * If another code path tries to remove us, we decide here.
     */
    @Override
    public void m_142687_(Entity.RemovalReason pReason) {
        // Allow forced removal
        if (
            pReason == Entity.RemovalReason.KILLED ||
            pReason == Entity.RemovalReason.CHANGED_DIMENSION
        ) {
            // Only KILLED and CHANGED_DIMENSION get through; any other reason leaves the proxy in
            // place until proxyUpdate returns true.
            super.m_142687_(pReason);
        }
        // Else: ignore (keeps ghost alive until "proxyUpdate()" decides)
    }

    // === Invulnerability / Safety ===

    @Override
    public float m_21223_() {
        // A fixed 1.0 is reported regardless of any damage that may have been recorded.
        return 1.0f;
    }

    // Never drops the leash
    @Override
    public void m_21455_(boolean sendPacket, boolean dropItem) {}

    /**
     * Players can never attach a leash to the proxy themselves.
     */
    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    protected void m_8099_() {}

    @Override
    protected void m_7324_(Entity entity) {}

    @Override
    public void m_7334_(Entity entity) {}

    @Override
    public void m_6123_(Player player) {}

    @Override
    public boolean m_6094_() {
        return false;
    }

    // Leash attaches at the entity origin
    @Override
    protected Vec3 m_7939_() {
        // The zero vector puts the leash point at the proxy's position, which proxyUpdate keeps
        // offset from the target.
        return Vec3.f_82478_;
    }

    /**
     * Together with the hurt override returning false, every damage source is refused.
     */
    @Override
    public boolean m_6673_(DamageSource pSource) {
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource pSource, float pAmount) {
        return false;
    }

    /**
     * The override hands back the followed entity in place of whatever the base class would have
     * supplied.
     */
    @Override
    public LivingEntity m_5448_() {
        return this.target;
    }
}
