/*
 * Lets a client pick a work job for an NPC and, if the NPC obeys, puts the sender's held command
 * wand into zone-selection mode for that job. The job travels as its enum name and is turned back
 * into an NpcCommand on the server. handleServer checks, in order: the "action" rate limit, the
 * NPC lookup, range, that the job is a work command, and whether the NPC obeys. Only after those
 * does it look for a wand in either hand. Whether the NPC obeys is decided by
 * PersonalityState.willObeyCommand rather than by a collar check in this class.
 */
package com.renmevio.remake.network.personality;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.items.ItemCommandWand;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.personality.NpcCommand;
import com.renmevio.remake.personality.PersonalityState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * PACKET: Client -> Server - Sent when player selects a job command.
 *
 * Dedicated packet for selecting work jobs.
 */
public class PacketSelectJobCommand {

    private final UUID entityUUID;
    private final String jobName;

    /**
     * Job commands are refused beyond this distance, which is much wider than the 6.0 allowed for
     * opening an inventory.
     */
    private static final double MAX_COMMAND_RANGE = 32.0;

    /**
     * Stores only the enum's name, so packets built through this constructor always carry the name
     * of a real command.
     */
    public PacketSelectJobCommand(UUID entityUUID, NpcCommand job) {
        this.entityUUID = entityUUID;
        this.jobName = job.name();
    }

    /**
     * Used by decode, where the name is whatever text arrived over the wire.
     */
    private PacketSelectJobCommand(UUID entityUUID, String jobName) {
        this.entityUUID = entityUUID;
        this.jobName = jobName;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(entityUUID);
        // decode reads this back with a cap of 32, so every job name sent must fit within it.
        buf.m_130070_(jobName);
    }

    public static PacketSelectJobCommand decode(FriendlyByteBuf buf) {
        UUID entityUUID = buf.m_130259_();
        String jobName = buf.m_130136_(32);
        return new PacketSelectJobCommand(entityUUID, jobName);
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
        // Shares the "action" limit bucket with the auto-rest toggle, separate from the "ui"
        // bucket used for inventories.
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

            NpcCommand job = NpcCommand.fromString(jobName);

            // Validate it's a work command
            if (!job.isWorkCommand()) {
                RenmeVioMod.LOGGER.warn(
                    "[PacketSelectJobCommand] {} is not a work command",
                    jobName
                );
                return;
            }

            PersonalityState state = damsel.getPersonalityState();
            // An NPC without personality state ignores the job without any message.
            if (state == null) return;

            String npcName = damsel.getDamselName();

            // Check if NPC obeys
            boolean willObey = state.willObeyCommand(sender, job);

            // A refusal ends here, with no message sent from this method.
            if (willObey) {
                // Find the command wand
                ItemStack mainHand = sender.m_21120_(
                    InteractionHand.MAIN_HAND
                );
                ItemStack offHand = sender.m_21120_(
                    InteractionHand.OFF_HAND
                );

                ItemStack wand = null;
                // The main hand is checked first, so if both hands hold a wand, only the main-hand
                // one enters selection mode.
                if (mainHand.m_41720_() == ModItems.COMMAND_WAND.get()) {
                    wand = mainHand;
                } else if (offHand.m_41720_() == ModItems.COMMAND_WAND.get()) {
                    wand = offHand;
                }

                // If the NPC obeys but the sender holds no wand, nothing changes and no message is
                // sent.
                if (wand != null) {
                    // Enter selection mode
                    ItemCommandWand.enterSelectionMode(wand, damsel.m_20148_(), job);

                    // Send dialogue
                    EntityDialogueManager.talkTo(
                        damsel,
                        sender,
                        EntityDialogueManager.DialogueCategory.COMMAND_ACCEPT
                    );

                    // Notify player
                    SystemMessageManager.sendToPlayer(
                        sender,
                        SystemMessageManager.MessageCategory.INFO,
                        npcName +
                            " is ready to " +
                            job.name() +
                            ". Click a chest to set work zone!"
                    );

                    RenmeVioMod.LOGGER.debug(
                        "[PacketSelectJobCommand] {} accepted job {} - wand in selection mode",
                        npcName,
                        job.name()
                    );
                }
            }
            // Returning here leaves the warning below only for entities that are missing or of
            // another type.
            return;
        }

        RenmeVioMod.LOGGER.warn(
            "[PacketSelectJobCommand] Entity {} not found or not a Damsel",
            entityUUID
        );
    }
}
