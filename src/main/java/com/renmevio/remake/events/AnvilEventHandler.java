package com.renmevio.remake.events;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.ItemPadlock;
import com.renmevio.remake.items.base.ILockable;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event handler for anvil interactions with lockable items.
 *
 * <p>Allows attaching padlocks to lockable items via anvil.</p>
 */
@Mod.EventBusSubscriber(modid = "renmevio")
public class AnvilEventHandler {

    /**
     * Allow attaching padlocks to lockable items via anvil.
     *
     * <p>Note: This event sets the anvil output preview.</p>
     */
    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        // Every early return leaves the output unset, so the anvil falls back to its normal
        // behaviour for these inputs.
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();

        // Both slots must have items
        if (left.m_41619_() || right.m_41619_()) {
            return;
        }

        // Check if right is a padlock
        if (!(right.m_41720_() instanceof ItemPadlock)) {
            return;
        }

        // Check if left is lockable
        if (left.m_41720_() instanceof ILockable lockable) {
            // Check if item can have padlock
            if (!lockable.canAttachPadlock()) {
                return;
            }

            // Check if already locked
            if (lockable.isLockable(left)) {
                return;
            }

            // Create result
            ItemStack result = left.m_41777_();
            lockable.setLockable(result, true);
            event.setOutput(result);
            // One level of experience is charged, and only one padlock is taken from the right
            // stack, even if it holds several.
            event.setCost(1);
            event.setMaterialCost(1);

            RenmeVioMod.LOGGER.debug(
                "[AnvilEventHandler] Padlock attachment preview: {} + Padlock",
                left.m_41611_().getString()
            );
        }
    }
}
