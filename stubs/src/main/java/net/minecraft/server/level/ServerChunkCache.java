// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerChunkCache): chunk views over a stand-in ServerLevel,
// and its ChunkMap's entity tracking (ChunkMap.TrackedEntity with its ServerEntity): each player is sent the entities
// within their type's tracking range (at most the view distance), then their changes every tick (and a mob's leash).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityLinkPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerChunkCache {
    /** The server's view distance, in chunks. */
    private static final int VIEW_DISTANCE = 10;

    private final ServerLevel level;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    /** ChunkMap.entityMap */
    private final Map<Entity, TrackedEntity> entityMap = new LinkedHashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** getChunkNow(x, z): every chunk of the stand-in world is loaded. */
    @Nullable
    public LevelChunk m_7131_(int chunkX, int chunkZ) { return level.m_6325_(chunkX, chunkZ); }

    @Nullable
    public LevelChunk getChunkNow(int chunkX, int chunkZ) { return m_7131_(chunkX, chunkZ); }

    /** getDataStorage */
    public DimensionDataStorage m_8483_() { return dataStorage; }

    /** ChunkMap.addEntity: the entity is tracked and shown to the players in range; a player is shown the others. */
    public void addEntity(Entity entity) {
        TrackedEntity tracked = new TrackedEntity(entity);
        entityMap.put(entity, tracked);
        tracked.updatePlayers(level.m_6907_());
        if (entity instanceof ServerPlayer player) for (TrackedEntity other : new ArrayList<>(entityMap.values())) other.updatePlayer(player);
    }

    /** ChunkMap.removeEntity: a player leaving stops seeing the others; the players seeing the entity are told it is gone. */
    public void removeEntity(Entity entity) {
        if (entity instanceof ServerPlayer player) for (TrackedEntity other : new ArrayList<>(entityMap.values())) other.removePlayer(player);
        TrackedEntity tracked = entityMap.remove(entity);
        if (tracked != null) for (ServerPlayer p : new ArrayList<>(tracked.seenBy)) tracked.removePlayer(p);
    }

    /**
     * ChunkMap.tick (in the level's tick, before its entities): who sees each entity, checked again for an entity that
     * entered another chunk section (against every player) and for a player who did (against every entity), then each
     * entity's changes.
     */
    public void tick() {
        List<TrackedEntity> all = new ArrayList<>(entityMap.values());
        for (TrackedEntity tracked : all) tracked.moved = tracked.enteredSection();
        List<ServerPlayer> players = level.m_6907_(), movedPlayers = new ArrayList<>();
        for (ServerPlayer p : players) {
            TrackedEntity t = entityMap.get(p);
            if (t != null && t.moved) movedPlayers.add(p);
        }
        for (TrackedEntity tracked : all) {
            tracked.updatePlayers(tracked.moved ? players : movedPlayers);
            tracked.sendChanges();
        }
    }

    /** broadcast(entity, packet): to every player seeing the entity */
    public void broadcast(Entity entity, Packet<?> packet) {
        TrackedEntity tracked = entityMap.get(entity);
        if (tracked != null) tracked.broadcast(packet);
    }

    /** Plain (TrackedEntity.seenBy): whether the player's client has been sent the entity. */
    public boolean isSeenBy(Entity entity, ServerPlayer player) {
        TrackedEntity tracked = entityMap.get(entity);
        return tracked != null && tracked.seenBy.contains(player);
    }

    private static final class TrackedEntity {
        final Entity entity;
        final Set<ServerPlayer> seenBy = new LinkedHashSet<>();
        /** What the players were last sent: position, rotation and equipment. */
        double x, y, z;
        float yRot, xRot;
        final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
        /** The chunk section the entity was in when who sees it was last checked, and whether it has left it. */
        net.minecraft.core.BlockPos section;
        boolean moved;

        TrackedEntity(Entity entity) {
            this.entity = entity;
            section = sectionOf(entity);
            sentPosition();
            if (entity instanceof LivingEntity living) for (EquipmentSlot slot : EquipmentSlot.values()) equipment.put(slot, living.m_6844_(slot).m_41777_());
        }

        boolean enteredSection() {
            net.minecraft.core.BlockPos now = sectionOf(entity);
            if (now.equals(section)) return false;
            section = now;
            return true;
        }

        private static net.minecraft.core.BlockPos sectionOf(Entity e) {
            net.minecraft.core.BlockPos p = e.m_20183_();
            return new net.minecraft.core.BlockPos(p.m_123341_() >> 4, p.m_123342_() >> 4, p.m_123343_() >> 4);
        }

        void updatePlayers(List<ServerPlayer> players) {
            for (ServerPlayer p : players) updatePlayer(p);
        }

        /** updatePlayer: seen within the type's range (at most the view distance), measured across the ground. */
        void updatePlayer(ServerPlayer player) {
            if (player == entity) return;
            double dx = player.m_20185_() - entity.m_20185_(), dz = player.m_20189_() - entity.m_20189_();
            double range = Math.min(entity.m_6095_().m_20681_(), VIEW_DISTANCE - 1) * 16;
            boolean inRange = dx * dx + dz * dz <= range * range;
            if (inRange == seenBy.contains(player)) return;
            if (!inRange) removePlayer(player);
            else {
                seenBy.add(player);
                // ServerEntity.sendPairingData, then Forge's StartTracking
                player.f_8906_.m_9829_(entity.m_5654_());
                player.f_8906_.m_9829_(new ClientboundSetEntityDataPacket(entity.m_19879_(), entity.m_20088_().m_252804_()));
                if (entity instanceof LivingEntity living) {
                    Map<EquipmentSlot, ItemStack> worn = new EnumMap<>(EquipmentSlot.class);
                    for (EquipmentSlot slot : EquipmentSlot.values()) if (!living.m_6844_(slot).m_41619_()) worn.put(slot, living.m_6844_(slot));
                    if (!worn.isEmpty()) player.f_8906_.m_9829_(new ClientboundSetEquipmentPacket(entity.m_19879_(), worn));
                }
                if (entity instanceof Mob mob && mob.m_21523_()) player.f_8906_.m_9829_(new ClientboundSetEntityLinkPacket(mob, mob.m_21524_()));
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
            }
        }

        void removePlayer(ServerPlayer player) {
            if (seenBy.remove(player)) player.f_8906_.m_9829_(new ClientboundRemoveEntitiesPacket(entity.m_19879_()));
        }

        /** ServerEntity.sendChanges: a moved or turned entity's place, its dirty synched data (to a player himself too), its changed equipment. */
        void sendChanges() {
            if (x != entity.m_20185_() || y != entity.m_20186_() || z != entity.m_20189_() || yRot != entity.m_146908_() || xRot != entity.m_146909_()) {
                sentPosition();
                broadcast(new ClientboundTeleportEntityPacket(entity));
            }
            List<SynchedEntityData.DataValue<?>> dirty = entity.m_20088_().m_135378_();
            if (dirty != null) {
                Packet<?> data = new ClientboundSetEntityDataPacket(entity.m_19879_(), dirty);
                broadcast(data);
                if (entity instanceof ServerPlayer self) self.f_8906_.m_9829_(data);
            }
            if (entity instanceof LivingEntity living) {
                Map<EquipmentSlot, ItemStack> changed = new EnumMap<>(EquipmentSlot.class);
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    ItemStack now = living.m_6844_(slot);
                    if (!ItemStack.m_41728_(now, equipment.get(slot))) {
                        equipment.put(slot, now.m_41777_());
                        changed.put(slot, now);
                    }
                }
                if (!changed.isEmpty()) broadcast(new ClientboundSetEquipmentPacket(entity.m_19879_(), changed));
            }
        }

        private void sentPosition() {
            x = entity.m_20185_();
            y = entity.m_20186_();
            z = entity.m_20189_();
            yRot = entity.m_146908_();
            xRot = entity.m_146909_();
        }

        void broadcast(Packet<?> packet) {
            for (ServerPlayer p : seenBy) p.f_8906_.m_9829_(packet);
        }
    }
}
