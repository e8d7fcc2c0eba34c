package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.dialogue.DialogueTriggerSystem;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.HomeType;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * IDLE command goal — NPC waits and occasionally speaks with idle dialogue.
 *
 * <p><b>Behavior:</b> Outside its cell the NPC stays in place; inside its cell
 * it cycles through small idle behaviors. It speaks idle/proactive dialogue
 * roughly every ~60-180 seconds.</p>
 *
 * <p>Only active while the command is IDLE and the NPC wears a collar.</p>
 */
public class NpcIdleCommandGoal extends Goal {

    private final EntityDamsel npc;

    // Idle dialogue timing
    private static final int IDLE_TALK_MIN = 1200; // 1 minute
    /**
     * Exclusive bound for the random part, so the cooldown after a talk is 1200 to 3599 ticks. The
     * 0.5% per-tick roll in the tick method then adds about 200 ticks on average (1 / 0.005).
     */
    private static final int IDLE_TALK_MAX = 3600; // 3 minutes
    private static final int XP_INTERVAL = 2400; // 2 minutes

    private int idleTalkCooldown;
    private int xpTimer;

    // --- Cell idle behavior system ---

    /** Possible idle behaviors when inside their cell. */
    private enum CellIdleBehavior {
        REST_AT_BED, // move to bed, sit/lay
        KNEEL, // kneel in place
        SIT, // sit in place
        WANDER, // walk to a random interior position
        STAND, // just stand still (current behavior)
    }

    /** Current active behavior. */
    private CellIdleBehavior currentBehavior = CellIdleBehavior.STAND;
    /** Ticks since behavior started. */
    private int behaviorTimer = 0;
    /** Duration of current behavior in ticks before re-rolling. */
    private int behaviorDuration = 0;
    /** True when the NPC is near its home position (cell or bedroll). */
    private boolean inCell = false;
    /** Target block position for WANDER behavior. */
    @Nullable
    private BlockPos wanderTarget = null;

    public NpcIdleCommandGoal(EntityDamsel npc) {
        this.npc = npc;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Only activate if command is IDLE and has collar
        if (npc.getActiveCommand() != NpcCommand.IDLE) return false;
        if (!npc.hasCollar()) return false;
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (npc.getActiveCommand() != NpcCommand.IDLE) return false;
        if (!npc.hasCollar()) return false;
        return true;
    }

    @Override
    public void m_8056_() {
        idleTalkCooldown = 600; // First idle talk after 30 seconds
        xpTimer = 0;
        npc.m_21573_().m_26573_();

        // Determine if NPC is in/near its cell
        PersonalityState state = npc.getPersonalityState();
        // Decided only here, with radius 25. If the NPC later leaves or reaches home, the branch
        // in the tick method does not change until the goal starts again.
        inCell =
            state != null &&
            state.getCellId() != null &&
            state.getHomePos() != null &&
            NpcGoalHelper.isNearPos(npc, state.getHomePos(), 25.0);

        if (inCell) {
            chooseBehavior();
        }
    }

    @Override
    public void m_8041_() {
        // Clears the sit and kneel flags and stops navigation, so no pose set by a cell behavior
        // outlasts the goal.
        resetPose();
        inCell = false;
        currentBehavior = CellIdleBehavior.STAND;
    }

    @Override
    public void m_8037_() {
        // --- Cell behavior system ---
        if (inCell) {
            behaviorTimer++;
            // behaviorDuration starts at 0, so the first tick after a start outside chooseBehavior
            // re-rolls at once. If the personality state is null, chooseBehavior returns without
            // resetting the timer, so this re-rolls every tick.
            if (behaviorTimer >= behaviorDuration) {
                // Runs before the new roll so the old pose flags are cleared and don't stack with
                // the new one (kneeling plus sitting).
                resetPose();
                chooseBehavior();
            }
            // Clear wander target when reached
            if (
                currentBehavior == CellIdleBehavior.WANDER &&
                wanderTarget != null &&
                NpcGoalHelper.isNearPos(npc, wanderTarget, 4.0)
            ) {
                npc.m_21573_().m_26573_();
                wanderTarget = null;
            }
        } else {
            // Outside the cell, any path started by another source is cancelled every tick.
            npc.m_21573_().m_26573_();
        }

        // Periodic commander lookup
        xpTimer++;
        if (xpTimer >= XP_INTERVAL) {
            xpTimer = 0;
            NpcGoalHelper.findCommandingPlayer(npc);
        }

        // Idle dialogue
        idleTalkCooldown--;
        // The cooldown keeps counting down while gagged. Once gagged, the NPC talks only after the
        // gag is gone and a roll succeeds.
        if (idleTalkCooldown <= 0 && !npc.isGagged()) {
            // 0.5% chance per tick once the cooldown has expired
            if (npc.m_217043_().m_188501_() < 0.005f) {
                speakIdleDialogue();
                // Reset only after a talk attempt. speakIdleDialogue may still return early with
                // no player in range.
                idleTalkCooldown =
                    IDLE_TALK_MIN +
                    npc.m_217043_().m_188503_(IDLE_TALK_MAX - IDLE_TALK_MIN);
            }
        }
    }

    /**
     * Pick a random idle behavior weighted by context.
     * Only when inside cell.
     * <ul>
     *   <li>25% rest at bed (sit/lay)</li>
     *   <li>20% kneel</li>
     *   <li>20% sit</li>
     *   <li>20% wander inside cell</li>
     *   <li>15% stand still (current default)</li>
     * </ul>
     *
     * <p>When tied to a pole ({@link EntityDamsel#isTiedToPole()}), wander is
     * forced to {@link CellIdleBehavior#STAND} — the NPC can only fidget in
     * place (sitting / kneeling).</p>
     */
    private void chooseBehavior() {
        PersonalityState state = npc.getPersonalityState();
        if (state == null) return;

        behaviorTimer = 0;

        boolean canMove = !npc.isTiedToPole();
        // Free to move, with a home type other than CELL or NONE: 0-24 rest, 25-44 kneel, 45-64
        // sit, 65-84 wander, 85-99 stand. With home type CELL or NONE, 0-44 all kneel (45%). On a
        // pole: 0-54 kneel, 55-74 sit, 75-99 stand.
        int roll = npc.m_217043_().m_188503_(100);

        if (
            roll < 25 &&
            canMove &&
            state.getHomeType() != HomeType.CELL &&
            state.getHomeType() != HomeType.NONE
        ) {
            // Rest at bed (sit position)
            currentBehavior = CellIdleBehavior.REST_AT_BED;
            // nextInt(1200) gives 0-1199, so the duration is 600 to 1799 ticks.
            behaviorDuration = 600 + npc.m_217043_().m_188503_(1200); // 30-90s
            // Navigate to bed if not nearby
            BlockPos bed = state.getHomePos();
            if (bed != null && !NpcGoalHelper.isNearPos(npc, bed, 4.0)) {
                npc.m_21573_().m_26519_(
                    bed.m_123341_() + 0.5,
                    bed.m_123342_(),
                    bed.m_123343_() + 0.5,
                    0.6
                );
            }
            // Sitting is set right away, even while the NPC is still walking to the bed.
            npc.setSitting(true);
        } else if (roll < 45 || (!canMove && roll < 55)) {
            // Kneel — allowed on pole (cosmétic, no movement)
            currentBehavior = CellIdleBehavior.KNEEL;
            behaviorDuration = 400 + npc.m_217043_().m_188503_(800); // 20-60s
            npc.setKneeling(true);
        } else if (roll < 65 || (!canMove && roll < 75)) {
            // Sit — allowed on pole (cosmétic, no movement)
            currentBehavior = CellIdleBehavior.SIT;
            behaviorDuration = 400 + npc.m_217043_().m_188503_(800); // 20-60s
            npc.setSitting(true);
        } else if (roll < 85 && canMove) {
            // Wander — only off pole
            currentBehavior = CellIdleBehavior.WANDER;
            behaviorDuration = 200 + npc.m_217043_().m_188503_(400); // 10-30s
            // If this gives up, the behavior stays WANDER with no target, and the NPC stands until
            // behaviorDuration runs out.
            wanderToRandomInterior(state);
        } else {
            // Stand still (default or pole-cap fallback)
            currentBehavior = CellIdleBehavior.STAND;
            behaviorDuration = 300 + npc.m_217043_().m_188503_(600); // 15-45s
        }
    }

    /**
     * Navigate to a random position inside the NPC's cell interior.
     * Silently gives up if cell data is unavailable (e.g. on client).
     */
    private void wanderToRandomInterior(PersonalityState state) {
        UUID cellUuid = state.getCellId();
        if (cellUuid == null) return;

        if (
            !(npc.m_9236_() instanceof
                    net.minecraft.server.level.ServerLevel serverLevel)
        ) return;

        CellDataV2 cell = CellRegistryV2.get(serverLevel).getCell(cellUuid);
        if (cell == null) return;

        Set<BlockPos> interior = cell.getInteriorBlocks();
        // Cells with fewer than 4 interior blocks are never wandered in.
        if (interior.size() < 4) return;

        // Pick a random interior position (Set has no random access, so copy to an array)
        BlockPos[] blocks = interior.toArray(BlockPos[]::new);
        wanderTarget = blocks[npc.m_217043_().m_188503_(blocks.length)];

        npc.m_21573_().m_26519_(
            wanderTarget.m_123341_() + 0.5,
            wanderTarget.m_123342_(),
            wanderTarget.m_123343_() + 0.5,
            0.4
        );
    }

    /** Reset all pose flags and clear movement. */
    private void resetPose() {
        npc.setSitting(false);
        npc.setKneeling(false);
        wanderTarget = null;
        npc.m_21573_().m_26573_();
    }

    /**
     * Find a nearby player and deliver a proactive or idle dialogue.
     * Prioritizes proactive dialogue, falls back to idle variants.
     */
    private void speakIdleDialogue() {
        Player player = NpcGoalHelper.findCommandingPlayer(npc);
        if (player == null) {
            // Try finding any nearby player
            player = npc.m_9236_().m_45930_(npc, 16.0);
        }
        if (player == null) return;

        // Try proactive dialogue first
        String dialogueId = DialogueTriggerSystem.selectProactiveDialogue(npc);

        // If no proactive (or only an idle one), try environment dialogue
        if (dialogueId == null || dialogueId.startsWith("idle.")) {
            String envDialogue = DialogueTriggerSystem.selectEnvironmentDialogue(
                npc
            );
            if (envDialogue != null && npc.m_217043_().m_188501_() < 0.3f) {
                dialogueId = envDialogue;
            }
        }

        // Fall back to idle resting
        if (dialogueId == null) {
            // Reached only when both selectors return null, or when the environment roll fails and
            // there is no proactive id.
            dialogueId = "idle.resting";
        }

        EntityDialogueManager.talkByDialogueId(npc, player, dialogueId);
    }
}
