package com.renmevio.remake.mixin;

import com.renmevio.remake.entities.LeashProxyEntity;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.sync.PacketSyncLeashProxy;
import com.renmevio.remake.state.IPlayerLeashAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Mixin to add leash state and leash pull physics to ServerPlayer.
 *
 * <h3>Networking</h3>
 * <p>When a player is leashed:
 * <ul>
 *   <li>Server spawns a LeashProxyEntity attached to the player</li>
 *   <li>Server sends PacketSyncLeashProxy to tracking clients and the player</li>
 *   <li>The pull is applied in tickLeash() via setDeltaMovement</li>
 *   <li>Server sends ClientboundSetEntityMotionPacket to sync the pull to the client</li>
 * </ul>
 */
@Mixin(ServerPlayer.class)
public abstract class MixinServerPlayer implements IPlayerLeashAccess {

    /**
     * Cast through Object so the mixin can reach the ServerPlayer it is merged into; every call
     * below goes through this field.
     */
    @Unique
    private final ServerPlayer renmevio$self = (ServerPlayer) (Object) this;

    /**
     * Null while no proxy exists. It is set by attachLeash and cleared by detachLeash, or by
     * tickLeash once the proxy reports itself removed.
     */
    @Unique
    private LeashProxyEntity renmevio$leashProxy;

    /**
     * The entity currently holding this player's leash.
     * Can be any Entity.
     */
    @Unique
    private Entity renmevio$leashHolder;

    @Unique
    private int renmevio$leashAge;

    /** Previous position for calculating movement delta */
    @Unique
    private double renmevio$prevX;
    /**
     * prevX/prevZ are only updated in applyLeashPull after the range checks. After ticks spent
     * inside pull range, the first movement delta can span several ticks.
     */
    @Unique
    private double renmevio$prevZ;

    /**
     * Counts consecutive stuck ticks. It resets inside pull range, on any non-stuck tick and after
     * each teleport, and teleports at LEASH_STUCK_THRESHOLD (40).
     */
    @Unique
    private int renmevio$leashStuckCounter;

    /** Leash slack: 0 = taut, higher = more room before pulling and teleport */
    @Unique
    private double renmevio$leashSlack = 0.0;

    /** Counter for periodic leash proxy resync (every 5 seconds) */
    @Unique
    private int renmevio$leashResyncTimer = 0;

    // ==================== CONSTANTS ====================

    /** Distance at which pulling starts */
    @Unique
    private static final double LEASH_PULL_START_DISTANCE = 4.0;

    /** Max distance before teleport */
    @Unique
    private static final double LEASH_MAX_DISTANCE = 10.0;

    /** Distance beyond which a player that doesn't move counts as stuck */
    @Unique
    private static final double LEASH_TELEPORT_DISTANCE = 7.0;

    /** Ticks before teleporting a stuck player */
    @Unique
    private static final int LEASH_STUCK_THRESHOLD = 40;

    /** Maximum pulling force per tick */
    @Unique
    private static final double LEASH_MAX_FORCE = 0.14;

    /** Force multiplier for distance beyond start pull */
    @Unique
    private static final double LEASH_FORCE_RAMP = 0.04;

    /** How strongly velocity is blended toward leash direction (0-1) */
    @Unique
    private static final double LEASH_BLEND_FACTOR = 0.6;

    // ==================== IPlayerLeashAccess IMPLEMENTATION ====================

    @Override
    public void renmevio$attachLeash(Entity holder) {
        // A null holder returns early and leaves any existing leash state unchanged.
        if (holder == null) {
            return;
        }

        this.renmevio$leashHolder = holder;

        // Create or update the proxy entity
        if (this.renmevio$leashProxy == null) {
            // The proxy is reused across re-attaches. Only when none exists is a new one created,
            // positioned on the player and added to the level.
            this.renmevio$leashProxy = new LeashProxyEntity(this.renmevio$self);
            this.renmevio$leashProxy.m_6034_(
                this.renmevio$self.m_20185_(),
                this.renmevio$self.m_20186_(),
                this.renmevio$self.m_20189_()
            );
            // Add to world
            this.renmevio$self.m_9236_().m_7967_(this.renmevio$leashProxy);
        }

        // Set the holder on the proxy (after adding it to the world)
        this.renmevio$leashProxy.m_21463_(this.renmevio$leashHolder, true);

        // Counters restart so a new leash does not inherit an old stuck count or resync phase.
        this.renmevio$leashAge = this.renmevio$self.f_19797_;
        this.renmevio$leashStuckCounter = 0;
        this.renmevio$leashResyncTimer = 0;

        // Send packet to tracking clients and the player
        PacketSyncLeashProxy packet = PacketSyncLeashProxy.attach(
            this.renmevio$self.m_20148_(),
            this.renmevio$leashProxy.m_19879_()
        );
        // Clients receive the player UUID and proxy entity id to pair the two.
        ModNetwork.sendToAllTrackingAndSelf(packet, this.renmevio$self);
    }

    @Override
    public void renmevio$detachLeash() {
        // Clearing the holder first makes isLeashed false even when no proxy exists.
        this.renmevio$leashHolder = null;

        if (this.renmevio$leashProxy != null) {
            // Removal is only requested for a proxy that is alive and not already removed, so it
            // is never removed twice.
            if (this.renmevio$leashProxy.m_6084_() && !this.renmevio$leashProxy.proxyIsRemoved()) {
                this.renmevio$leashProxy.proxyRemove();
            }
            this.renmevio$leashProxy = null;

            // Send packet to clients so they can remove the leash
            PacketSyncLeashProxy packet = PacketSyncLeashProxy.detach(this.renmevio$self.m_20148_());
            // The detach packet is only sent when a proxy existed; detaching with no proxy sends
            // nothing.
            ModNetwork.sendToAllTrackingAndSelf(packet, this.renmevio$self);
        }
    }

    @Override
    public void renmevio$dropLeash() {
        // Only drop if not in spectator mode
        if (!this.renmevio$self.m_9232_() && this.renmevio$self.m_6084_()) {
            // Every drop in this class follows a detach, so one leash item appears as the leash
            // ends.
            this.renmevio$self.m_7197_(new ItemStack(Items.f_42655_), false, true);
        }
    }

    @Override
    public boolean renmevio$isLeashed() {
        // All three must hold: a holder, a proxy, and that proxy not removed.
        return renmevio$leashHolder != null && renmevio$leashProxy != null && !renmevio$leashProxy.proxyIsRemoved();
    }

    @Override
    public Entity renmevio$getLeashHolder() {
        return this.renmevio$leashHolder;
    }

    @Override
    public LeashProxyEntity renmevio$getLeashProxy() {
        return this.renmevio$leashProxy;
    }

    @Override
    public void renmevio$setLeashSlack(double slack) {
        // Slack is not clamped. A negative value shortens the pull, stuck and teleport distances
        // alike.
        this.renmevio$leashSlack = slack;
    }

    @Override
    public double renmevio$getLeashSlack() {
        return this.renmevio$leashSlack;
    }

    // ==================== TICK LEASH ====================

    @Override
    public void renmevio$tickLeash() {
        // Only run on valid, living players
        if (!this.renmevio$self.m_6084_() || this.renmevio$self.m_9232_()) {
            // Clean up if player died or is spectating
            renmevio$detachLeash();
            // While this branch holds, detach runs every tick, but it only sends a packet while a
            // proxy still exists.
            return;
        }

        // Check if leash is still valid (only when we think we have a leash)
        if (this.renmevio$leashHolder != null) {
            // Any of these checks ending true detaches the leash and drops the item.
            boolean shouldDrop = !this.renmevio$leashHolder.m_6084_()
                || this.renmevio$leashHolder.m_213877_();

            if (!shouldDrop && this.renmevio$leashHolder instanceof ServerPlayer serverPlayer) {
                shouldDrop = serverPlayer.m_9232_();
            }
            if (!shouldDrop && this.renmevio$self.m_20160_()) {
                shouldDrop = true;
            }

            if (shouldDrop) {
                renmevio$detachLeash();
                renmevio$dropLeash();
                return;
            }
        }

        // Check if proxy was removed
        if (this.renmevio$leashProxy != null) {
            // A proxy removed elsewhere ends the leash and drops the item.
            if (this.renmevio$leashProxy.proxyIsRemoved()) {
                renmevio$detachLeash();
                renmevio$dropLeash();
                return;
            } else {
                // Sync: if proxy lost holder, mirror that in our field
                Entity actualHolder = this.renmevio$leashHolder;
                Entity proxyHolder = this.renmevio$leashProxy.m_21524_();

                // A proxy that lost its holder while this side still has one ends the leash and
                // drops the item.
                if (proxyHolder == null && actualHolder != null) {
                    renmevio$detachLeash();
                    renmevio$dropLeash();
                    return;
                }

                // The proxy's holder wins. If this field was null and the proxy has one, it is
                // adopted again.
                if (proxyHolder != actualHolder) {
                    this.renmevio$leashHolder = proxyHolder;
                }
            }
        }

        // Periodic leash proxy resync (every 5 seconds)
        if (this.renmevio$leashProxy != null) {
            this.renmevio$leashResyncTimer++;
            // 100 ticks is 5 seconds at 20 ticks per second. The attach packet is resent so
            // clients that start tracking later still pair the proxy.
            if (this.renmevio$leashResyncTimer >= 100) {
                this.renmevio$leashResyncTimer = 0;
                PacketSyncLeashProxy syncPacket = PacketSyncLeashProxy.attach(
                    this.renmevio$self.m_20148_(),
                    this.renmevio$leashProxy.m_19879_()
                );
                ModNetwork.sendToAllTrackingAndSelf(syncPacket, this.renmevio$self);
            }
        }

        // Apply leash pull physics
        renmevio$applyLeashPull();
    }

    /**
     * Apply leash pulling physics with leash-specific blend behavior.
     * Keeps part of the player's momentum and only applies pull when tension exists.
     */
    @Unique
    private void renmevio$applyLeashPull() {
        if (this.renmevio$leashHolder == null) {
            return;
        }

        // Dimension check
        if (this.renmevio$leashHolder.m_9236_() != this.renmevio$self.m_9236_()) {
            renmevio$detachLeash();
            renmevio$dropLeash();
            return;
        }

        // The full distance, height included, is compared with the thresholds. The pull direction
        // below uses only the horizontal part.
        float distance = this.renmevio$self.m_20270_(this.renmevio$leashHolder);
        // With slack 0, pulling starts at 4 blocks, stuck counting beyond 7, and teleport beyond
        // 10. Slack 2 gives 6, 9 and 12.
        double effectivePullStart = LEASH_PULL_START_DISTANCE + renmevio$leashSlack;
        double effectiveMaxDistance = LEASH_MAX_DISTANCE + renmevio$leashSlack;
        double effectiveTeleportDist = LEASH_TELEPORT_DISTANCE + renmevio$leashSlack;

        // Close enough - reset stuck counter
        if (distance < effectivePullStart) {
            this.renmevio$leashStuckCounter = 0;
            return;
        }

        // Too far - teleport to safety
        if (distance > effectiveMaxDistance) {
            renmevio$teleportToSafePositionNearHolder();
            this.renmevio$leashStuckCounter = 0;
            return;
        }

        // Calculate direction to holder
        double dx = this.renmevio$leashHolder.m_20185_() - this.renmevio$self.m_20185_();
        double dy = this.renmevio$leashHolder.m_20186_() - this.renmevio$self.m_20186_();
        double dz = this.renmevio$leashHolder.m_20189_() - this.renmevio$self.m_20189_();

        double horizontalDist = Math.sqrt(dx * dx + dz * dz);
        // Within 0.01 horizontally, for example with the holder straight above, the direction is
        // zero and the pull adds no horizontal velocity.
        double dirX = horizontalDist > 0.01 ? dx / horizontalDist : 0;
        double dirZ = horizontalDist > 0.01 ? dz / horizontalDist : 0;

        // Calculate how much we actually moved since last tick
        double movedX = this.renmevio$self.m_20185_() - this.renmevio$prevX;
        double movedZ = this.renmevio$self.m_20189_() - this.renmevio$prevZ;
        double movedHorizontal = Math.sqrt(movedX * movedX + movedZ * movedZ);

        // Update previous position
        this.renmevio$prevX = this.renmevio$self.m_20185_();
        this.renmevio$prevZ = this.renmevio$self.m_20189_();

        // === STUCK DETECTION ===
        // Only count as stuck if we're far away, have no velocity, AND barely moved this tick
        boolean isStuck = distance > effectiveTeleportDist
            && this.renmevio$self.m_20184_().m_82556_() < 0.001  // No velocity
            && movedHorizontal < 0.05;  // Didn't actually move from previous pos

        if (isStuck) {
            this.renmevio$leashStuckCounter++;
            if (this.renmevio$leashStuckCounter >= LEASH_STUCK_THRESHOLD) {
                renmevio$teleportToSafePositionNearHolder();
                this.renmevio$leashStuckCounter = 0;
                return;
            }
        } else {
            this.renmevio$leashStuckCounter = 0;
        }

        // === CALCULATE LEASH PULL FORCE ===
        double distanceBeyond = distance - effectivePullStart;
        // Example: distance 6 with start 4 gives 2 * 0.04 = 0.08. The 0.14 cap is reached 3.5
        // blocks beyond the start.
        double forceFactor = Math.min(LEASH_MAX_FORCE, distanceBeyond * LEASH_FORCE_RAMP);

        // Extra force for knots (fence connections)
        if (this.renmevio$leashHolder instanceof LeashFenceKnotEntity) {
            // Knots can exceed LEASH_MAX_FORCE; at the cap the factor becomes 0.182.
            forceFactor *= 1.3;
        }

        // === BLEND VELOCITY ===
        // We blend horizontal velocity toward leash direction
        Vec3 currentMotion = this.renmevio$self.m_20184_();

        // Target velocity toward the holder
        double pullVelX = dirX * forceFactor * 3.0;
        // At the cap this is 0.14 * 3 = 0.42 toward the holder before blending.
        double pullVelZ = dirZ * forceFactor * 3.0;

        // Blend: player momentum + leash pull direction
        // LEASH_BLEND_FACTOR of 0.6 means 60% new direction, 40% keep old momentum
        double newVelX = currentMotion.f_82479_ * 0.4 + pullVelX * LEASH_BLEND_FACTOR;
        // The 0.4 is fixed, not 1 - LEASH_BLEND_FACTOR, so changing the blend factor does not
        // change how much momentum is kept.
        double newVelZ = currentMotion.f_82481_ * 0.4 + pullVelZ * LEASH_BLEND_FACTOR;

        // === PRESERVE Y VELOCITY (jumps, falls, etc.) ===
        double newVelY = currentMotion.f_82480_;

        // Only assist vertical if clearly stuck on ground
        if (this.renmevio$self.m_20096_() && movedHorizontal < 0.1 && distanceBeyond > 0.5) {
            // Holder is significantly above us - help climb
            if (dy > 0.3) {
                newVelY += 0.08;  // Gentle upward help
            } else {
                newVelY += 0.05;  // Gentle hop to free stuck player
            }
        }
        // Help if holder is high and we're in air
        else if (dy > 0.5 && !this.renmevio$self.m_20096_()) {
            newVelY += 0.02;  // Very gentle upward drift toward holder
        }

        // Apply blended velocity
        this.renmevio$self.m_20334_(newVelX, newVelY, newVelZ);

        // Send the new motion to the client directly and clear hurtMarked
        if (forceFactor > 0.02 && this.renmevio$self.f_8906_ != null) {
            // The motion packet is only sent above 0.02. With the 0.04 ramp, that means more than
            // half a block past the pull start.
            this.renmevio$self.f_8906_.m_9829_(
                new ClientboundSetEntityMotionPacket(this.renmevio$self));
            this.renmevio$self.f_19812_ = false;
        }
    }

    /**
     * Teleport player to a safe position near the leash holder.
     * Uses findSafeY(holder position).
     */
    @Unique
    private void renmevio$teleportToSafePositionNearHolder() {
        if (this.renmevio$leashHolder == null) return;

        // Teleport to a safe position very near the holder
        // Keep player 2 blocks away to avoid stacking entities
        double dx = this.renmevio$self.m_20185_() - this.renmevio$leashHolder.m_20185_();
        double dz = this.renmevio$self.m_20189_() - this.renmevio$leashHolder.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);

        // Keep current position direction, just bring closer
        double offsetX = 0;
        double offsetZ = 0;
        // Within 0.1 blocks horizontally, the offset stays zero and the player lands on the
        // holder's column.
        if (dist > 0.1) {
            offsetX = (dx / dist) * 2.0;
            offsetZ = (dz / dist) * 2.0;
        }

        // Example: a player 8 blocks east of the holder lands 2 blocks east of it, on the same
        // side.
        double targetX = this.renmevio$leashHolder.m_20185_() + offsetX;
        double targetZ = this.renmevio$leashHolder.m_20189_() + offsetZ;
        double safeY = renmevio$findSafeY(targetX, this.renmevio$leashHolder.m_20186_(), targetZ);

        this.renmevio$self.m_6021_(targetX, safeY, targetZ);

        // Send motion packet to the client
        if (this.renmevio$self.f_8906_ != null) {
            this.renmevio$self.f_8906_.m_9829_(
                new ClientboundSetEntityMotionPacket(this.renmevio$self));
        }
    }

    /**
     * Find a safe Y level near the holder's Y for the player to stand.
     * Prevents teleporting underground or into the sky.
     */
    @Unique
    private double renmevio$findSafeY(double x, double startY, double z) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        // Search downward for solid ground
        for (int y = 0; y > -5; y--) {
            // The downward pass checks from startY to 4 below it. It needs a solid block with air
            // above and returns one above that block.
            mutable.m_122178_((int) Math.floor(x), (int) Math.floor(startY) + y, (int) Math.floor(z));
            if (this.renmevio$self.m_9236_().m_8055_(mutable).m_60804_(this.renmevio$self.m_9236_(), mutable)) {
                // Found solid ground, stand on top
                if (this.renmevio$self.m_9236_().m_8055_(mutable.m_7494_()).m_60795_()) {
                    return mutable.m_123342_() + 1;
                }
            }
        }

        // Search upward if nothing found below
        for (int y = 1; y < 5; y++) {
            // The upward pass checks 1 to 4 above startY, needing solid below and air at the spot
            // itself.
            mutable.m_122178_((int) Math.floor(x), (int) Math.floor(startY) + y, (int) Math.floor(z));
            if (this.renmevio$self.m_9236_().m_8055_(mutable.m_7495_()).m_60804_(this.renmevio$self.m_9236_(), mutable.m_7495_())
                && this.renmevio$self.m_9236_().m_8055_(mutable).m_60795_()) {
                return mutable.m_123342_();
            }
        }

        // With no spot found either way, the holder's own Y is used unchanged.
        return startY;
    }

}
