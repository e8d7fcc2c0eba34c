package com.renmevio.remake.entities.ai.master;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.DialogueBridge;
import com.renmevio.remake.entities.EntityMaster;
import com.renmevio.remake.items.ItemChokeCollar;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.util.MessageDispatcher;

import java.util.EnumSet;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Goal that makes the Master watch the pet perform tasks.
 *
 * Features:
 * - Checks compliance for DEMAND, SPEAK, COME, DROP, HEEL, WAIT_HERE, KNEEL, PRESENT, FOLLOW_CLOSE
 * - Issues warnings and punishments for non-compliance
 * - Chokes pet collar when commands are ignored
 * - Shows task progress via action bar notifications
 * - 3 second grace period before observation starts
 *
 * Runs on the server: violation detection, punishment logic, state changes.
 */
public class MasterTaskWatchGoal extends Goal {

    /**
     * Only this goal's own task clock is tracked here; the task and its start position live on the
     * master.
     */
    private final EntityMaster master;

    // Timers
    private int checkTimer = 0; // Compliance check interval
    /**
     * Counts every tick while a pet and task are present. It drives expiry, the progress display
     * and the compliance thresholds.
     */
    private int taskTimer = 0; // How long watching the task
    /**
     * Ticks left on the current choke; while above 0, new punishments are ignored.
     */
    private int chokeTimer = 0; // How long collar is choking

    // Constants
    private static final int CHECK_INTERVAL = 10;
    private static final int CHOKE_DURATION = 40; // 2 seconds of choking
    /**
     * Compliance is checked only once taskTimer reaches this, so the pet has 60 ticks to start
     * obeying.
     */
    private static final int GRACE_PERIOD = 60; // 3 seconds grace before
                                                // observing

    // Violation messages
    private static final String[] HEEL_VIOLATION_MESSAGES = {
        "You're too far! Heel!",
        "Stay close, pet!",
        "*tugs at your collar*"
    };

    private static final String[] WAIT_VIOLATION_MESSAGES = {
        "I said don't move!",
        "Stay still!",
        "*activates your collar*"
    };

    private static final String[] KNEEL_VIOLATION_MESSAGES = {
        "I said kneel!",
        "Get back down!",
        "On your knees, pet!"
    };

    private static final String[] COME_VIOLATION_MESSAGES = {
        "Too slow!",
        "I said come HERE!",
        "You're taking too long!"
    };

    private static final String[] PRESENT_VIOLATION_MESSAGES = {
        "Stand still!",
        "Don't move away from me!",
        "Present yourself properly!"
    };

    private static final String[] DROP_VIOLATION_MESSAGES = {
        "Drop it!",
        "Empty your hands. Now.",
        "I said drop what you're holding!"
    };

    private static final String[] FOLLOW_CLOSE_VIOLATION_MESSAGES = {
        "Closer!",
        "Stay right beside me!",
        "*yanks your collar*"
    };

    /** Active collar currently choking (for cleanup) */
    private ItemStack activeChokeCollar = ItemStack.f_41583_;

    public MasterTaskWatchGoal(EntityMaster master) {
        this.master = master;
        // Claims only look control, so movement goals can run alongside while the master watches.
        this.m_7021_(EnumSet.of(Flag.LOOK));
    }

    /**
     * Activates only when all three hold. The same state and task checks are repeated in the
     * continue check, so losing any of them stops the goal.
     */
    @Override
    public boolean m_8036_() {
        // Only activate if in TASK_WATCH state and has active task
        return (
            master.getStateManager().getCurrentState() ==
                MasterState.TASK_WATCH &&
            master.hasPet() &&
            master.hasActiveTask()
        );
    }

    @Override
    public boolean m_8045_() {
        // Stop if no longer enslaving
        if (!master.hasPet()) {
            return false;
        }

        // Stop if player gone
        ServerPlayer pet = master.getPetPlayer();
        if (pet == null || !pet.m_6084_()) {
            return false;
        }

        // Check state is still TASK_WATCH
        if (
            master.getStateManager().getCurrentState() != MasterState.TASK_WATCH
        ) {
            return false;
        }

        // Check if task duration expired
        PetTask task = master.getCurrentTask();
        // Tasks with 0 duration (RANDOM_BIND, DOGWALK) never expire here; they end only when the
        // state or task changes.
        if (task != null && task.getDurationTicks() > 0) {
            if (taskTimer >= task.getDurationTicks()) {
                return false;
            }
        }

        // Check task still exists
        if (!master.hasActiveTask()) {
            return false;
        }

        return true;
    }

    @Override
    public void m_8056_() {
        // Reset so a restarted watch does not inherit the old clock or an old collar reference.
        checkTimer = 0;
        taskTimer = 0;
        chokeTimer = 0;
        activeChokeCollar = ItemStack.f_41583_;

        RenmeVioMod.LOGGER.debug(
            "[MasterTaskWatchGoal] {} started watching task: {}",
            master.getDamselName(),
            master.getCurrentTask()
        );
    }

    /**
     * Runs on every stop: timeout, state change, lost pet or cleared task.
     */
    @Override
    public void m_8041_() {
        // Cleanup choke state
        deactivateChoke();

        PetTask task = master.getCurrentTask();
        boolean success = false;

        // Determine success based on task type
        ServerPlayer pet = master.getPetPlayer();
        // Only a timer expiry can count as success. Stops for any other reason keep success false
        // and fall to the FOLLOWING path below.
        if (
            task != null &&
            task.getDurationTicks() > 0 &&
            taskTimer >= task.getDurationTicks()
        ) {
            // Duration expired without explicit completion
            switch (task) {
                case FETCH_ITEM:
                case DEMAND:
                    // These require explicit completion
                    // If the duration expired, the player never delivered → fail
                    success = false;
                    break;
                case SPEAK:
                    // Only explicit interaction counts
                    success = false;
                    break;
                case COME:
                    // Success if the pet is close enough when time runs out
                    success = pet != null && master.m_20270_(pet) <= task.getMaxDistance();
                    break;
                case DROP:
                    // Success only if both hands are empty
                    success = (pet != null && pet.m_21205_().m_41619_() && pet.m_21206_().m_41619_());
                    break;
                // Every other task with a duration counts as obeyed if no earlier stop cut it
                // short.
                default:
                    // Passive observation tasks: success on normal expiry
                    success = true;
                    break;
            }
        }

        if (success) {
            // Task completed successfully
            if (pet != null) {
                DialogueBridge.talkTo(master, pet, "petplay.task_complete");
                RenmeVioMod.LOGGER.debug(
                    "[MasterTaskWatchGoal] {} completed task {} successfully",
                    pet.m_7755_().getString(),
                    task
                );
            }
        } else {
            // Task failed (timeout or non-compliance)
            if (
                task != null &&
                task.getDurationTicks() > 0 &&
                taskTimer >= task.getDurationTicks() &&
                pet != null
            ) {
                // Timeout - disappointed but not screaming
                DialogueBridge.talkTo(master, pet, "petplay.disappointed");
                // Transition to PUNISH state to track the disappointment
                master.setMasterState(MasterState.PUNISH);
                master.clearActiveTask();
                // Reset timers
                checkTimer = 0;
                taskTimer = 0;
                chokeTimer = 0;
                activeChokeCollar = ItemStack.f_41583_;
                return; // Skip normal cleanup since we transitioned to PUNISH
            }
        }

        // Clear task and return to following (for success and non-timeout failures)
        master.clearActiveTask();
        // Without a pet, the state is left as is; only the task is cleared.
        if (master.hasPet()) {
            master.setMasterState(MasterState.FOLLOWING);
        }

        // Reset timers
        checkTimer = 0;
        taskTimer = 0;
        chokeTimer = 0;
        activeChokeCollar = ItemStack.f_41583_;

        RenmeVioMod.LOGGER.debug(
            "[MasterTaskWatchGoal] {} stopped watching task (success={})",
            master.getDamselName(),
            success
        );
    }

    @Override
    public void m_8037_() {
        // Either missing value skips the whole tick, including the timer, so the grace period and
        // duration pause.
        ServerPlayer pet = master.getPetPlayer();
        if (pet == null) return;

        PetTask task = master.getCurrentTask();
        if (task == null) return;

        // Look at pet
        master.m_21563_().m_24960_(
            pet,
            30.0F,
            30.0F
        );

        // Increment task timer
        taskTimer++;

        // Handle active choking
        if (chokeTimer > 0) {
            // The collar is released on the tick the countdown reaches 0, 40 ticks after it was
            // set.
            chokeTimer--;
            if (chokeTimer <= 0) {
                deactivateChoke();
            }
        }

        // Show task progress periodically (every 5 seconds)
        if (
            task.getDurationTicks() > 0 &&
            taskTimer % 100 == 0 &&
            taskTimer >= GRACE_PERIOD
        ) {
            int remainingTicks = task.getDurationTicks() - taskTimer;
            int remainingSec = remainingTicks / 20;

            // Integer division drops the last partial second; under 20 ticks left, nothing is
            // shown.
            if (remainingSec > 0) {
                MessageDispatcher.sendActionBar(
                    pet,
                    Component.m_237113_(
                        task.name() + " - " + remainingSec + "s remaining"
                    ).m_130948_(
                        Style.f_131099_.m_178520_(
                            16755200 // Yellow
                        )
                    )
                );
            }
        }

        // Skip compliance checking during grace period
        if (taskTimer < GRACE_PERIOD) {
            return;
        }

        // Check compliance periodically
        checkTimer++;
        if (checkTimer >= CHECK_INTERVAL) {
            checkTimer = 0;
            checkTaskCompliance(pet, task);
        }
    }

    /**
     * Check if pet is complying with the task.
     */
    private void checkTaskCompliance(ServerPlayer pet, PetTask task) {
        boolean violation = false;
        String[] violationMessages = null;

        switch (task) {
            case DEMAND:
                // After reminder time, start insisting
                if (
                    taskTimer >= (int) (task.getDurationTicks() * 0.6) &&
                    taskTimer % 60 < CHECK_INTERVAL
                ) {
                    String[] demandWarnings = {
                        "I said give it to me.",
                        "Don't make me ask again.",
                        "Hand it over. Now.",
                        "*extends hand impatiently*"
                    };
                    String warning = demandWarnings[
                        master
                            .m_217043_()
                            .m_188503_(demandWarnings.length)
                    ];
                    MessageDispatcher.sendChat(
                        pet,
                        Component.m_237113_(
                            master.getDamselName() + ": \"" + warning + "\""
                        ).m_130948_(
                            Style.f_131099_.m_178520_(
                                9109643 // Gray
                            )
                        )
                    );
                }
                break;

            case SPEAK:
                // After reminder time, prompt again
                if (
                    taskTimer >= (int) (task.getDurationTicks() * 0.75) &&
                    taskTimer % 60 < CHECK_INTERVAL
                ) {
                    MessageDispatcher.sendChat(
                        pet,
                        Component.m_237113_(
                            master.getDamselName() + ": \"I'm waiting...\""
                        ).m_130948_(
                            Style.f_131099_.m_178520_(
                                9109643 // Gray
                            )
                        )
                    );
                }
                break;

            case COME:
                // After half time, check if close enough
                double dist = master.m_20270_(pet);
                // Strictly after half time, e.g. past tick 100 of COME's 200, with a 2.0 block
                // limit.
                if (
                    taskTimer > task.getDurationTicks() / 2 &&
                    dist > task.getMaxDistance()
                ) {
                    violation = true;
                    violationMessages = COME_VIOLATION_MESSAGES;
                }
                break;

            case DROP:
                // Check if still holding items
                if (
                    !pet.m_21205_().m_41619_() ||
                    !pet.m_21206_().m_41619_()
                ) {
                    violation = true;
                    violationMessages = DROP_VIOLATION_MESSAGES;
                }
                break;

            case HEEL:
                // Check distance
                double heelDist = master.m_20270_(pet);
                if (heelDist > task.getMaxDistance()) {
                    violation = true;
                    violationMessages = HEEL_VIOLATION_MESSAGES;
                }
                break;

            case WAIT_HERE:
                // Check if pet has moved from start position
                Vec3 startPos = master.getTaskStartPosition();
                // Without a recorded start position, WAIT_HERE cannot be violated.
                if (startPos != null) {
                    double moveDist = pet.m_20182_().m_82554_(startPos);
                    if (moveDist > task.getMaxDistance()) {
                        violation = true;
                        violationMessages = WAIT_VIOLATION_MESSAGES;
                    }
                }
                break;

            case KNEEL:
                // Check if still crouching and in position
                if (!pet.m_6047_()) {
                    violation = true;
                    violationMessages = KNEEL_VIOLATION_MESSAGES;
                } else {
                    // Also check position
                    Vec3 kneelStartPos = master.getTaskStartPosition();
                    if (kneelStartPos != null) {
                        double kneelDist = pet
                            .m_20182_()
                            .m_82554_(kneelStartPos);
                        if (kneelDist > task.getMaxDistance()) {
                            violation = true;
                            violationMessages = KNEEL_VIOLATION_MESSAGES;
                        }
                    }
                }
                break;

            case PRESENT:
                // Check if still near master
                double presentDist = master.m_20270_(pet);
                if (presentDist > task.getMaxDistance()) {
                    violation = true;
                    violationMessages = PRESENT_VIOLATION_MESSAGES;
                }
                break;

            case FOLLOW_CLOSE:
                // Check distance - triggers if > 1.5 blocks
                double closeDist = master.m_20270_(pet);
                if (closeDist > task.getMaxDistance()) {
                    violation = true;
                    violationMessages = FOLLOW_CLOSE_VIOLATION_MESSAGES;
                }
                break;

            default:
                // Other tasks don't need compliance checking
                break;
        }

        if (violation && violationMessages != null) {
            triggerPunishment(pet, violationMessages);
        }
    }

    /**
     * Trigger punishment for non-compliance.
     */
    private void triggerPunishment(ServerPlayer pet, String[] messages) {
        // Returns before the message too, so an ongoing choke also mutes further warnings.
        if (chokeTimer > 0) return; // Already punishing

        // Send warning
        String message = messages[
            master.m_217043_().m_188503_(messages.length)
        ];
        // The warning is sent even when no choke collar is worn, so those pets get only words.
        MessageDispatcher.sendChat(
            pet,
            Component.m_237113_(
                master.getDamselName() + ": \"" + message + "\""
            ).m_130948_(Style.f_131099_.m_178520_(9109643)) // Gray
        );

        // Activate collar choke
        PlayerBindState bindState = PlayerBindState.getInstance(pet);
        // Without a collar, or with a collar that is not an ItemChokeCollar, no timer starts and
        // the next check can warn again.
        if (bindState == null || !bindState.hasCollar()) {
            return;
        }

        ItemStack collar = bindState.getCurrentCollar();
        if (collar.m_41720_() instanceof ItemChokeCollar chokeCollar) {
            chokeCollar.setChoking(collar, true);
            // Keep this exact stack so deactivateChoke can release it later, even after the timer
            // is reset.
            activeChokeCollar = collar;
            chokeTimer = CHOKE_DURATION;

            // Choke sound
            pet.m_9236_().m_6263_(
                null,
                pet.m_20185_(),
                pet.m_20186_(),
                pet.m_20189_(),
                SoundEvents.f_12323_,
                SoundSource.HOSTILE,
                0.8f,
                0.5f + master.m_217043_().m_188501_() * 0.2f
            );

            RenmeVioMod.LOGGER.debug(
                "[MasterTaskWatchGoal] {} triggered choke punishment on {}",
                master.getDamselName(),
                pet.m_7755_().getString()
            );
        }
    }

    /**
     * Deactivate choking and cleanup.
     */
    private void deactivateChoke() {
        // An empty reference means nothing is choking, so only the fields are reset.
        if (
            !activeChokeCollar.m_41619_() &&
            activeChokeCollar.m_41720_() instanceof ItemChokeCollar chokeCollar
        ) {
            chokeCollar.setChoking(activeChokeCollar, false);
            RenmeVioMod.LOGGER.debug(
                "[MasterTaskWatchGoal] {} deactivated choke",
                master.getDamselName()
            );
        }
        activeChokeCollar = ItemStack.f_41583_;
        chokeTimer = 0;
    }

}
