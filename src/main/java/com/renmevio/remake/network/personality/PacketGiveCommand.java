/*
 * Passes a player's command, with an optional target block, to an NPC found by UUID. handleServer
 * checks the "action" rate limit and the 32-block range and turns the command name into an
 * NpcCommand with NpcCommand.fromString. It leaves every further rule to EntityDamsel.giveCommand.
 * A true result brings a COMMAND_ACCEPT dialogue line, an INFO message and a debug log; a false
 * result sends nothing from here.
 */
package com.renmevio.remake.network.personality;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.personality.NpcCommand;

import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet CS: Player gives a command to an NPC.
 *
 * <p>Further validation is left to {@link EntityDamsel#giveCommand}.</p>
 */
public class PacketGiveCommand {

    private static final double MAX_COMMAND_RANGE = 32.0;

    private final UUID entityUUID;
    private final String commandName;
    @Nullable
    private final BlockPos targetPos;

    public PacketGiveCommand(
        UUID entityUUID,
        NpcCommand command,
        @Nullable BlockPos targetPos
    ) {
        this.entityUUID = entityUUID;
        this.commandName = command.name();
        this.targetPos = targetPos;
    }

    private PacketGiveCommand(
        UUID entityUUID,
        String commandName,
        @Nullable BlockPos targetPos
    ) {
        this.entityUUID = entityUUID;
        this.commandName = commandName;
        this.targetPos = targetPos;
    }

    // ========== Encoding / Decoding ==========

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(entityUUID);
        buf.m_130070_(commandName);
        // The presence flag comes first and the position follows only when present, so a null
        // target costs a single false on the wire.
        buf.writeBoolean(targetPos != null);
        if (targetPos != null) {
            buf.m_130064_(targetPos);
        }
    }

    public static PacketGiveCommand decode(FriendlyByteBuf buf) {
        UUID entityUUID = buf.m_130259_();
        // The command name is read with a 32-character limit.
        String commandName = buf.m_130136_(32);
        BlockPos pos = null;
        // Mirrors encode: the position is read only after a true flag, and pos stays null
        // otherwise.
        if (buf.readBoolean()) {
            pos = buf.m_130135_();
        }
        return new PacketGiveCommand(entityUUID, commandName, pos);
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
        // Find the entity
        Entity entity = ((ServerLevel) sender.m_9236_()).m_8791_(
            entityUUID
        );
        // Unlike the cancel and cycle packets, no collar or ownership check happens here before
        // the command is handed to the NPC.
        if (entity instanceof EntityDamsel damsel) {
            // Verify distance from player (anti-cheat)
            double distance = sender.m_20270_(damsel);
            if (distance > MAX_COMMAND_RANGE) {
                SystemMessageManager.sendToPlayer(
                    sender,
                    SystemMessageManager.MessageCategory.ERROR,
                    "Target is too far away!"
                );
                return;
            }

            // Parse the command
            NpcCommand command = NpcCommand.fromString(commandName);
            // A NONE result is accepted only when the client literally sent "NONE". Any other name
            // that comes back as NONE is treated as unknown, logged and dropped.
            if (
                command == NpcCommand.NONE && !"NONE".equals(commandName)
            ) {
                RenmeVioMod.LOGGER.warn(
                    "[PacketGiveCommand] Unknown command: {}",
                    commandName
                );
                return;
            }

            // Give the command (the NPC performs its own checks)
            boolean success = damsel.giveCommand(
                sender,
                command,
                targetPos
            );

            String npcName = damsel.getDamselName();

            // When giveCommand returns false, the player gets no dialogue and no message from this
            // method.
            if (success) {
                EntityDialogueManager.talkTo(
                    damsel,
                    sender,
                    EntityDialogueManager.DialogueCategory.COMMAND_ACCEPT
                );
                SystemMessageManager.sendToPlayer(
                    sender,
                    SystemMessageManager.MessageCategory.INFO,
                    npcName +
                        " accepted command: " +
                        command.name()
                );
                RenmeVioMod.LOGGER.debug(
                    "[PacketGiveCommand] {} gave command {} to {}",
                    sender.m_7755_().getString(),
                    command.name(),
                    npcName
                );
            }
        } else {
            RenmeVioMod.LOGGER.warn(
                "[PacketGiveCommand] Entity {} not found or not a Damsel",
                entityUUID
            );
        }
    }
}
