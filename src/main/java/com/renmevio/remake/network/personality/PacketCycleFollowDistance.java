/*
 * Moves a collared NPC's follow distance one step around the cycle FAR, CLOSE, HEEL and back to
 * FAR, and can push fresh command-wand screen data to the player who asked. The request carries
 * the NPC's UUID and a refresh flag. handleServer applies the same rate-limit, range, collar and
 * ownership gates as the cancel packet, then reads the current distance from the NPC's
 * PersonalityState and stores the next one. With the flag set, sendRefreshedScreen rebuilds a
 * whole PacketOpenCommandWandScreen from that same state, so the screen shows the distance just
 * stored.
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
 * Packet CS: Cycle the NPC's follow distance (FAR -> CLOSE -> HEEL -> FAR).
 *
 * <p>If requested, sends back an updated PacketOpenCommandWandScreen to refresh the screen.</p>
 */
public class PacketCycleFollowDistance {

    private static final double MAX_COMMAND_RANGE = 32.0;

    private final UUID entityUUID;
    /**
     * When true, the server answers with a full screen packet after the change; the one-argument
     * constructor leaves it false, so those callers get no reply beyond the change itself.
     */
    private final boolean refreshScreen;

    public PacketCycleFollowDistance(UUID entityUUID) {
        this(entityUUID, false);
    }

    public PacketCycleFollowDistance(UUID entityUUID, boolean refreshScreen) {
        this.entityUUID = entityUUID;
        this.refreshScreen = refreshScreen;
    }

    // ========== Encoding / Decoding ==========

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(entityUUID);
        // The flag follows the UUID, and decode reads them in this same order; changing the order
        // on one side only would misread the packet.
        buf.writeBoolean(refreshScreen);
    }

    public static PacketCycleFollowDistance decode(FriendlyByteBuf buf) {
        return new PacketCycleFollowDistance(buf.m_130259_(), buf.readBoolean());
    }

    // ========== Handling ==========

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx
            .get()
            .enqueueWork(() -> {
                ServerPlayer sender = ctx.get().getSender();
                if (sender == null) return;

                handleServer(sender);
            });
        ctx.get().setPacketHandled(true);
    }

    private void handleServer(ServerPlayer sender) {
        if (!PacketRateLimiter.allowPacket(sender, "action")) return;
        // Lookup is by UUID in the sender's level; a missing entity, or one that is not an
        // EntityDamsel, is logged and ignored.
        Entity entity = ((ServerLevel) sender.m_9236_()).m_8791_(
            entityUUID
        );
        if (entity instanceof EntityDamsel damsel) {
            // Verify distance
            double distance = sender.m_20270_(damsel);
            if (distance > MAX_COMMAND_RANGE) {
                SystemMessageManager.sendToPlayer(
                    sender,
                    SystemMessageManager.MessageCategory.ERROR,
                    "Target is too far away!"
                );
                return;
            }

            // Verify the NPC has a collar owned by the sender
            if (!damsel.hasCollar()) {
                SystemMessageManager.sendToPlayer(
                    sender,
                    SystemMessageManager.MessageCategory.ERROR,
                    damsel.getDamselName() + " is not wearing a collar!"
                );
                return;
            }

            ItemStack collar = damsel.getCurrentCollar();
            if (
                !(collar.m_41720_() instanceof ItemCollar collarItem)
            ) {
                return;
            }

            if (!collarItem.getOwners(collar).contains(sender.m_20148_())) {
                SystemMessageManager.sendToPlayer(
                    sender,
                    SystemMessageManager.MessageCategory.ERROR,
                    "You don't own " + damsel.getDamselName() + "'s collar!"
                );
                return;
            }

            PersonalityState state = damsel.getPersonalityState();
            // Without personality state there is nothing to cycle, so the request ends silently
            // even after passing every ownership check.
            if (state == null) return;

            // Cycle follow distance: FAR -> CLOSE -> HEEL -> FAR
            NpcCommand.FollowDistance current = state.getFollowDistance();
            // The switch expression has no default, so it must name every FollowDistance constant,
            // and a new constant needs its own next step here. Example: a stored CLOSE becomes
            // HEEL, and a second request turns HEEL into FAR.
            NpcCommand.FollowDistance next =
                switch (current) {
                    case FAR -> NpcCommand.FollowDistance.CLOSE;
                    case CLOSE -> NpcCommand.FollowDistance.HEEL;
                    case HEEL -> NpcCommand.FollowDistance.FAR;
                };

            state.setFollowDistance(next);

            RenmeVioMod.LOGGER.debug(
                "[PacketCycleFollowDistance] {} changed {} follow distance to {}",
                sender.m_7755_().getString(),
                damsel.getDamselName(),
                next.name()
            );

            // Refresh the screen with updated data if requested
            if (refreshScreen) {
                // The screen is built only after setFollowDistance, so it reads the new value
                // rather than the old one.
                sendRefreshedScreen(sender, damsel, state);
            }
        } else {
            RenmeVioMod.LOGGER.warn(
                "[PacketCycleFollowDistance] Entity {} not found or not a Damsel",
                entityUUID
            );
        }
    }

    /**
     * Send a refreshed PacketOpenCommandWandScreen with updated follow distance.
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

        // Defaults for an NPC without an active job: an empty level name, 0 experience and a
        // maximum of 10.
        String activeJobLevelName = "";
        int activeJobXp = 0;
        int activeJobXpMax = 10;
        // For an active job, the level comes from the job experience record, and the maximum
        // becomes that level's maxExp in place of the default 10.
        if (activeCmd.isActiveJob()) {
            JobExperience.JobLevel level = jobExp.getJobLevel(activeCmd);
            activeJobLevelName = level.name();
            activeJobXp = jobExp.getExperience(activeCmd);
            activeJobXpMax = level.maxExp;
        }

        ModNetwork.sendToPlayer(new PacketOpenCommandWandScreen(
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
                "", "",
                activeJobLevelName,
                activeJobXp,
                activeJobXpMax
            ), sender);
    }
}
