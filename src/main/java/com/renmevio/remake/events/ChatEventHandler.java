package com.renmevio.remake.events;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.GagTalkManager;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ItemGag;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.SocialData;
import com.renmevio.remake.util.GagMaterial;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.ModGameRules;
import com.renmevio.remake.util.RenmeVioUtils;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Handler for player chat events.
 *
 * - Keeps an ungagged player's chat within their talk area
 * - Modifies chat messages for gagged players (muffled speech)
 * - Suppresses global chat if GagTalk proximity is enabled
 * - Blocks commands that could breach gag restrictions
 */
@Mod.EventBusSubscriber(modid = "renmevio")
public class ChatEventHandler {

    /**
     * Commands that are blocked while gagged.
     * These commands allow private/direct communication that gags should prevent.
     */
    private static final String[] BLOCKED_COMMANDS = {
        "msg", "tell", "w", "whisper",  // Private messaging
        "r", "reply",                    // Reply to private messages
        "me"                             // Emote (could be considered speech)
    };

    /**
     * Handle chat messages from any player.
     * <p>
     * If the player is gagged, the message is muffled and optionally proximity-based.
     */
    @SubscribeEvent
    public static void onPlayerChat(ServerChatEvent event) {
        // An ungagged sender's line keeps to their talk area (/renmevio talkarea); at 0 (global
        // chat) vanilla chat proceeds untouched.
        ServerPlayer player = event.getPlayer();
        I_Kidnapped state = KidnappedHelper.getKidnappedState(player);

        // 1. SUBJECT FILTER: Only process if player is gagged
        if (state == null || !state.isGagged()) {
            int talkArea = SocialData.get(player.serverLevel()).getTalkArea(player.getUUID());
            if (talkArea > 0) {
                event.setCanceled(true);
                Component line = Component.literal("<").append(player.getDisplayName()).append("> ")
                    .append(event.getMessage());
                RenmeVioUtils.getPlayersAround(player.level(), player.blockPosition(), talkArea)
                    .forEach(p -> p.sendSystemMessage(line));
            }
            return;
        }

        // Get the gag item to determine the material-based muffling
        ItemStack gagStack = BondageInventoryHelper.getItemStackFromSlot(player, BondageItemType.GAG);
        // A gagged state with an empty slot or a non-ItemGag item leaves the message unmuffled,
        // because the talk range and muffling both come from the gag.
        if (gagStack.isEmpty() || !(gagStack.getItem() instanceof ItemGag gagItem)) return;

        String originalMessage = event.getRawText();
        GagMaterial material = gagItem.getGagMaterial();

        // 2. DATA ANALYSIS: Process message content using GagTalkManager
        Component muffledMessage = GagTalkManager.processGagMessage(state, gagStack, originalMessage);

        // Check if proximity-based gag talk is enabled for the world
        boolean useProximity = player.level().getGameRules().getBoolean(ModGameRules.GAG_TALK_PROXIMITY);

        // The game rule is read per message, so toggling it takes effect on the next chat line.
        if (useProximity) {
            // 3. PROXIMITY BRANCHING
            // Cancel for EVERYONE to simulate local-chat filtering
            event.setCanceled(true);

            // Format message as standard Minecraft chat: <PlayerName> [Message]
            Component finalChat = Component.literal("<")
                .append(player.getDisplayName())
                .append("> ")
                .append(muffledMessage);

            // Each gag material sets how far muffled speech carries.
            double range = material.getTalkRange();
            List<ServerPlayer> nearbyPlayers = RenmeVioUtils.getPlayersAround(player.level(), player.blockPosition(), range);
            int listeners = 0;

            // The sender can appear in this list and then receives their own line, but is not
            // counted as a listener.
            for (ServerPlayer other : nearbyPlayers) {
                // Check for earplugs - players with earplugs cannot hear any messages
                I_Kidnapped receiverState = KidnappedHelper.getKidnappedState(other);
                if (receiverState != null && receiverState.hasEarplugs()) {
                    continue; // Skip players with earplugs
                }

                // The event is cancelled, so this direct send is the only way anyone sees the
                // line.
                other.sendSystemMessage(finalChat);
                if (other != player) {
                    listeners++;
                }
            }

            // The hint counts other players only, so talking alone or only near earplugged players
            // triggers it. The true flag shows it above the hotbar rather than in chat.
            if (listeners == 0) {
                player.displayClientMessage(Component.translatable("chat.renmevio.gag.no_one_heard")
                        .withStyle(ChatFormatting.ITALIC, ChatFormatting.GRAY), true);
            }
        } else {
            // 4. GLOBAL BRANCHING
            // Apply the processed message to the event so everyone gets the muffled version
            event.setMessage(muffledMessage);
        }

        RenmeVioMod.LOGGER.debug("[Chat] {} muffled message processed (Proximity: {})",
            player.getName().getString(), useProximity);
    }

    /**
     * Handle commands from any source.
     * <p>
     * If a gagged player tries to use certain commands (like /msg), block them.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onCommand(CommandEvent event) {
        // Only process player-executed commands
        if (!(event.getParseResults().getContext().getSource().getEntity() instanceof ServerPlayer player)) {
            // Console, command blocks and non-player entities are never restricted.
            return;
        }

        I_Kidnapped state = KidnappedHelper.getKidnappedState(player);

        // Only block if gagged
        if (state == null || !state.isGagged()) return;

        // Get the command input
        String commandInput = event.getParseResults().getReader().getString();
        // An empty input has no command name to compare.
        if (commandInput.isEmpty()) return;

        // Remove leading slash if present
        String commandName = commandInput.startsWith("/") ? commandInput.substring(1) : commandInput;

        // Get just the command name (before any arguments)
        commandName = commandName.split(" ")[0].toLowerCase();

        // Check if this is a blocked command
        for (String blockedCmd : BLOCKED_COMMANDS) {
            // Only the first space-separated token is compared, lowercased and exact. For example,
            // "/MSG Bob hi" gives "msg".
            if (commandName.equals(blockedCmd)) {
                // Running at HIGHEST priority lets the cancel happen before other listeners see
                // the command.
                event.setCanceled(true);
                SystemMessageManager.sendToPlayer(player,
                    SystemMessageManager.MessageCategory.ERROR,
                    "Mmmph! You can't use that command while gagged!");
                RenmeVioMod.LOGGER.debug("[Chat] Blocked command '{}' from gagged player {}",
                    commandName, player.getName().getString());
                // One match is enough, so stop scanning the list.
                return;
            }
        }
    }
}
