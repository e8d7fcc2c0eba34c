package com.renmevio.remake.events;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.conversation.ConversationManager;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.conversation.PacketEndConversation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server tick handler for conversation management.
 *
 * Responsibilities:
 * - Periodically check if conversation speaker entities still exist, are alive and nearby
 * - End conversations if the speaker entity is gone, dead or too far away
 * - Clean up stale conversation states
 */
@Mod.EventBusSubscriber(modid = "renmevio", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DialogueTickHandler {

    /**
     * All intervals are in server ticks, at 20 ticks per second.
     */
    private static final int CLEANUP_INTERVAL = 1200; // 1 minute
    private static final int CHECK_INTERVAL = 20; // 1 second - check if entities are still alive
    private static final double MAX_CONVERSATION_DISTANCE = 8.0; // Max distance before ending conversation

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both START and END phases, so this guard keeps the work to once
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;

        // Modulo on the server tick counter. For example, at tick 2400 both the check and the
        // cleanup run.
        long currentTick = event.getServer().getTickCount();

        // Check conversations periodically
        if (currentTick % CHECK_INTERVAL == 0) {
            checkActiveConversations(event.getServer());
        }

        // Cleanup stale states periodically
        if (currentTick % CLEANUP_INTERVAL == 0) {
            ConversationManager.cleanupStaleConversations();
        }
    }

    /**
     * Check all active conversations and end them if the speaker entity is gone, dead or too far.
     */
    private static void checkActiveConversations(MinecraftServer server) {
        // Collect players to end conversations for
        List<ServerPlayer> playersToEnd = new ArrayList<>();

        // Ending is deferred until after the scan, so conversation state is not changed while
        // players are still being checked.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ConversationManager.ConversationState state = ConversationManager.getConversationState(player);
            if (state == null) continue;

            // Check if the speaker entity still exists
            UUID speakerId = state.getSpeakerEntityId();
            boolean shouldEnd = false;
            // -1 marks "no entity id known". In that case no end packet is sent, only the
            // server-side end.
            int entityId = -1;

            // An unloaded or missing dimension gives a null level, which is handled the same as a
            // vanished speaker.
            ServerLevel speakerLevel = server.getLevel(state.getSpeakerDimension());
            Entity speakerEntity = speakerLevel != null ? speakerLevel.getEntity(speakerId) : null;

            if (speakerEntity == null) {
                shouldEnd = true;
                RenmeVioMod.LOGGER.debug("[DialogueTickHandler] Ending conversation: NPC no longer exists");
            } else if (!speakerEntity.isAlive()) {
                shouldEnd = true;
                entityId = speakerEntity.getId();
                RenmeVioMod.LOGGER.debug("[DialogueTickHandler] Ending conversation: NPC died");
            } else if (speakerEntity.distanceTo(player) > MAX_CONVERSATION_DISTANCE) {
                shouldEnd = true;
                entityId = speakerEntity.getId();
                RenmeVioMod.LOGGER.debug("[DialogueTickHandler] Ending conversation: Player too far ({})",
                    speakerEntity.distanceTo(player));
            }

            if (shouldEnd) {
                playersToEnd.add(player);
                if (entityId != -1) {
                    ModNetwork.sendToPlayer(new PacketEndConversation(entityId, true), player);
                }
            }
        }

        // End conversations for all collected players
        for (ServerPlayer player : playersToEnd) {
            ConversationManager.endConversation(player);
        }
    }
}
