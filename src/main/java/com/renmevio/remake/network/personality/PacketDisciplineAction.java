/*
 * Applies a spoken discipline (praise, scold, threaten or another verbal type) from a player to an
 * NPC identified by its numeric entity id. handleServer checks the "action" rate limit, finds the
 * entity in the sender's level and enforces the 32-block range. It then parses the type name and
 * rejects unknown or non-verbal types. An accepted type is first recorded on the NPC's personality
 * state with the current game time, then answered with a dialogue line from the matching response
 * category and an INFO message naming the action.
 */
package com.renmevio.remake.network.personality;

import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.dialogue.EntityDialogueManager;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.personality.DisciplineType;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet CS: Apply a discipline action to an NPC.
 *
 * <p>Verbal disciplines trigger a dialogue response from the NPC.
 * Non-verbal disciplines are rejected when sent through this packet.</p>
 */
public class PacketDisciplineAction {

    private static final double MAX_RANGE = 32.0;

    private final int entityId;
    /**
     * Held as a string rather than the enum so decode never has to resolve it; parsing happens in
     * handleServer, where an unknown name can be logged.
     */
    private final String disciplineTypeName;

    public PacketDisciplineAction(int entityId, DisciplineType type) {
        this.entityId = entityId;
        this.disciplineTypeName = type.name();
    }

    /**
     * Private, and used by decode to keep the raw name exactly as it was received.
     */
    private PacketDisciplineAction(int entityId, String disciplineTypeName) {
        this.entityId = entityId;
        this.disciplineTypeName = disciplineTypeName;
    }

    // ========== Encoding / Decoding ==========

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        // Writing and reading use the same 32-character cap, so every DisciplineType name must fit
        // within it.
        buf.m_130072_(disciplineTypeName, 32);
    }

    public static PacketDisciplineAction decode(FriendlyByteBuf buf) {
        return new PacketDisciplineAction(buf.readInt(), buf.m_130136_(32));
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
        // The NPC is found by its numeric entity id, unlike the UUID lookups in the other command
        // packets.
        Entity entity = sender.m_9236_().m_6815_(entityId);
        if (entity instanceof EntityDamsel damsel) {
            // Verify distance
            double distance = sender.m_20270_(damsel);
            if (distance > MAX_RANGE) {
                SystemMessageManager.sendToPlayer(
                    sender,
                    SystemMessageManager.MessageCategory.ERROR,
                    "Target is too far away!"
                );
                return;
            }

            // Parse discipline type
            DisciplineType type;
            // valueOf matches constant names exactly and throws for any other string; that case is
            // logged, and the request is dropped.
            try {
                type = DisciplineType.valueOf(disciplineTypeName);
            } catch (IllegalArgumentException e) {
                RenmeVioMod.LOGGER.warn(
                    "[PacketDisciplineAction] Unknown discipline type: {}",
                    disciplineTypeName
                );
                return;
            }

            // Only verbal disciplines are handled through this packet
            if (!type.isVerbal()) {
                RenmeVioMod.LOGGER.warn(
                    "[PacketDisciplineAction] Non-verbal discipline {} attempted via packet",
                    type.name()
                );
                return;
            }

            // Map discipline to dialogue category
            EntityDialogueManager.DialogueCategory category = switch (type) {
                case PRAISE -> EntityDialogueManager.DialogueCategory.PRAISE_RESPONSE;
                case SCOLD -> EntityDialogueManager.DialogueCategory.SCOLD_RESPONSE;
                case THREATEN -> EntityDialogueManager.DialogueCategory.THREATEN_RESPONSE;
                default -> EntityDialogueManager.DialogueCategory.SCOLD_RESPONSE;
            };

            // The discipline is stored before the dialogue is triggered, stamped with the level's
            // game time.
            damsel.getPersonalityState().applyDiscipline(type, sender.m_9236_().m_46467_());
            // Trigger dialogue with appropriate response
            EntityDialogueManager.talkTo(damsel, sender, category);

            String npcName = damsel.getDamselName();
            String actionDesc = switch (type) {
                case PRAISE -> "praised";
                case SCOLD -> "scolded";
                case THREATEN -> "threatened";
                default -> "disciplined";
            };

            SystemMessageManager.sendToPlayer(
                sender,
                SystemMessageManager.MessageCategory.INFO,
                "You " + actionDesc + " " + npcName + "."
            );

            RenmeVioMod.LOGGER.debug(
                "[PacketDisciplineAction] {} {} {}",
                sender.m_7755_().getString(),
                actionDesc,
                npcName
            );
        } else {
            RenmeVioMod.LOGGER.warn(
                "[PacketDisciplineAction] Entity {} not found or not a Damsel",
                entityId
            );
        }
    }
}
