// Stand-in for Minecraft 1.20.1 (net.minecraft.server.level.ServerLevel): one server dimension — the stand-in
// Level plus its server, data storage, entity tracking and entity ticking.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.m_129900_());
        this.server = server;
        this.chunkSource = new ServerChunkCache(this);
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public ServerLevel m_6018_() { return this; }

    /** getChunkSource */
    public ServerChunkCache m_7726_() { return chunkSource; }

    public ServerChunkCache getChunkSource() { return chunkSource; }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return chunkSource.m_8483_(); }

    /** getEntity(uuid) */
    @Nullable
    public Entity m_8791_(UUID uuid) { return entityByUuid(uuid); }

    @Nullable
    public Entity getEntity(UUID uuid) { return m_8791_(uuid); }

    /** getAllEntities */
    public Iterable<Entity> m_8583_() { return allEntities(); }

    /** players() */
    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** setDayTime */
    public void m_8615_(long time) { setDayTimeValue(time); }

    /** playSeededSound: sent to each player within the sound's range but the one excepted */
    @Override
    public void m_6263_(@Nullable net.minecraft.world.entity.player.Player except, double x, double y, double z,
                        net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        double range = sound.m_215668_(volume);
        for (ServerPlayer p : m_6907_()) {
            if (p != except && p.m_20275_(x, y, z) < range * range) {
                p.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSoundPacket(sound, source, x, y, z, volume, pitch));
            }
        }
    }

    /** sendParticles(particle, x, y, z, count, dx, dy, dz, speed): accepted; answers the players in the level. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        return m_6907_().size();
    }

    /** addFreshEntity: the entity joins the level and its entity tracking. */
    @Override
    public boolean m_7967_(Entity entity) {
        if (!super.m_7967_(entity)) return false;
        chunkSource.addEntity(entity);
        return true;
    }

    /** The entity leaves the level and its entity tracking. */
    @Override
    public void removeEntityFromLevel(Entity entity) {
        super.removeEntityFromLevel(entity);
        chunkSource.removeEntity(entity);
    }

    /** getRecipeManager: the server's */
    @Override
    public net.minecraft.world.item.crafting.RecipeManager m_7465_() { return server.m_129894_(); }

    /** tick: advances time, sends the tracked entities' changes (the chunk source's tick), ticks every live entity, drops removed ones, then ticks the block entities. */
    public void m_8793_(java.util.function.BooleanSupplier haveTime) {
        advanceTime();
        chunkSource.tick();
        loadFreshBlockEntities();
        tickEntities();
        tickBlockEntities();
    }

    /** Plain tick (no time budget). */
    public void tick() { m_8793_(() -> true); }

    @Override
    public String toString() { return "ServerLevel[" + m_46472_().location() + "]"; }
}
