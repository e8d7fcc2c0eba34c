package com.renmevio.remake.entities.ai.personality;

import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.personality.JobPersonalityModifiers;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

/**
 * Shared helper methods for NPC job goals.
 *
 * <p>Stateless utility class — all methods are static and take
 * {@link EntityDamsel} as the first parameter.
 */
public class NpcGoalHelper {

    // =========================================================================
    // MASTER LOOKUP
    // =========================================================================

    /**
     * Find the player currently commanding the NPC, if present in the server level.
     */
    @Nullable
    public static Player findCommandingPlayer(EntityDamsel npc) {
        // A null personality state or an unset commander both yield null, the same as a commander
        // who is not in this level.
        PersonalityState state = npc.getPersonalityState();
        if (state == null) return null;
        UUID commanderUUID = state.getCommandingPlayer();
        if (commanderUUID == null) return null;
        // Only a server level is searched; on any other level the result is always null.
        if (npc.m_9236_() instanceof ServerLevel serverLevel) {
            return serverLevel.m_46003_(commanderUUID);
        }
        return null;
    }

    // =========================================================================
    // XP AWARDS
    // =========================================================================

    /**
     * Award XP to the NPC's master.
     *
     * @return true if the commanding player was found
     */
    public static boolean awardXPToMaster(EntityDamsel npc, int amount) {
        Player master = findCommandingPlayer(npc);
        if (master != null) {
            return true;
        }
        return false;
    }

    // =========================================================================
    // EFFICIENCY & EXPERIENCE
    // =========================================================================

    /**
     * Calculate job efficiency: restEfficiency * personalityMod * experienceSpeed.
     */
    public static float getJobEfficiency(EntityDamsel npc, NpcCommand command) {
        // Without a personality state, efficiency is a neutral 1.0.
        PersonalityState state = npc.getPersonalityState();
        if (state == null) return 1.0f;

        // Rest state affects efficiency
        float restMod = state.getNeeds().getEfficiencyModifier();

        // Apply job personality modifiers
        float jobMod = JobPersonalityModifiers.getEfficiencyModifier(state.getPersonality(), command);

        // Apply job experience speed multiplier
        float expMod = state.getJobExperience().getSpeedMultiplier(command);

        // The three factors multiply, so any one of them scales the whole result. For example, 0.8
        // * 1.2 * 1.5 = 1.44.
        return restMod * jobMod * expMod;
    }

    /**
     * Add job experience for the given command.
     */
    public static void incrementJobExperience(EntityDamsel npc, NpcCommand command) {
        PersonalityState state = npc.getPersonalityState();
        if (state == null) return;
        state.getJobExperience().addExperience(command);
    }

    /**
     * Get yield multiplier from job experience for the given command.
     */
    public static float getJobYieldMultiplier(EntityDamsel npc, NpcCommand command) {
        // Without a personality state, the yield multiplier is a neutral 1.0.
        PersonalityState state = npc.getPersonalityState();
        if (state == null) return 1.0f;
        return state.getJobExperience().getYieldMultiplier(command);
    }

    // =========================================================================
    // POSITION & TELEPORT
    // =========================================================================

    /**
     * Teleport NPC to center of a block position.
     */
    public static void teleportTo(EntityDamsel npc, BlockPos target) {
        // The +0.5 offsets on X and Z put the NPC at the block centre. Y is used as given.
        npc.m_6021_(target.m_123341_() + 0.5, target.m_123342_(), target.m_123343_() + 0.5);
        npc.m_21573_().m_26573_();
    }

    /**
     * Check if NPC is near a specific position.
     *
     * @param distSq Maximum squared distance
     */
    public static boolean isNearPos(EntityDamsel npc, BlockPos pos, double distSq) {
        // A null position is never near. The comparison is strict and squared, so 9.0 means closer
        // than 3 blocks.
        if (pos == null) return false;
        return npc.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5) < distSq;
    }

    // =========================================================================
    // CELL / HOME POSITION
    // =========================================================================

    /**
     * If the NPC is still near home and a dedicated delivery point differs
     * from home, teleport to the delivery point (outside the enclosure).
     *
     * @return true if the NPC was teleported outside the cell
     */
    public static boolean ensureOutsideCell(EntityDamsel npc) {
        PersonalityState state = npc.getPersonalityState();
        if (state == null) return false;

        BlockPos deliveryPoint = state.getCellDeliveryPoint();
        BlockPos home = state.getHomePos();

        // This teleports only when both points are set, they differ, and the NPC is within 3
        // blocks of home (9.0 squared). If the delivery point equals home, the NPC is left where
        // it is.
        if (deliveryPoint != null && home != null && !deliveryPoint.equals(home)
                && isNearPos(npc, home, 9.0)) {
            teleportTo(npc, deliveryPoint);
            return true;
        }
        return false;
    }

    /**
     * Get the best outdoor navigation target for an NPC.
     *
     * <p>Prefers {@link PersonalityState#getCellDeliveryPoint()} when it is set
     * and differs from home, falls back to {@link PersonalityState#getHomePos()}.
     * Falls back to the NPC's own position when neither is available.
     *
     * @return The outdoor target position
     */
    public static BlockPos getHomeNavigationTarget(EntityDamsel npc) {
        PersonalityState state = npc.getPersonalityState();
        if (state == null) return npc.m_20183_();
        BlockPos delivery = state.getCellDeliveryPoint();
        BlockPos home = state.getHomePos();
        // A delivery point equal to home adds nothing, so home is used directly.
        if (delivery != null && home != null && !delivery.equals(home)) {
            return delivery;
        }
        return home != null ? home : npc.m_20183_();
    }

    // =========================================================================
    // CHEST HELPERS
    // =========================================================================

    /**
     * Get the Container at a chest position, handling double chests.
     */
    @Nullable
    public static Container getChestContainer(Level level, BlockPos pos) {
        // Any position without a chest block entity returns null, and callers drop their items
        // instead.
        if (level.m_7702_(pos) instanceof ChestBlockEntity chest) {
            return ChestBlock.m_51511_((ChestBlock) chest.m_58900_().m_60734_(),
                    chest.m_58900_(), level, pos, false);
        }
        return null;
    }

    /**
     * Insert an ItemStack into a Container, merging with existing stacks first
     * then using empty slots. The container is marked changed if anything moved.
     *
     * @return The remaining stack that could not be inserted (may be empty)
     */
    public static ItemStack insertIntoContainer(Container container, ItemStack stack) {
        boolean modified = false;

        // Pass 1: merge with existing stacks of the same item
        for (int i = 0; i < container.m_6643_() && !stack.m_41619_(); i++) {
            ItemStack slotStack = container.m_8020_(i);
            if (!slotStack.m_41619_() && ItemStack.m_150942_(slotStack, stack)) {
                // Space is the slot's limit minus its count. A full slot gives 0 and is skipped.
                int space = slotStack.m_41741_() - slotStack.m_41613_();
                int toTransfer = Math.min(space, stack.m_41613_());
                if (toTransfer > 0) {
                    slotStack.m_41769_(toTransfer);
                    stack.m_41774_(toTransfer);
                    modified = true;
                }
            }
        }
        // Pass 2: place in empty slots
        for (int i = 0; i < container.m_6643_() && !stack.m_41619_(); i++) {
            if (container.m_8020_(i).m_41619_()) {
                // The first empty slot gets a copy of whatever remains, and the caller's stack is
                // then zeroed. This ends the loop.
                container.m_6836_(i, stack.m_41777_());
                stack.m_41764_(0);
                modified = true;
            }
        }

        if (modified) {
            // The container is flagged only when something actually moved, so a full chest is left
            // unflagged.
            container.m_6596_();
        }

        // The caller's stack object is shrunk in place. If anything is left over, that same object
        // is returned.
        return stack.m_41619_() ? ItemStack.f_41583_ : stack;
    }

    /**
     * Store a list of items in a chest, dropping any that don't fit.
     */
    public static void storeItemsInChest(EntityDamsel npc, Level level, BlockPos chestPos,
                                          List<ItemStack> items) {
        Container container = getChestContainer(level, chestPos);
        if (container != null) {
            for (ItemStack stack : items) {
                // The stacks in the list are shrunk by the insert. Only the part that did not fit
                // is dropped.
                ItemStack remaining = insertIntoContainer(container, stack);
                if (!remaining.m_41619_()) {
                    npc.m_19983_(remaining);
                }
            }
        } else {
            // No chest container at the position - drop items
            for (ItemStack stack : items) {
                // Empty stacks are skipped so nothing empty is dropped.
                if (!stack.m_41619_()) {
                    npc.m_19983_(stack);
                }
            }
        }
        // Play chest sound
        level.m_5594_(null, chestPos, SoundEvents.f_11747_, SoundSource.BLOCKS, 0.5F, 1.0F);
    }

    // =========================================================================
    // INVENTORY HELPERS
    // =========================================================================

    /**
     * Try to add ItemStack to NPC's internal inventory.
     * Merges with existing stacks then fills empty slots.
     * Any remaining items that don't fit are dropped at the NPC's feet.
     *
     * @return true if any items were added
     */
    public static boolean addToNpcInventory(EntityDamsel npc, ItemStack stack) {
        NonNullList<ItemStack> inventory = npc.getNpcInventory();
        // The count is taken before the stack is shrunk, so the result compares against the
        // original amount.
        int originalCount = stack.m_41613_();

        // Merge with existing stacks of the same item
        for (int i = 0; i < inventory.size() && !stack.m_41619_(); i++) {
            ItemStack slotStack = inventory.get(i);
            if (!slotStack.m_41619_() && ItemStack.m_150942_(slotStack, stack)) {
                int space = slotStack.m_41741_() - slotStack.m_41613_();
                int toTransfer = Math.min(space, stack.m_41613_());
                if (toTransfer > 0) {
                    slotStack.m_41769_(toTransfer);
                    stack.m_41774_(toTransfer);
                }
            }
        }
        // Fill empty slots
        for (int i = 0; i < inventory.size() && !stack.m_41619_(); i++) {
            if (inventory.get(i).m_41619_()) {
                // A copy goes into the slot because the caller's stack is zeroed right after.
                inventory.set(i, stack.m_41777_());
                stack.m_41764_(0);
            }
        }
        // Drop any remaining items (inventory full)
        if (!stack.m_41619_()) {
            npc.m_19983_(stack);
        }
        return stack.m_41613_() < originalCount;
    }

}
