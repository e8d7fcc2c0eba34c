/*
 * Flips an NPC's auto-rest setting on the server at a client's request, and can send fresh screen
 * data back. handleServer rate-limits, finds the NPC, and checks range and that the sender's UUID
 * is among the collar's owners. It then toggles the flag on the PersonalityState and reports the
 * new value in chat. When refreshScreen is set, sendRefreshedScreen rebuilds a
 * PacketOpenCommandWandScreen from the current state and sends it to the sender, so the client
 * screen is opened again with the new value. Range, missing-collar and non-owner failures are
 * reported in chat; a missing state or a non-ItemCollar collar stops without a message.
 */
package com.renmevio.remake.network.personality;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.personality.JobExperience;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.NpcNeeds;
import com.renmevio.remake.personality.PersonalityState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * PACKET: Client -> Server - Toggles auto work/rest mode for an NPC.
 */
public class PacketToggleAutoRest {

    private final UUID entityUUID;
    /**
     * Decided by the client and sent over the wire; the one-argument constructor sets it to false,
     * so no screen packet comes back.
     */
    private final boolean refreshScreen;

    private static final double MAX_COMMAND_RANGE = 32.0;

    public PacketToggleAutoRest(UUID entityUUID) {
        this(entityUUID, false);
    }

    public PacketToggleAutoRest(UUID entityUUID, boolean refreshScreen) {
        this.entityUUID = entityUUID;
        this.refreshScreen = refreshScreen;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(entityUUID);
        // decode reads the UUID and then the boolean, matching this order.
        buf.writeBoolean(refreshScreen);
    }

    public static PacketToggleAutoRest decode(FriendlyByteBuf buf) {
        return new PacketToggleAutoRest(buf.m_130259_(), buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            handleServer(sender);
        });
        ctx.get().setPacketHandled(true);
    }

    private void handleServer(ServerPlayer sender) {
        if (!PacketRateLimiter.allowPacket(sender, "action")) return;

        Entity entity = ((ServerLevel) sender.m_9236_()).m_8791_(entityUUID);

        if (entity instanceof EntityDamsel damsel) {
            // Range check
            double distance = sender.m_20270_(damsel);
            if (distance > MAX_COMMAND_RANGE) {
                SystemMessageManager.sendToPlayer(
                    sender,
                    SystemMessageManager.MessageCategory.ERROR,
                    "Target is too far away!"
                );
                return;
            }

            // Ownership check
            if (!damsel.hasCollar()) {
                SystemMessageManager.sendToPlayer(
                    sender,
                    SystemMessageManager.MessageCategory.ERROR,
                    damsel.getDamselName() + " is not wearing a collar!"
                );
                return;
            }
            ItemStack collar = damsel.getCurrentCollar();
            // A collar whose item is not an ItemCollar ends the request with no message.
            if (!(collar.m_41720_() instanceof ItemCollar collarItem)) return;
            // Ownership here is a membership test of the sender's UUID against getOwners, whereas
            // the inventory request calls isOwner.
            if (!collarItem.getOwners(collar).contains(sender.m_20148_())) {
                SystemMessageManager.sendToPlayer(
                    sender,
                    SystemMessageManager.MessageCategory.ERROR,
                    "You don't own " + damsel.getDamselName() + "'s collar!"
                );
                return;
            }

            PersonalityState state = damsel.getPersonalityState();
            if (state == null) return;

            // toggleAutoRest returns the value after the flip, which both the log line and the
            // chat message use.
            boolean newState = state.toggleAutoRest();

            RenmeVioMod.LOGGER.debug(
                "[PacketToggleAutoRest] {} toggled {} auto-rest to {}",
                sender.m_7755_().getString(),
                damsel.getDamselName(),
                newState ? "ON" : "OFF"
            );

            // Send feedback (chat message)
            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.INFO,
                "Auto-Rest: " + (newState ? "ON" : "OFF")
            );

            // Refresh screen if requested
            if (refreshScreen) {
                // Sent after the toggle, so the screen data already holds the new auto-rest value.
                sendRefreshedScreen(sender, damsel, state);
            }
            return;
        }

        RenmeVioMod.LOGGER.warn(
            "[PacketToggleAutoRest] Entity {} not found or not a Damsel",
            entityUUID
        );
    }

    /**
     * Send refreshed screen data so the open screen shows the new state.
     */
    private void sendRefreshedScreen(
        ServerPlayer sender,
        EntityDamsel damsel,
        PersonalityState state
    ) {
        NpcNeeds needs = state.getNeeds();
        String homeType = state.getHomeType().name();

        JobExperience jobExp = state.getJobExperience();
        NpcCommand activeCmd = state.getActiveCommand();
        // These defaults match the shorter PacketOpenCommandWandScreen constructors: no level name
        // and 0 of 10 XP when the active command is not a job.
        String activeJobLevelName = "";
        int activeJobXp = 0;
        int activeJobXpMax = 10;
        // For an active job, the level name, current XP and the level's maxExp replace the
        // defaults. For example, 4 XP at a level whose maxExp is 20 sends 4 and 20.
        if (activeCmd.isActiveJob()) {
            JobExperience.JobLevel level =
                jobExp.getJobLevel(activeCmd);
            activeJobLevelName = level.name();
            activeJobXp = jobExp.getExperience(activeCmd);
            activeJobXpMax = level.maxExp;
        }

        // Cell name and cell quality are sent as empty strings here.
        PacketOpenCommandWandScreen packet =
            new PacketOpenCommandWandScreen(
                damsel.m_20148_(),
                damsel.getDamselName(),
                state.getPersonality().name(),
                activeCmd.name(),
                needs.getHunger(),
                needs.getRest(),
                state.getMood(),
                state.getFollowDistance().name(),
                homeType,
                state.isAutoRestEnabled(),
                "",
                "",
                activeJobLevelName,
                activeJobXp,
                activeJobXpMax
            );
        // Sent only to the player who toggled the setting.
        ModNetwork.sendToPlayer(packet, sender);
    }
}
