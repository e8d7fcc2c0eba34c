package com.renmevio.remake.events;

import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.entities.EntitySlaveTrader;
import com.renmevio.remake.items.base.ItemBind;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Prevents players from restraining camp NPCs (traders and maids).
 *
 * Camp NPCs are protected - attempting to restrain them alerts the camp
 * and makes all camp members hostile to the player.
 *
 * This handler intercepts PlayerInteractEvent.EntityInteract while the
 * player holds an ItemBind.
 */
@Mod.EventBusSubscriber(modid = "renmevio")
public class CampNpcProtectionHandler {

    /**
     * HIGHEST priority makes the cancel below land before lower-priority listeners for the same
     * interaction see the bind attempt.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerInteractEntity(
        PlayerInteractEvent.EntityInteract event
    ) {
        Player player = event.getEntity();
        Entity target = event.getTarget();

        // Server-side only
        if (player.m_9236_().f_46443_) return;

        // Only handle for ServerLevel
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;

        // Check if holding ItemBind
        ItemStack heldItem = player.m_21120_(event.getHand());
        if (!(heldItem.m_41720_() instanceof ItemBind)) return;

        // Check if target is a camp NPC
        UUID campId = null;
        // This flag only selects the log word and chat line; it has no effect on the alert.
        boolean isTrader = false;

        // Tied-up traders and tied-up or freed maids pass through unchanged, so binding is blocked
        // only while the NPC is free and still serving its camp.
        if (target instanceof EntitySlaveTrader trader) {
            // Don't intercept if this trader is already tied up (e.g., for escort)
            if (trader.isRenmeVio()) return;
            campId = trader.getCampUUID();
            isTrader = true;
        } else if (target instanceof EntityMaid maid) {
            // Don't intercept if this maid is already tied up or freed
            if (maid.isRenmeVio() || maid.isFreed()) return;
            campId = maid.getCampUUID();
            isTrader = false;
        } else {
            // Not a camp NPC - let normal handling continue
            return;
        }

        // No camp = no protection (shouldn't happen, but safe fallback)
        if (campId == null) return;

        // Cancel the bind attempt
        event.setCanceled(true);

        // Alert camp - make all members hostile to player
        CampOwnership ownership = CampOwnership.get(serverLevel);
        // Alerts the whole camp identified by the NPC's camp UUID, not just the clicked NPC. This
        // runs on every blocked click, so repeated attempts alert again each time.
        ownership.alertCampToDefend(campId, player, serverLevel);

        // Log the attempt
        RenmeVioMod.LOGGER.warn(
            "[CampNpcProtection] {} attempted to restrain {} - camp alerted!",
            player.m_7755_().getString(),
            isTrader ? "trader" : "maid"
        );

        // Notify player
        player.m_213846_(
            Component.m_237113_(
                isTrader
                    ? "The camp defends their leader! You are now under attack!"
                    : "The camp defends their servant! You are now under attack!"
            )
                .m_130944_(new ChatFormatting[]{ChatFormatting.RED, ChatFormatting.BOLD})
        );
    }
}
