package com.renmevio.remake.compat.mca.ai;

import com.renmevio.remake.compat.mca.MCABondageManager;
import com.renmevio.remake.compat.mca.ai.goals.MCAFleeGoal;
import com.renmevio.remake.compat.mca.ai.goals.MCAFollowCaptorGoal;
import com.renmevio.remake.compat.mca.ai.goals.MCAPanicGoal;
import com.renmevio.remake.compat.mca.ai.goals.MCAStayGoal;
import com.renmevio.remake.compat.mca.personality.MCAPersonality;
import com.renmevio.remake.compat.mca.personality.MCAPersonalityManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.RestraintUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.player.Player;

/**
 * Controls AI modifications for a bound MCA villager.
 *
 * <p>Per-Bondage Goal Injection Architecture:
 * <ul>
 *   <li>BASIC (collar): Speed reduction only</li>
 *   <li>MODIFIED (ropes): Follow captor + modified panic + flee when uncollared + speed reduction</li>
 *   <li>OVERRIDE (bound arms+legs, or gagged+blindfolded): Float and stay in place only,
 *       original goals backed up and MCA's brain set to STAY</li>
 * </ul>
 */
public class MCABondageAIController {

    /** Weak reference to the villager entity */
    private final WeakReference<LivingEntity> villagerRef;

    /** Current AI modification level */
    private MCABondageAILevel currentLevel = MCABondageAILevel.NONE;

    /** Backup of original goals for restoration, each with its original priority */
    private Map<Goal, Integer> originalGoals = null;

    /** Whether MCA's brain move state was set to STAY */
    private boolean mcaBrainSuspended = false;

    /** Our injected bondage goals (for removal) */
    private final List<Goal> injectedGoals = new ArrayList<>();

    /** The villager's MCA personality (affects escape behavior) */
    private MCAPersonality personality = MCAPersonality.UNKNOWN;

    /**
     * Holds the villager weakly so the controller never keeps a removed entity alive. Every method
     * that needs the entity returns early once the reference is cleared.
     */
    public MCABondageAIController(LivingEntity villager) {
        this.villagerRef = new WeakReference<>(villager);
    }

    /**
     * Gets the current AI level.
     */
    public MCABondageAILevel getCurrentLevel() {
        return currentLevel;
    }

    /**
     * Gets the villager this controller is managing.
     *
     * @return The villager entity, or null if garbage collected
     */
    public LivingEntity getVillager() {
        return villagerRef.get();
    }

    /**
     * Gets the villager's MCA personality.
     */
    public MCAPersonality getPersonality() {
        return personality;
    }

    /**
     * Sets the villager's MCA personality (affects escape behavior).
     *
     * @param personality The personality to set
     */
    public void setPersonality(MCAPersonality personality) {
        // A null personality is stored as UNKNOWN, so getPersonality never returns null and goal
        // setup can use its flee multiplier without a check.
        this.personality = personality != null ? personality : MCAPersonality.UNKNOWN;
    }

    /**
     * Updates the AI level based on current bondage state.
     */
    public void updateAILevel() {
        LivingEntity villager = villagerRef.get();
        // Does nothing once the villager has been garbage collected.
        if (villager == null) return;

        // Get the kidnapped state
        I_Kidnapped state = MCABondageManager.getInstance().getKidnappedState(villager);

        // A missing state counts as no bondage and unwinds whatever level is currently applied.
        if (state == null) {
            // No bondage state - handle gracefully
            setLevel(MCABondageAILevel.NONE);
            return;
        }

        // Calculate appropriate level based on bondage state
        MCABondageAILevel newLevel = calculateLevel(state);
        setLevel(newLevel);
    }

    /**
     * Calculates the appropriate AI level from bondage state.
     */
    private MCABondageAILevel calculateLevel(I_Kidnapped state) {
        // OVERRIDE: Arms and legs bound, or blindfolded+gagged
        if ((state.hasArmsBound() && state.hasLegsBound()) ||
            (state.isGagged() && state.isBlindfolded())) {
            // This is checked first so the strictest matching level wins. Gagged plus blindfolded
            // reaches OVERRIDE even with no ropes at all.
            return MCABondageAILevel.OVERRIDE;
        }

        // MODIFIED: Any rope binding (arms, legs, torso)
        if (state.isRenmeVio()) {
            return MCABondageAILevel.MODIFIED;
        }

        // BASIC: Only collar
        if (state.hasCollar()) {
            return MCABondageAILevel.BASIC;
        }

        return MCABondageAILevel.NONE;
    }

    /**
     * Sets the AI level with appropriate transitions.
     */
    public void setLevel(MCABondageAILevel level) {
        // Setting the same level again does nothing, so repeated updates don't stack goals. It
        // also means choices made on entry, such as the collar check for fleeing, stay until the
        // level actually changes.
        if (level == currentLevel) return;

        LivingEntity villager = villagerRef.get();
        // If the villager is gone, currentLevel is left unchanged.
        if (villager == null) return;

        RenmeVioMod.LOGGER.debug("[MCA AI] Level change for {}: {} -> {}",
            villager.m_7755_().getString(), currentLevel, level);

        // Transition from current level
        transitionFromLevel(currentLevel);

        // The old level has already been unwound at this point.
        currentLevel = level;

        // Transition to new level
        transitionToLevel(level);
    }

    /**
     * Handles transitions when leaving a level.
     */
    private void transitionFromLevel(MCABondageAILevel level) {
        switch (level) {
            case OVERRIDE:
                restoreMCABrain();
                // This also removes the float and stay goals, since OVERRIDE and MODIFIED share
                // the injectedGoals list.
                restoreOriginalGoals();
                removeSpeedReduction();
                break;

            case MODIFIED:
                removeInjectedGoals();
                removeSpeedReduction();
                break;

            case BASIC:
                removeSpeedReduction();
                break;

            case NONE:
                // Nothing to remove
                break;
        }
    }

    /**
     * Handles transitions when entering a level.
     */
    private void transitionToLevel(MCABondageAILevel level) {
        switch (level) {
            case OVERRIDE:
                // Apply speed reduction
                applySpeedReduction();
                // Goals must be backed up and cleared before the override goals are injected. In
                // the other order, the float and stay goals would be backed up too and restored on
                // exit.
                backupAndClearGoals();
                suspendMCABrain();
                injectOverrideGoals();
                break;

            case MODIFIED:
                // The reduction is applied on every entry, because leaving any level removes it.
                applySpeedReduction();
                injectBondageGoals();
                break;

            case BASIC:
                applySpeedReduction();
                break;

            case NONE:
                // Nothing to apply
                break;
        }
    }

    // ===== SPEED REDUCTION =====

    private void applySpeedReduction() {
        LivingEntity villager = villagerRef.get();
        // Runs only when m_5776_() on the villager's level is false, and returns silently
        // otherwise.
        if (villager == null || villager.m_9236_().m_5776_()) return;

        RestraintUtils.applyBindSpeedReduction(villager);

        // IMPORTANT: Stop any active pathfinding
        if (villager instanceof net.minecraft.world.entity.Mob mob) {
            mob.m_21573_().m_26573_();
        }

        RenmeVioMod.LOGGER.debug("[MCA AI] Applied speed reduction to {}",
            villager.m_7755_().getString());
    }

    private void removeSpeedReduction() {
        LivingEntity villager = villagerRef.get();
        if (villager == null || villager.m_9236_().m_5776_()) return;

        RestraintUtils.removeBindSpeedReduction(villager);

        RenmeVioMod.LOGGER.debug("[MCA AI] Removed speed reduction from {}",
            villager.m_7755_().getString());
    }

    // ===== GOAL INJECTION =====

    /**
     * Injects bondage goals for MODIFIED level.
     * Personality affects panic and flee speed.
     */
    private void injectBondageGoals() {
        LivingEntity villager = villagerRef.get();
        // The goals need a PathfinderMob. Any other entity gets no goals, and injectedGoals gets
        // nothing added.
        if (!(villager instanceof PathfinderMob mob)) return;

        // Get the kidnapped state to check for a collar
        I_Kidnapped state = MCABondageManager.getInstance().getKidnappedState(villager);
        // Without a state no goals are added, even though currentLevel is already MODIFIED.
        if (state == null) return;

        // Get personality compliance from MCAPersonalityManager
        float fleeMultiplier = MCAPersonalityManager.getInstance().getCombinedCompliance(villager);
        // Invert: compliance -> flee (2.0 - compliance)
        float fleeSpeedMod = 2.0f - fleeMultiplier;
        fleeSpeedMod = Math.max(0.5f, Math.min(1.5f, fleeSpeedMod));

        // 1. Follow captor
        MCAFollowCaptorGoal followGoal = new MCAFollowCaptorGoal(mob,
            1.0,   // Walk speed
            10.0f, // Start following when > 10 blocks
            2.0f); // Stop when < 2 blocks
        mob.f_21345_.m_25352_(1, followGoal);
        injectedGoals.add(followGoal);

        // 2. Modified panic goal with personality-based multiplier
        double panicSpeed = 1.2 * personality.getFleeSpeedMultiplier();
        // For example, a flee multiplier of 1.5 gives 1.2 × 1.5 = 1.8.
        MCAPanicGoal panicGoal = new MCAPanicGoal(mob, panicSpeed);
        mob.f_21345_.m_25352_(2, panicGoal);
        injectedGoals.add(panicGoal);

        // 3. Flee only when NO COLLAR
        if (!state.hasCollar()) {
            // Flee from players with personality-adjusted speed
            double walkSpeed = 1.0 * personality.getFleeSpeedMultiplier();
            // Walk and sprint scale together, so sprint stays 1.2 times walk. For example, a
            // multiplier of 0.5 gives 0.5 and 0.6.
            double sprintSpeed = 1.2 * personality.getFleeSpeedMultiplier();
            MCAFleeGoal fleeGoal = new MCAFleeGoal(mob, net.minecraft.world.entity.player.Player.class,
                8.0f, walkSpeed, sprintSpeed);
            // The collar is read only once, here. Adding or removing a collar while the level
            // stays MODIFIED leaves the goal list as it is.
            mob.f_21345_.m_25352_(3, fleeGoal);
            injectedGoals.add(fleeGoal);
        }

        RenmeVioMod.LOGGER.debug("[MCA AI] Injected {} bondage goals for {} (personality: {}, flee mod: {})",
            injectedGoals.size(), villager.m_7755_().getString(),
            personality.getMcaId(), String.format("%.2f", personality.getFleeSpeedMultiplier()));
    }

    /**
     * Removes injected bondage goals.
     */
    private void removeInjectedGoals() {
        LivingEntity villager = villagerRef.get();
        if (!(villager instanceof net.minecraft.world.entity.Mob mob)) return;

        // Removes only the goals this controller added; the entity's own goals stay registered.
        for (Goal goal : injectedGoals) {
            mob.f_21345_.m_25363_(goal);
        }

        int count = injectedGoals.size();
        // Cleared so a later level change does not try to remove these goals a second time.
        injectedGoals.clear();

        RenmeVioMod.LOGGER.debug("[MCA AI] Removed {} injected goals from {}",
            count, villager.m_7755_().getString());
    }

    /**
     * Backs up original goals and clears all goals (for OVERRIDE).
     */
    private void backupAndClearGoals() {
        LivingEntity villager = villagerRef.get();
        if (!(villager instanceof net.minecraft.world.entity.Mob mob)) return;

        // Backup original goals
        originalGoals = new HashMap<>();
        for (WrappedGoal wrappedGoal : mob.f_21345_.m_148105_()) {
            // The unwrapped Goal objects are kept together with their priorities, so restore can
            // re-add each goal at its original priority.
            originalGoals.put(wrappedGoal.m_26015_(), wrappedGoal.m_26012_());
        }

        //Use predicate to remove ALL goals
        mob.f_21345_.m_262460_(g -> true);

        RenmeVioMod.LOGGER.debug("[MCA AI] Backed up {} goals for {}",
            originalGoals.size(), villager.m_7755_().getString());
    }

    /**
     * Restores original goals (when leaving OVERRIDE).
     */
    private void restoreOriginalGoals() {
        // Null means no backup was taken or it was already restored, so there is nothing to put
        // back.
        if (originalGoals == null) return;

        LivingEntity villager = villagerRef.get();
        if (!(villager instanceof net.minecraft.world.entity.Mob mob)) return;

        // Remove any injected goals first
        for (Goal goal : injectedGoals) {
            mob.f_21345_.m_25363_(goal);
        }
        injectedGoals.clear();

        // Restore original goals at their original priorities
        for (Map.Entry<Goal, Integer> goal : originalGoals.entrySet()) {
            mob.f_21345_.m_25352_(goal.getValue(), goal.getKey());
        }

        int count = originalGoals.size();
        // Dropped after restoring so a second call cannot add the same goals again.
        originalGoals = null;

        RenmeVioMod.LOGGER.debug("[MCA AI] Restored {} original goals for {}",
            count, villager.m_7755_().getString());
    }

    /**
     * Injects goals for OVERRIDE level.
     */
    private void injectOverrideGoals() {
        LivingEntity villager = villagerRef.get();
        if (!(villager instanceof net.minecraft.world.entity.Mob mob)) return;

        // Float in water
        FloatGoal floatGoal = new FloatGoal(mob);
        // Float at 0 and stay at 1 are the only goals while OVERRIDE holds, because all others
        // were cleared.
        mob.f_21345_.m_25352_(0, floatGoal);
        injectedGoals.add(floatGoal);

        // Stay in place
        MCAStayGoal stayGoal = new MCAStayGoal(mob);
        mob.f_21345_.m_25352_(1, stayGoal);
        injectedGoals.add(stayGoal);

        RenmeVioMod.LOGGER.debug("[MCA AI] Injected override goals for {}",
            villager.m_7755_().getString());
    }

    // ===== MCA BRAIN MANAGEMENT =====

    /**
     * Suspends MCA's brain by setting move state to STAY.
     * Uses reflection to avoid compile-time dependency.
     */
    private void suspendMCABrain() {
        LivingEntity villager = villagerRef.get();
        if (villager == null) return;

        try {
            // Get VillagerBrain via reflection
            Method getVillagerBrain = villager.getClass().getMethod("getVillagerBrain");
            Object mcaBrain = getVillagerBrain.invoke(villager);

            if (mcaBrain != null) {
                // Find and call setMoveState(MoveState.STAY, null)
                for (Method method : mcaBrain.getClass().getMethods()) {
                    if (method.getName().equals("setMoveState")) {
                        Class<?>[] paramTypes = method.getParameterTypes();
                        // Picks the first setMoveState whose first parameter is an enum with a
                        // constant named STAY.
                        if (paramTypes.length >= 1 && paramTypes[0].isEnum()) {
                            Object[] enumConstants = paramTypes[0].getEnumConstants();
                            for (Object constant : enumConstants) {
                                if (constant.toString().equals("STAY")) {
                                    // Passes exactly two arguments. A method of any other shape
                                    // makes invoke throw, which lands in the catch.
                                    method.invoke(mcaBrain, constant, null);
                                    // Set only after a successful call, so restoreMCABrain acts
                                    // only on brains this controller changed.
                                    mcaBrainSuspended = true;
                                    RenmeVioMod.LOGGER.debug("[MCA AI] Suspended brain for {}",
                                        villager.m_7755_().getString());
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // MCA API might be different - log and continue
            RenmeVioMod.LOGGER.debug("[MCA AI] Could not suspend brain for {}: {}",
                villager.m_7755_().getString(), e.getMessage());
        }
    }

    /**
     * Restores MCA's brain by setting move state to MOVE.
     */
    private void restoreMCABrain() {
        // Skips brains that this controller never suspended.
        if (!mcaBrainSuspended) return;

        LivingEntity villager = villagerRef.get();
        if (villager == null) return;

        try {
            Method getVillagerBrain = villager.getClass().getMethod("getVillagerBrain");
            Object mcaBrain = getVillagerBrain.invoke(villager);

            if (mcaBrain != null) {
                for (Method method : mcaBrain.getClass().getMethods()) {
                    if (method.getName().equals("setMoveState")) {
                        Class<?>[] paramTypes = method.getParameterTypes();
                        if (paramTypes.length >= 1 && paramTypes[0].isEnum()) {
                            Object[] enumConstants = paramTypes[0].getEnumConstants();
                            for (Object constant : enumConstants) {
                                if (constant.toString().equals("MOVE")) {
                                    method.invoke(mcaBrain, constant, null);
                                    mcaBrainSuspended = false;
                                    RenmeVioMod.LOGGER.debug("[MCA AI] Restored brain for {}",
                                        villager.m_7755_().getString());
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            RenmeVioMod.LOGGER.debug("[MCA AI] Could not restore brain for {}: {}",
                villager.m_7755_().getString(), e.getMessage());
        }

        // Cleared even when the restore failed, so a failed restore is never retried on a later
        // exit.
        mcaBrainSuspended = false;
    }

    /**
     * Reverts the current level's modifications and resets the controller.
     */
    public void cleanup() {
        // Unwinds the current level with the same steps as a level change. transitionToLevel is
        // not called, so nothing is applied for NONE.
        transitionFromLevel(currentLevel);
        currentLevel = MCABondageAILevel.NONE;
        // The fields are reset after the unwind so they are cleared even when the entity is gone
        // and the helpers returned early.
        injectedGoals.clear();
        originalGoals = null;
        mcaBrainSuspended = false;

        LivingEntity villager = villagerRef.get();
        if (villager != null) {
            RenmeVioMod.LOGGER.debug("[MCA AI] Cleaned up controller for {}",
                villager.m_7755_().getString());
        }
    }
}
