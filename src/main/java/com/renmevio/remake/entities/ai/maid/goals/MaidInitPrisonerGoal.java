package com.renmevio.remake.entities.ai.maid.goals;

import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.labor.LaborTaskGenerator;
import com.renmevio.remake.prison.LaborRecord;
import com.renmevio.remake.prison.PrisonerManager;
import com.renmevio.remake.prison.PrisonerRecord;
import com.renmevio.remake.prison.PrisonerState;
import com.renmevio.remake.prison.service.ItemService;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Maid Initialize Prisoner Goal.
 *
 * <p><b>Purpose:</b> Initialize IMPRISONED prisoners that have no ransom yet:
 * confiscate their valuables, assign their ransom amount based on equipment and
 * confiscated items, and set their labor phase to IDLE.
 *
 * <p><b>Activation:</b>
 * <ul>
 *   <li>Active when: maid is NOT freed, NOT tied AND has a master trader</li>
 * </ul>
 *
 * @see com.renmevio.remake.prison.PrisonerRecord for prisoner state
 * @see com.renmevio.remake.labor.LaborTaskGenerator for ransom calculation
 */
public class MaidInitPrisonerGoal extends Goal {

    /** Interval for checking for uninitialized prisoners (ticks) */
    private static final int CHECK_INTERVAL_TICKS = 100;

    /** The maid entity */
    private final EntityMaid maid;

    /** Counter for check interval */
    private int tickCounter = 0;

    /**
     * With no flags this goal can run alongside the maid's movement goals.
     */
    public MaidInitPrisonerGoal(EntityMaid maid) {
        this.maid = maid;
        // No movement flags - this is a background processing goal
        this.m_7021_(EnumSet.noneOf(Goal.Flag.class));
    }

    @Override
    public boolean m_8036_() {
        // Only handle when not freed and not tied
        if (maid.isFreed() || maid.isRenmeVio()) {
            return false;
        }

        // Must belong to a master trader
        if (maid.getMasterTraderUUID() == null) {
            return false;
        }

        return true;
    }

    @Override
    public void m_8037_() {
        tickCounter++;

        // Only check at intervals
        if (tickCounter < CHECK_INTERVAL_TICKS) {
            return;
        }
        tickCounter = 0;

        if (!(maid.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        UUID campUUID = maid.getCampUUID();
        if (campUUID == null) {
            return;
        }

        // Find prisoners in camp that need initialization
        PrisonerManager manager = PrisonerManager.get(level);
        // The registry is fetched here but its result is not used.
        CellRegistryV2.get(level);

        // Get all prisoners registered to this camp
        Set<UUID> campPrisoners = manager.getPrisonersInCamp(campUUID);

        for (UUID prisonerUUID : campPrisoners) {
            PrisonerRecord record = manager.getRecord(prisonerUUID);

            // Only process IMPRISONED prisoners
            if (record.getState() != PrisonerState.IMPRISONED) {
                continue;
            }

            // Check if already initialized (has ransom record)
            if (manager.getRansomRecord(prisonerUUID) != null) {
                continue;
            }

            // Get the prisoner player
            ServerPlayer prisoner = level.m_7654_().m_6846_().m_11259_(prisonerUUID);
            if (prisoner == null) {
                // An offline prisoner still has no ransom record, so they are picked up again on a
                // later scan once online.
                continue; // Offline, will process later
            }

            // Initialize this prisoner
            initializePrisoner(level, manager, prisoner, campUUID);
        }
    }

    /**
     * Initialize a prisoner: confiscate items, calculate ransom, set labor phase.
     *
     * <ul>
     *   <li>Confiscate valuable items</li>
     *   <li>Calculate base ransom from equipment and valuables</li>
     *   <li>Add the value of confiscated items</li>
     *   <li>Create RansomRecord with initial debt</li>
     *   <li>Set LaborPhase to IDLE</li>
     *   <li>Store confiscated items in the camp chest</li>
     * </ul>
     */
    private void initializePrisoner(ServerLevel level, PrisonerManager manager,
                                     ServerPlayer prisoner, UUID campUUID) {
        UUID prisonerUUID = prisoner.m_20148_();
        long currentTime = level.m_46467_();

        // Check equipment for tier detection
        boolean hasIronTier = hasArmorTier(prisoner,
            Items.f_42469_, Items.f_42470_, Items.f_42468_, Items.f_42471_); // Iron
        boolean hasDiamondTier = hasArmorTier(prisoner,
            Items.f_42473_, Items.f_42474_, Items.f_42472_, Items.f_42475_,
            Items.f_42481_, Items.f_42482_, Items.f_42480_, Items.f_42483_); // Diamond
        boolean hasValuables = hasAnyItem(prisoner,
            Items.f_42616_, Items.f_42415_, Items.f_42110_, Items.f_41959_);

        // Confiscate valuable items
        List<ItemStack> confiscated = ItemService.get().confiscateValuables(prisoner);
        BlockPos campChest = confiscated.isEmpty() ? null : ItemService.get().findCampChest(level, campUUID);
        if (!confiscated.isEmpty() && campChest == null) {
            // No camp chest to hold them, so the valuables go back to the prisoner
            for (ItemStack stack : confiscated) {
                prisoner.m_150109_().m_150079_(stack);
            }
            confiscated = List.of();
        }

        // Calculate ransom
        int baseRansom = LaborTaskGenerator.calculateRansomAmount(
            hasIronTier, hasDiamondTier, hasValuables
        );

        // Add value of confiscated items to base ransom
        int confiscatedValue = calculateConfiscatedValue(confiscated);
        // Valuables count twice: once through hasValuables in the base amount, and again per stack
        // here. For example, 3 items worth 5 each add 15 to the base.
        int totalRansom = baseRansom + confiscatedValue;

        // Create ransom record
        manager.createRansom(prisonerUUID, totalRansom, currentTime);

        // Set labor phase
        LaborRecord labor = manager.getLaborRecord(prisonerUUID);
        labor.setPhase(LaborRecord.WorkPhase.IDLE, currentTime);

        // Store confiscated items in camp chest
        storeConfiscatedItems(level, campChest, confiscated);

        // Notify prisoner
        prisoner.m_213846_(Component.m_237113_(String.format("You have been imprisoned. Your debt: %d emeralds.", totalRansom))
            .m_130940_(ChatFormatting.RED));

        if (!confiscated.isEmpty()) {
            prisoner.m_213846_(Component.m_237113_("Your valuables have been confiscated.")
                .m_130940_(ChatFormatting.GRAY));
        }

        RenmeVioMod.LOGGER.info("[MaidInitPrisonerGoal] Initialized prisoner {} with ransom {}",
            prisoner.m_7755_().getString(), totalRansom);
    }

    /**
     * Calculate the emerald value of confiscated items.
     */
    private int calculateConfiscatedValue(List<ItemStack> items) {
        int value = 0;
        for (ItemStack stack : items) {
            // Value is per item times stack size. A stack of 4 items worth 2 each adds 8.
            value += getItemValue(stack) * stack.m_41613_();
        }
        return value;
    }

    /**
     * Get the emerald value of an item (for ransom purposes).
     */
    private int getItemValue(ItemStack stack) {
        var item = stack.m_41720_();

        if (item == Items.f_42418_ || item == Items.f_42791_) {
            return 10; // Netherite
        }
        if (item == Items.f_42415_ || item == Items.f_41959_) {
            return 5;  // Diamond
        }
        if (item == Items.f_42616_ || item == Items.f_42110_) {
            return 1;
        }
        if (item == Items.f_42417_ || item == Items.f_41912_) {
            return 2;  // Gold
        }
        if (item == Items.f_42416_ || item == Items.f_41913_) {
            return 1;  // Iron
        }

        // Items not listed above add nothing, even if they were confiscated.
        return 0; // Other items have no ransom value
    }

    /**
     * Check if player has a specific armor tier.
     */
    private boolean hasArmorTier(ServerPlayer player, Item... armorItems) {
        // Only the stacks returned by m_6168_ are checked. Empty slots are skipped.
        for (ItemStack armorSlot : player.m_6168_()) {
            if (armorSlot.m_41619_()) {
                continue;
            }
            for (var targetItem : armorItems) {
                if (armorSlot.m_41720_() == targetItem) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if player has any of the specified items.
     */
    private boolean hasAnyItem(ServerPlayer player, Item... items) {
        Inventory inv = player.m_150109_();

        // Every inventory slot up to m_6643_ is scanned. The first match ends the search.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_()) {
                for (var targetItem : items) {
                    if (stack.m_41720_() == targetItem) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Store confiscated items in the camp chest.
     */
    private void storeConfiscatedItems(ServerLevel level, @Nullable BlockPos chestPos, List<ItemStack> items) {
        // Nothing is stored when the list is empty or there is no chest.
        if (items.isEmpty()) {
            return;
        }

        if (chestPos != null) {
            ItemService.get().storeInChest(level, chestPos, items);
        }
    }

    @Override
    public boolean m_8045_() {
        // This uses the same freed, tied and trader conditions as m_8036_.
        return m_8036_();
    }
}
