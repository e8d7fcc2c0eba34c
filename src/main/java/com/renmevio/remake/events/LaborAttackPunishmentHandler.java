package com.renmevio.remake.events;

import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.cells.ConfiscatedInventoryRegistry;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.entities.EntitySlaveTrader;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.labor.LaborTask;
import com.renmevio.remake.prison.LaborRecord;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerRecord;
import com.renmevio.remake.prison.PrisonerState;
import com.renmevio.remake.prison.RansomRecord;
import com.renmevio.remake.prison.service.ItemService;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.teleport.Position;
import com.renmevio.remake.util.teleport.TeleportHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Punishes prisoners who attack or try to restrain their captors during labor.
 *
 * <p>When a prisoner attacks a Kidnapper, SlaveTrader or Maid while working:</p>
 * <ul>
 *   <li>Be shocked with 3 damage</li>
 *   <li>Debt increases by 25 emeralds</li>
 *   <li>Their task (if any) is marked as failed</li>
 *   <li>Contraband items are confiscated</li>
 *   <li>Send back to prison cell immediately</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "renmevio")
public class LaborAttackPunishmentHandler {

    /** Debt increase per attack during labor */
    private static final int DEBT_INCREASE_PER_ATTACK = 25;

    /** Shock damage for attacking during labor */
    private static final float BASE_SHOCK_DAMAGE = 3.0f;

    /**
     * Handle player attacking any entity.
     * Checks for attacks on Captors (Kidnapper, SlaveTrader, Maid).
     */
    @SubscribeEvent
    public static void onPlayerAttackEntity(AttackEntityEvent event) {
        Player attacker = event.getEntity();
        Entity target = event.getTarget();

        // AttackEntityEvent fires on both sides, but prisoner records and punishment exist only on
        // the server, so the client copy returns here.
        if (attacker.level().isClientSide) return;
        if (!(attacker instanceof ServerPlayer player)) return;
        if (!(attacker.level() instanceof ServerLevel level)) return;

        // Check if target is a captor entity
        boolean isProtectedEntity = target instanceof EntityKidnapper
                || target instanceof EntitySlaveTrader
                || target instanceof EntityMaid;

        if (!isProtectedEntity) {
            return;
        }

        // The record is used without a null check, so getRecord must return a record for any
        // player who attacks a captor.
        PrisonerManager manager = PrisonerManager.get(level);
        PrisonerRecord record = manager.getRecord(player.getUUID());

        // Quick state check - only care about working prisoners
        if (record.getState() != PrisonerState.WORKING) {
            return;
        }

        // Valid attack on a captor entity during labor - punish
        punishPrisonerForAttack(player, level, record, target);
        // The event is cancelled only after punishing, so the blow never reaches the captor.
        // Attacks by non-working players are left uncancelled.
        event.setCanceled(true); // Cancel the attack
    }

    /**
     * Handle player restraining (right-clicking with bind item) on protected entities.
     * Cancels the event and punishes the prisoner if working.
     */
    @SubscribeEvent
    public static void onPlayerInteractEntity(PlayerInteractEvent.EntityInteract event) {
        Player attacker = event.getEntity();
        Entity target = event.getTarget();
        InteractionHand hand = event.getHand();

        if (attacker.level().isClientSide) return;
        if (!(attacker instanceof ServerPlayer player)) return;
        if (!(attacker.level() instanceof ServerLevel level)) return;

        // Check if target is a captor entity
        boolean isProtectedEntity = target instanceof EntityKidnapper
                || target instanceof EntitySlaveTrader
                || target instanceof EntityMaid;

        if (!isProtectedEntity) {
            return;
        }

        PrisonerManager manager = PrisonerManager.get(level);
        PrisonerRecord record = manager.getRecord(player.getUUID());

        // Only care about working prisoners
        if (record.getState() != PrisonerState.WORKING) {
            return;
        }

        // Check if prisoner is trying to restrain with a bind item
        ItemStack held = player.getItemInHand(hand);
        // Only a bind item counts as a restraint attempt. Any other right-click on a captor passes
        // through unpunished and uncancelled.
        if (!(held.getItem() instanceof ItemBind)) {
            return;
        }

        // Prisoner is trying to restrain a protected entity - punish!
        punishPrisonerForAttack(player, level, record, target);
        // Cancelling stops the bind from being applied to the captor.
        event.setCanceled(true); // Cancel the bind interaction

        RenmeVioMod.LOGGER.info("[LaborAttackPunishmentHandler] Prisoner {} attempted to restrain {} during labor - punished",
            player.getName().getString(),
            target instanceof EntityKidnapper k ? k.getDamselName() :
            target instanceof EntitySlaveTrader t ? t.getDamselName() :
            target instanceof EntityMaid m ? m.getDamselName() : "captor");
    }

    /**
     * Punish a prisoner for attacking a captor.
     * - Shock 3 dmg
     * - Debt +25
     * - Task fails
     * - Confiscate contraband
     * - Return to prison cell
     */
    private static void punishPrisonerForAttack(ServerPlayer prisoner, ServerLevel level,
                                                 PrisonerRecord record, Entity target) {
        // 1. Shock the prisoner (3 damage)
        I_Kidnapped kidnapped = KidnappedHelper.getKidnappedState(prisoner);
        // Without a kidnapped state the whole punishment is skipped: no shock, no debt, no failed
        // task and no return to the cell.
        if (kidnapped == null) return;

        // Fallback name for a target that is none of the three captor types. Both handlers only
        // pass those three types.
        String captorName = "your captor";
        if (target instanceof EntityKidnapper k) captorName = k.getDamselName();
        else if (target instanceof EntitySlaveTrader t) captorName = t.getDamselName();
        else if (target instanceof EntityMaid m) captorName = m.getDamselName();

        String message = String.format("You DARE attack %s? You'll pay for this insolence!", captorName);
        kidnapped.shockKidnapped(message, BASE_SHOCK_DAMAGE);

        // 2. Increase debt
        PrisonerManager manager = PrisonerManager.get(level);
        RansomRecord ransom = manager.getRansomRecord(prisoner.getUUID());
        // Debt is raised only when a ransom record exists. Without one, the debt message is not
        // sent either.
        if (ransom != null) {
            manager.increaseDebt(prisoner.getUUID(), DEBT_INCREASE_PER_ATTACK);
            prisoner.sendSystemMessage(Component.literal(String.format(
                "Your debt has increased by %d emeralds for attacking %s!",
                DEBT_INCREASE_PER_ATTACK, captorName))
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));
        }

        // 3. Fail current task
        LaborRecord labor = manager.getLaborRecord(prisoner.getUUID());
        // The labor record is used without a null check; the task may be null when no task is
        // assigned.
        LaborTask task = labor.getTask();

        // Get cell for returning items and sending back to cell
        CellRegistryV2 cellRegistry = CellRegistryV2.get(level);
        UUID cellId = record.getCellId();
        // A missing cell id or an unknown cell makes the cell null, which drops the task items
        // where the prisoner stands and skips confiscation and the return to the cell.
        CellDataV2 cell = cellId != null ? cellRegistry.getCell(cellId) : null;

        if (task != null) {
            // Collect task items before marking failed
            List<ItemStack> taskItems = task.collectItems(prisoner);
            RenmeVioMod.LOGGER.debug("[LaborAttackPunishmentHandler] Collected {} task items from {} before punishment",
                taskItems.size(), prisoner.getName().getString());

            // Reclaim tools from prisoner before marking failed
            List<ItemStack> toolsToReturn = task.reclaimEquipment(prisoner);
            RenmeVioMod.LOGGER.debug("[LaborAttackPunishmentHandler] Reclaimed {} tools from {} before punishment",
                toolsToReturn.size(), prisoner.getName().getString());

            // Return all items AND reclaimed tools to the camp chests
            if (cell != null) {
                // Task items and reclaimed tools are merged so they can be deposited in one call.
                List<ItemStack> alliesToReturn = new ArrayList<>();
                alliesToReturn.addAll(taskItems);
                alliesToReturn.addAll(toolsToReturn);
                if (!alliesToReturn.isEmpty()) {
                    depositPunishmentItems(level, cell, prisoner.blockPosition(), alliesToReturn);
                }
            } else {
                dropItems(level, prisoner.blockPosition(), taskItems);
                dropItems(level, prisoner.blockPosition(), toolsToReturn);
            }
        }

        // 4. Confiscate remaining contraband from prisoner's inventory
        if (cell != null && !prisoner.getInventory().isEmpty()) {
            ConfiscatedInventoryRegistry invRegistry = ConfiscatedInventoryRegistry.get(level);
            List<BlockPos> campLootChests = findCampLootChests(level, cell);
            if (!campLootChests.isEmpty()) {
                invRegistry.dumpInventoryToChest(prisoner, campLootChests.get(0));
                RenmeVioMod.LOGGER.debug("[LaborAttackPunishmentHandler] Confiscated remaining contraband from {}",
                    prisoner.getName().getString());
            }
        }

        // Mark task as failed (prisoner gets nothing for this task)
        labor.setTaskFailed(true);
        prisoner.sendSystemMessage(Component.literal("Your task has been marked as failed. You will not be paid for your work.")
            .withStyle(ChatFormatting.DARK_RED));

        // 5. Return to prison cell
        if (cell != null) {
            // Teleport to cell spawn
            BlockPos spawn = cell.getSpawnPoint().above();
            Position teleportTo = new Position(spawn, level.dimension());
            TeleportHelper.teleportEntity(prisoner, teleportTo);

            // Reassign to cell
            cellRegistry.assignPrisoner(cell.getId(), prisoner.getUUID());

            // Update state
            long gameTime = level.getGameTime();
            // The state change, clearing the task and starting rest all use the same game time.
            // Without startRest the prisoner could be picked for work again right away.
            record.setState(PrisonerState.IMPRISONED, gameTime);
            labor.setTask(null);
            labor.startRest(gameTime); // Start resting so they aren't sent back to work immediately
            labor.setEscortMaidId(null);
            PlayerStateEventHandler.syncLaborState(prisoner);

            // Send punishment message
            prisoner.sendSystemMessage(Component.literal("You have been returned to your cell for your insolence!")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD));

            RenmeVioMod.LOGGER.info("[LaborAttackPunishmentHandler] Prisoner {} attacked {} during labor - punished (shocked, +{} debt, task failed, items confiscated, returned to cell)",
                prisoner.getName().getString(), captorName, DEBT_INCREASE_PER_ATTACK);
        } else {
            // Only the first 8 characters of the UUID string are logged; a UUID string is always
            // 36 characters long.
            RenmeVioMod.LOGGER.warn("[LaborAttackPunishmentHandler] Could not return {} to cell - no cell found! (cellId={}, record={})",
                prisoner.getName().getString(),
                cellId != null ? cellId.toString().substring(0, 8) : "null",
                record);
        }
    }

    /**
     * Deposit punishment items into the camp's Loot chests.
     * These are items collected from the prisoner before punishment.
     *
     * @param level The server level
     * @param cell The prisoner's current cell
     * @param dropPos Where the items are dropped when the camp has no chest and no known center
     * @param items Items to deposit
     */
    private static void depositPunishmentItems(ServerLevel level, CellDataV2 cell, BlockPos dropPos, List<ItemStack> items) {
        if (items.isEmpty()) return;

        java.util.UUID campId = cell.getOwnerId();
        // A cell with no camp owner gets neither a chest deposit nor a drop at the center, so the
        // items are dropped at dropPos.
        if (campId == null) {
            RenmeVioMod.LOGGER.warn("[LaborAttackPunishmentHandler] Cell has no camp owner - cannot deposit punishment items");
            dropItems(level, dropPos, items);
            return;
        }

        // Get all camp chests
        List<BlockPos> campChests = findCampLootChests(level, cell);

        // With no loot chest, the items are dropped at the camp center. If the camp or its center
        // is unknown, they are dropped at dropPos.
        if (campChests.isEmpty()) {
            // No chest - drop at camp center as fallback
            CampOwnership registry = CampOwnership.get(level);
            CampOwnership.CampData camp = registry.getCamp(campId);
            if (camp != null && camp.getCenter() != null) {
                BlockPos center = camp.getCenter();
                RenmeVioMod.LOGGER.warn("[LaborAttackPunishmentHandler] No LOOT chests found - dropping punishment items at camp center {}", center.toShortString());
                dropItems(level, center, items);
            } else {
                dropItems(level, dropPos, items);
            }
            return;
        }

        // Use ConfiscatedInventoryRegistry to deposit items across the chests
        ConfiscatedInventoryRegistry invRegistry = ConfiscatedInventoryRegistry.get(level);
        // The call returns a count of deposited items, which is only logged here.
        int deposited = invRegistry.depositItemsInChests(items, campChests, level);
        RenmeVioMod.LOGGER.info("[LaborAttackPunishmentHandler] Deposited {} punishment items in {} camp LOOT chests", deposited, campChests.size());
    }

    private static void dropItems(ServerLevel level, BlockPos pos, List<ItemStack> items) {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                // The +0.5 offsets center the drop on the block, and +1.0 puts it one block above
                // the position.
                level.addFreshEntity(new ItemEntity(level,
                    pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, stack));
            }
        }
    }

    /**
     * Find the LOOT chests in the prisoner's camp.
     *
     * @param level The server level
     * @param cell The prisoner's cell (for camp identification)
     * @return List of camp chest positions (empty if none found)
     */
    private static List<BlockPos> findCampLootChests(ServerLevel level, CellDataV2 cell) {
        java.util.UUID campId = cell.getOwnerId();
        // A cell without an owner yields an empty list, which callers treat the same as a camp
        // with no chests.
        if (campId == null) return List.of();

        return com.renmevio.remake.prison.service.ItemService.get().findAllCampChests(level, campId);
    }
}
