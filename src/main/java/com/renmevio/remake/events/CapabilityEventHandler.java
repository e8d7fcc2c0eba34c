package com.renmevio.remake.events;

import com.renmevio.remake.capability.BondageEquipmentProvider;
import com.renmevio.remake.capability.IBondageEquipment;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.IBondageItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event handler for capability attachment and PlayerEvent.Clone.
 *
 * <p>This handler manages capability data (bondage equipment slots).</p>
 */
@Mod.EventBusSubscriber(
    modid = "renmevio",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class CapabilityEventHandler {

    /** Resource location for bondage equipment capability */
    private static final ResourceLocation BONDAGE_EQUIPMENT_ID =
        ResourceLocation.fromNamespaceAndPath(
            "renmevio",
            "bondage_equipment"
        );

    /**
     * Attach bondage equipment capability to all Players.
     */
    @SubscribeEvent
    public static void onAttachCapabilities(
        AttachCapabilitiesEvent<Entity> event
    ) {
        // Only attach to players
        if (!(event.getObject() instanceof Player)) return;

        // Bondage equipment
        BondageEquipmentProvider bondageProvider =
            new BondageEquipmentProvider();
        event.addCapability(BONDAGE_EQUIPMENT_ID, bondageProvider);
    }

    /**
     * Handle cloning data when a player is cloned (death/respawn or dimension
     * change).
     *
     * <p>On death (respawn): every equipped bondage item is unequipped from the
     * old player; nothing is carried over.
     *
     * <p>On dimension change: bondage equipment is copied to the new player and
     * each item is equipped again.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Revive capabilities so the original player's data can be read.
        event.getOriginal().reviveCaps();

        // Both branches read oldPlayer's capability, which is why reviveCaps() runs first;
        // otherwise the lookups below find nothing.
        Player oldPlayer = event.getOriginal();
        Player newPlayer = event.getEntity();

        // If this is a death-respawn, clear capability data
        if (event.isWasDeath()) {
            // Only the old player's hooks run here; nothing is copied to newPlayer, so the
            // respawned player keeps only what its own fresh capability holds.
            oldPlayer
                .getCapability(BondageEquipmentProvider.BONDAGE_EQUIPMENT)
                .ifPresent(oldEquip -> {
                    // Call onUnequipped() for each non-empty slot so item side
                    // effects are executed.
                    for (int i = 0; i < 7; i++) {
                        // Walks slot indices 0 to 6 only; any slot beyond index 6 is not visited.
                        ItemStack stack = oldEquip.getStackInSlotIndex(i);
                        if (!stack.m_41619_()) {
                            Item item = stack.m_41720_();
                            if (item instanceof IBondageItem bondageItem) {
                                bondageItem.onUnequipped(stack, oldPlayer);
                            }
                        }
                    }
                    RenmeVioMod.LOGGER.debug(
                        "[CapabilityEventHandler] Cleared bondage equipment on death"
                    );
                });

            oldPlayer.invalidateCaps();
            // Returning here keeps the death path from reaching the copy below.
            return;
        }

        // Dimension change or other non-death clone - preserve bondage
        // equipment

        // Clone bondage equipment
        oldPlayer
            .getCapability(BondageEquipmentProvider.BONDAGE_EQUIPMENT)
            .ifPresent(oldEquip -> {
                newPlayer
                    .getCapability(BondageEquipmentProvider.BONDAGE_EQUIPMENT)
                    .ifPresent(newEquip -> {
                        // Uses the same fixed 7 slots as the death branch. Empty stacks are also
                        // written, so every slot of the new player is overwritten.
                        for (int i = 0; i < 7; i++) {
                            ItemStack stack = oldEquip
                                .getStackInSlotIndex(i)
                                .m_41777_();
                            // The slot is filled before onEquipped runs, so the hook sees the
                            // stack already in place on newPlayer. onUnequipped is never called
                            // for the old player on this path.
                            newEquip.setStackInSlotIndex(i, stack);
                            if (!stack.m_41619_()) {
                                Item item = stack.m_41720_();
                                if (item instanceof IBondageItem bondageItem) {
                                    bondageItem.onEquipped(stack, newPlayer);
                                }
                            }
                        }
                        // Always logs 7, the loop bound, whether or not any slot held an item.
                        RenmeVioMod.LOGGER.debug(
                            "[CapabilityEventHandler] Preserved {} bondage slots on dimension change",
                            7
                        );
                    });
            });
        oldPlayer.invalidateCaps();
    }
}
