// Stand-in for Minecraft 1.20.1 (net.minecraft.client.multiplayer.ClientPacketListener): the client end of the
// connection; handles the vanilla packets the stand-in sends.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundAddPlayerPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }

    /** A packet the server sent on the local player's connection. */
    @SuppressWarnings("unchecked")
    public void receive(Packet<?> packet) { ((Packet<ClientGamePacketListener>) packet).m_5797_(this); }

    @Override
    public void handleSoundEvent(ClientboundSoundPacket p) {
        minecraft.f_91073_.m_6263_(minecraft.f_91074_, p.x(), p.y(), p.z(), p.sound(), p.source(), p.volume(), p.pitch());
    }

    @Override
    public void handleContainerSetSlot(net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket p) {
        net.minecraft.world.entity.player.Player player = minecraft.f_91074_;
        // A container id of -2 is ignored here, unlike vanilla, which writes the item straight
        // into that inventory slot.
        if (p.containerId() == -1) player.f_36096_.m_142503_(p.item());
        else if (p.containerId() == 0) player.f_36095_.m_38853_(p.slot()).m_5852_(p.item());
        else if (p.containerId() == player.f_36096_.f_38840_) player.f_36096_.m_38853_(p.slot()).m_5852_(p.item());
    }

    /** The client's own copy of a new entity, made from its type on the client level, with its id and UUID. */
    @Override
    public void handleAddEntity(ClientboundAddEntityPacket p) {
        Entity copy = p.type().m_20615_(minecraft.f_91073_);
        if (copy != null) add(copy, p.id(), p.uuid(), p.x(), p.y(), p.z(), p.yRot(), p.xRot());
    }

    /** The client's copy of another player: a RemotePlayer. */
    @Override
    public void handleAddPlayer(ClientboundAddPlayerPacket p) {
        // Built from the packet's UUID and name alone, unlike vanilla, which skips a player
        // missing from its player info list.
        add(new RemotePlayer(minecraft.f_91073_, p.uuid(), p.name()), p.id(), p.uuid(), p.x(), p.y(), p.z(), p.yRot(), p.xRot());
    }

    /** putNonPlayerEntity / addPlayer: an older entity of the same id goes first. */
    private void add(Entity copy, int id, java.util.UUID uuid, double x, double y, double z, float yRot, float xRot) {
        copy.m_20234_(id);
        copy.m_20084_(uuid);
        copy.m_7678_(x, y, z, yRot, xRot);
        remove(id);
        minecraft.f_91073_.m_7967_(copy);
    }

    @Override
    public void handleRemoveEntities(ClientboundRemoveEntitiesPacket p) {
        for (int id : p.ids()) remove(id);
    }

    private void remove(int id) {
        Entity e = minecraft.f_91073_.m_6815_(id);
        if (e == null) return;
        e.m_142467_(Entity.RemovalReason.DISCARDED);
        minecraft.f_91073_.removeEntityFromLevel(e);
    }

    @Override
    public void handleSetEntityData(ClientboundSetEntityDataPacket p) {
        Entity e = minecraft.f_91073_.m_6815_(p.id());
        if (e != null) e.m_20088_().m_135356_(p.packedItems());
    }

    @Override
    public void handleSetEquipment(ClientboundSetEquipmentPacket p) {
        if (minecraft.f_91073_.m_6815_(p.entity()) instanceof LivingEntity living) p.slots().forEach(living::m_8061_);
    }

    /** A copy's leash, to the holder's copy (or none). */
    @Override
    public void handleEntityLinkPacket(net.minecraft.network.protocol.game.ClientboundSetEntityLinkPacket p) {
        if (!(minecraft.f_91073_.m_6815_(p.sourceId()) instanceof net.minecraft.world.entity.Mob mob)) return;
        Entity holder = minecraft.f_91073_.m_6815_(p.destId());
        if (holder != null) mob.m_21463_(holder, false);
        else mob.m_21455_(false, false);
    }

    @Override
    public void handleTeleportEntity(ClientboundTeleportEntityPacket p) {
        Entity e = minecraft.f_91073_.m_6815_(p.id());
        // Moves the copy at once, unlike vanilla, which interpolates it; vanilla skips any entity
        // the client controls, not just its own player.
        if (e != null && e != minecraft.f_91074_) e.m_7678_(p.x(), p.y(), p.z(), p.yRot(), p.xRot());
    }
}
