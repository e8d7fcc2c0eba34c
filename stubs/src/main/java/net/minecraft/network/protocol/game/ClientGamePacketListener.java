// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientGamePacketListener).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

/**
 * Each handler has an empty default body, so a handler that is not overridden drops its packet;
 * Minecraft declares these handlers abstract.
 */
public interface ClientGamePacketListener extends PacketListener {
    /** handleSoundEvent */
    default void handleSoundEvent(ClientboundSoundPacket packet) {}

    /** handleContainerSetSlot */
    default void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {}

    /** handleAddEntity */
    default void handleAddEntity(ClientboundAddEntityPacket packet) {}

    /** handleAddPlayer */
    default void handleAddPlayer(ClientboundAddPlayerPacket packet) {}

    /** handleRemoveEntities */
    default void handleRemoveEntities(ClientboundRemoveEntitiesPacket packet) {}

    /** handleSetEntityData */
    default void handleSetEntityData(ClientboundSetEntityDataPacket packet) {}

    /** handleSetEquipment */
    default void handleSetEquipment(ClientboundSetEquipmentPacket packet) {}

    /** handleEntityLinkPacket */
    default void handleEntityLinkPacket(ClientboundSetEntityLinkPacket packet) {}

    /** handleTeleportEntity */
    default void handleTeleportEntity(ClientboundTeleportEntityPacket packet) {}
}
