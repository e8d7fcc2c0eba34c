package com.renmevio.remake.events;

import com.mojang.logging.LogUtils;
import com.renmevio.remake.cells.CellSelectionManager;
import com.renmevio.remake.commands.SocialCommand;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.EntityKidnapperMerchant;
import com.renmevio.remake.minigame.MiniGameSessionManager;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.v2.blocks.PetCageManager;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * PlayerDisconnectHandler - Clean up resources when players disconnect.
 *
 * <p>Handles:</p>
 * <ul>
 *   <li>Rate limiting cooldowns</li>
 *   <li>Shout cooldowns (SocialCommand)</li>
 *   <li>Laborer session data</li>
 *   <li>Forced seating</li>
 *   <li>Trading sessions</li>
 *   <li>Mini-game sessions</li>
 *   <li>Robbed immunity entries of Kidnappers</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "renmevio", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PlayerDisconnectHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Called when a player logs out - clean up all server-side resources for that
     * player.
     */
    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The UUID is read once and passed to every per-player store below.
        UUID playerId = event.getEntity().m_20148_();

        // Clean up rate limiting cooldowns
        PacketRateLimiter.cleanup(playerId);

        // Clean up shout cooldowns
        SocialCommand.cleanupPlayer(playerId);

        // Clean up labor tool protection data
        LaborToolProtectionHandler.cleanupPlayer(playerId);

        // Clean up forced seating data
        ForcedSeatingHandler.clearPlayer(playerId);

        // PetPlayRestrictionHandler caches last message time
        PetPlayRestrictionHandler.clearPlayer(playerId);

        // Clean up mini-game sessions
        MiniGameSessionManager.getInstance().cleanupPlayer(playerId);

        // Clean up pet cage tracking
        PetCageManager.onPlayerDisconnect(playerId);

        // Clean up pending cell selection
        CellSelectionManager.cleanup(playerId);

        // Remove labor tools on disconnect
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // Only ServerPlayer instances lose labor tools. Other cleanups run for any player
            // type.
            removeLaborTools(serverPlayer);
        }

        // Clean up Kidnapper robbed immunity and Merchant trading session
        if (event.getEntity().m_9236_() instanceof ServerLevel serverLevel) {
            // Clean up Merchant trading session
            UUID merchantUUID = EntityKidnapperMerchant.getMerchantForPlayer(playerId);
            // A null result means no trade session is recorded. The lookup uses only the player's
            // own level, and a missing or non-merchant entity skips the cleanup.
            if (merchantUUID != null) {
                net.minecraft.world.entity.Entity merchantEntity = serverLevel.m_8791_(merchantUUID);
                if (merchantEntity instanceof EntityKidnapperMerchant merchant) {
                    merchant.cleanupTradingPlayer(playerId);
                }
            }
            // Every entity in the player's level is visited on each logout. Only kidnappers act.
            for (net.minecraft.world.entity.Entity entity : serverLevel.m_8583_()) {
                if (entity instanceof EntityKidnapper kidnapper) {
                    kidnapper.clearRobbedImmunity(playerId);
                }
            }
        }

        LOGGER.debug("Cleaned up server resources for player: {} ({})",
                event.getEntity().m_7755_().getString(), playerId);
    }

    /**
     * Remove all labor tools (items with LaborTool=true NBT) from a player's
     * inventory when they disconnect.
     */
    private static void removeLaborTools(ServerPlayer player) {
        Inventory inventory = player.m_150109_();
        int removedCount = 0;

        // Slots are walked by index and a match is replaced with the empty stack. The count is
        // used only for the log line.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            // Stacks with no tag are skipped before the tag is read.
            if (!stack.m_41619_() && stack.m_41782_()) {
                CompoundTag tag = stack.m_41783_();
                // Only a boolean LaborTool entry reading true removes the stack. A missing key
                // reads as false.
                if (tag != null && tag.m_128471_("LaborTool")) {
                    inventory.m_6836_(i, ItemStack.f_41583_);
                    removedCount++;
                }
            }
        }

        if (removedCount > 0) {
            LOGGER.info("[PlayerDisconnectHandler] Removed {} labor tools from {} on disconnect",
                    removedCount, player.m_7755_().getString());
        }
    }
}
