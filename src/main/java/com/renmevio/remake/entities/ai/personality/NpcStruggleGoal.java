package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.items.base.IHasResistance;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.personality.PersonalityState;
import com.renmevio.remake.personality.PersonalityType;
import com.renmevio.remake.util.ModGameRules;
import com.renmevio.remake.util.RenmeVioSounds;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Goal: NPC struggles against bindings.
 *
 * Uses no flags, so other goals keep running during the struggle.
 *
 * The struggle mechanic:
 * 1. Active only when NPC is tied up (isRenmeVio() == true)
 * 2. A struggle timer triggers struggle attempts
 * 3. Success chance depends on personality state, bind resistance and
 *    whether the captor or allies are nearby
 * 4. Success damages bind resistance; the result is recorded in the state
 *
 * MASOCHIST personality suppresses struggle 80% of the time.
 */
public class NpcStruggleGoal extends Goal {

    // ========================================================================
    // PHASE ENUM
    // ========================================================================

    private enum StrugglePhase {
        WAITING, // Timer counting down, wandering/idle
        ANIMATING, // Struggle animation playing (200 ticks)
        RESOLVING, // Evaluate success/failure
    }

    // ========================================================================
    // CONSTANTS
    // ========================================================================

    /** Duration of struggle animation in ticks */
    private static final int STRUGGLE_ANIMATION_TICKS = 200;

    /** Radius to check for captor/allies */
    private static final double CHECK_RADIUS = 16.0;

    // ========================================================================
    // STATE
    // ========================================================================

    private final EntityDamsel npc;

    /**
     * Stop returns the phase to WAITING, so an interrupted animation discards its pending result.
     */
    private StrugglePhase phase = StrugglePhase.WAITING;
    private int animationTicks;
    private boolean pendingSuccess;

    // ========================================================================
    // CONSTRUCTOR
    // ========================================================================

    public NpcStruggleGoal(EntityDamsel npc) {
        this.npc = npc;
        // No movement flags -- wandering continues during WAITING phase
        this.m_7021_(EnumSet.noneOf(Flag.class));
    }

    // ========================================================================
    // CAN USE / CAN CONTINUE
    // ========================================================================

    @Override
    public boolean m_8036_() {
        // Check game rule
        if (
            !ModGameRules.isNpcStruggleEnabled(
                npc.m_9236_().m_46469_()
            )
        ) {
            return false;
        }

        // Must be tied up
        if (!npc.isRenmeVio()) return false;

        // Must have a bind to struggle against
        ItemStack bind = npc.getCurrentBind();
        if (bind.m_41619_()) return false;

        // Bind must be breakable by struggling
        if (
            bind.m_41720_() instanceof IHasResistance resistanceItem &&
            !resistanceItem.canBeStruggledOut(bind)
        ) {
            return false;
        }

        // The MASOCHIST roll runs on every evaluation, including continuation checks during
        // WAITING. Each such check keeps the goal only with a 0.2 chance. No roll is made while
        // ANIMATING or RESOLVING.
        var state = npc.getPersonalityState();
        if (state == null) return false;

        // MASOCHIST: 80% chance to never struggle
        if (
            state.getPersonality() == PersonalityType.MASOCHIST &&
            npc.m_217043_().m_188501_() > 0.2f
        ) {
            return false;
        }

        return true;
    }

    @Override
    public boolean m_8045_() {
        // Must still be tied up
        if (!npc.isRenmeVio()) return false;

        // Always continue during animation/resolve phases
        if (
            phase == StrugglePhase.ANIMATING || phase == StrugglePhase.RESOLVING
        ) {
            // Once an attempt begins it runs to resolution, even if the game rule is turned off or
            // the bind stops being breakable. Only untying ends it early.
            return true;
        }

        // During WAITING, just re-check canUse conditions
        return m_8036_();
    }

    // ========================================================================
    // START / STOP
    // ========================================================================

    @Override
    public void m_8056_() {
        this.phase = StrugglePhase.WAITING;
        this.animationTicks = 0;

        // Initialize struggle timer if not set
        var state = npc.getPersonalityState();
        // The timer is set only when it has run out, so a countdown already in progress survives a
        // stop and restart.
        if (state != null && state.getStruggleTimer() <= 0) {
            int baseInterval = getBaseInterval();
            state.resetStruggleTimer(baseInterval);
        }
    }

    @Override
    public void m_8041_() {
        // Cleanup struggle state
        npc.setStruggling(false);
        this.phase = StrugglePhase.WAITING;
    }

    // ========================================================================
    // MAIN TICK
    // ========================================================================

    @Override
    public void m_8037_() {
        PersonalityState state = npc.getPersonalityState();
        if (state == null) return;

        switch (phase) {
            case WAITING -> tickWaiting(state);
            case ANIMATING -> tickAnimating(state);
            case RESOLVING -> tickResolving(state);
        }
    }

    // ========================================================================
    // PHASE: WAITING
    // The NPC wanders around while the struggle timer counts down.
    // ========================================================================

    private void tickWaiting(PersonalityState state) {
        boolean triggered = state.tickStruggleTimer();
        if (triggered) {
            beginStruggleAttempt(state);
        }
    }

    private void beginStruggleAttempt(PersonalityState state) {
        // Calculate success chance
        float bindResistance = getBindResistance();
        boolean captorNearby = isCaptorNearby();
        boolean allyNearby = isAllyNearby();

        // For example, a chance of 0.25 succeeds when the roll in [0, 1) falls below 0.25.
        float successChance = state.calculateStruggleChance(
            bindResistance,
            captorNearby,
            allyNearby
        );

        // Determine success upfront (result applied after animation)
        this.pendingSuccess = npc.m_217043_().m_188501_() < successChance;

        // Start animation phase
        this.phase = StrugglePhase.ANIMATING;
        // The result is fixed before the animation. A captor or ally arriving or leaving during
        // these 200 ticks (10 s) does not change it.
        this.animationTicks = STRUGGLE_ANIMATION_TICKS;
        npc.setStruggling(true);
        RenmeVioSounds.playStruggleSound(npc);
    }

    // ========================================================================
    // PHASE: ANIMATING
    // Visual struggle effect plays for STRUGGLE_ANIMATION_TICKS.
    // ========================================================================

    private void tickAnimating(PersonalityState state) {
        animationTicks--;
        // The count goes from 200 to 0 on the 200th tick. The result is applied on the following
        // tick, in RESOLVING.
        if (animationTicks <= 0) {
            phase = StrugglePhase.RESOLVING;
        }
    }

    // ========================================================================
    // PHASE: RESOLVING
    // Apply struggle result: damage resistance or record the failure.
    // ========================================================================

    private void tickResolving(PersonalityState state) {
        // The flag is cleared before the result is applied, so it is off even when an escape
        // removes the bind.
        npc.setStruggling(false);

        if (pendingSuccess) {
            handleStruggleSuccess(state);
        } else {
            handleStruggleFailure(state);
        }

        // Return to waiting for next struggle cycle
        phase = StrugglePhase.WAITING;
    }

    // ========================================================================
    // STRUGGLE RESULT HANDLERS
    // ========================================================================

    /**
     * Handle a successful struggle attempt.
     * Reduces bind resistance. If resistance hits 0, NPC escapes.
     */
    private void handleStruggleSuccess(PersonalityState state) {
        // The bind is read again rather than reused, since it may have changed or been removed
        // during the animation.
        ItemStack bind = npc.getCurrentBind();
        if (bind.m_41619_()) return;

        // Only binds with resistance take damage. Any other item records no result here.
        if (bind.m_41720_() instanceof IHasResistance resistanceItem) {
            // Decrease resistance
            int newResistance = resistanceItem.decreaseResistance(bind, npc);

            // Replace bind in equipment slot with damaged version
            npc.replaceBind(bind);

            if (newResistance <= 0) {
                // Resistance broken -- bind is fully broken, NPC escapes
                handleEscape(state);
            } else {
                // Partial success, reset timer on same interval
                state.recordStruggleResult(true, getBaseInterval());
            }
        }
    }

    /**
     * Handle NPC escaping from bindings.
     * Takes the bind off and drops it.
     */
    private void handleEscape(PersonalityState state) {
        // Take bind off
        ItemStack brokenBind = npc.takeBindOff();
        if (!brokenBind.m_41619_()) {
            // Drop the ruined bind
            npc.m_19983_(brokenBind);
        }

        // Record the successful escape
        state.recordStruggleResult(true, getBaseInterval());

        PersonalityType personality = state.getPersonality();
        if (
            personality == PersonalityType.FIERCE
        ) {
        } else if (personality == PersonalityType.DEFIANT) {
        }
    }

    /**
     * Handle a failed struggle attempt.
     * The result is recorded and the timer will trigger again later.
     */
    private void handleStruggleFailure(PersonalityState state) {
        state.recordStruggleResult(false, getBaseInterval());
    }

    // ========================================================================
    // HELPERS
    // ========================================================================

    /**
     * Get the base struggle interval from game rules.
     */
    private int getBaseInterval() {
        // The interval is read from the game rules on every reset, so a changed value applies from
        // the next cycle.
        return ModGameRules.getNpcStruggleInterval(
            npc.m_9236_().m_46469_()
        );
    }

    /**
     * Get the current resistance of the bind for the calculateStruggleChance method.
     */
    private float getBindResistance() {
        ItemStack bind = npc.getCurrentBind();
        if (bind.m_41619_()) return 1.0f;

        if (bind.m_41720_() instanceof IHasResistance resistanceItem) {
            return resistanceItem.getCurrentResistance(bind, npc);
        }

        // Default: assume maximum resistance
        return 100.0f;
    }

    /**
     * Check if the NPC's captor (collar owner) is within CHECK_RADIUS.
     */
    private boolean isCaptorNearby() {
        if (!npc.hasCollar()) return false; // ONLY collar (owner), not bind
        ItemStack collar = npc.getCurrentCollar();
        if (collar.m_41619_()) return false;

        // A collar of another item type gives no owners, so no captor is ever seen nearby.
        if (collar.m_41720_() instanceof ItemCollar collarItem) {
            java.util.List<java.util.UUID> ownerUUIDs = collarItem.getOwners(
                collar
            );
            // Any listed owner counts, not only the first.
            if (!ownerUUIDs.isEmpty()) {
                // Check if any owner is nearby
                java.util.List<Player> players = npc
                    .m_9236_()
                    .m_45976_(
                        Player.class,
                        npc.m_20191_().m_82400_(CHECK_RADIUS)
                    );
                for (Player p : players) {
                    if (ownerUUIDs.contains(p.m_20148_())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Get the UUID of the NPC's captor (owner from collar).
     */
    @Nullable
    private java.util.UUID getCaptorUUID() {
        if (!npc.hasCollar()) return null; // ONLY collar (owner), not bind
        ItemStack collar = npc.getCurrentCollar();
        if (collar.m_41619_()) return null;

        if (collar.m_41720_() instanceof ItemCollar collarItem) {
            java.util.List<java.util.UUID> ownerUUIDs = collarItem.getOwners(
                collar
            );
            // With several owners only the first listed is returned.
            if (!ownerUUIDs.isEmpty()) {
                // Return first owner
                return ownerUUIDs.get(0);
            }
        }
        return null;
    }

    /**
     * Check if there are untied allies within CHECK_RADIUS.
     */
    private boolean isAllyNearby() {
        // Check for other EntityDamsel that are NOT tied up
        java.util.List<EntityDamsel> nearbyDamsels = npc
            .m_9236_()
            .m_6443_(
                EntityDamsel.class,
                npc.m_20191_().m_82400_(CHECK_RADIUS),
                d -> d != npc && !d.isRenmeVio()
            );
        // Any other untied EntityDamsel counts as an ally, collared or not. The NPC itself is
        // excluded.
        return !nearbyDamsels.isEmpty();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }
}
