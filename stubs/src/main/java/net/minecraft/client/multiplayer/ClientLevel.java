// Stand-in for Minecraft 1.20.1 (net.minecraft.client.multiplayer.ClientLevel): the client-side level (isClientSide =
// true). It holds its own client entities (the local player and a RemotePlayer for each other player); the host may
// also let it see a server level's other entities (one JVM, as in single player), so that entity ids sent by the
// server resolve on the client.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private Level mirror;

    public ClientLevel() { super(Level.f_46428_, true); }

    /** Host: let this client level also answer with the entities of a (server) level, players excepted. */
    public void setMirror(Level serverLevel) { this.mirror = serverLevel; }

    /** entitiesForRendering */
    public Iterable<Entity> m_104735_() {
        Set<Entity> all = new LinkedHashSet<>(allEntities());
        if (mirror != null) for (Entity e : mirror.allEntities()) if (!(e instanceof Player)) all.add(e);
        return new ArrayList<>(all);
    }

    /** getEntity(id): own entities first, then the mirrored level's. */
    @Override
    public Entity m_6815_(int id) {
        Entity e = super.m_6815_(id);
        return e != null || mirror == null ? e : mirrored(mirror.m_6815_(id));
    }

    @Override
    public Entity entityByUuid(UUID uuid) {
        Entity e = super.entityByUuid(uuid);
        return e != null || mirror == null ? e : mirrored(mirror.entityByUuid(uuid));
    }

    /** getEntitiesOfClass(type, box, predicate): own entities, then the mirrored level's (one per UUID). */
    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, net.minecraft.world.phys.AABB box, java.util.function.Predicate<? super T> predicate) {
        List<T> out = super.m_6443_(type, box, predicate);
        if (mirror != null) for (T e : mirror.m_6443_(type, box, predicate)) if (!seesOwn(e) && !(e instanceof Player)) out.add(e);
        return out;
    }

    /** getEntities(except, box, predicate): own entities, then the mirrored level's (one per UUID). */
    @Override
    public List<Entity> m_6249_(Entity except, net.minecraft.world.phys.AABB box, java.util.function.Predicate<? super Entity> predicate) {
        List<Entity> out = super.m_6249_(except, box, predicate);
        if (mirror != null) {
            for (Entity e : mirror.m_6249_(except, box, predicate)) {
                if (!seesOwn(e) && !(e instanceof Player) && (except == null || !e.m_20148_().equals(except.m_20148_()))) out.add(e);
            }
        }
        return out;
    }

    /** playSeededSound: the client plays only what its own player makes (the server sends the rest) */
    @Override
    public void m_6263_(Player except, double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        if (except != null && except == net.minecraft.client.Minecraft.m_91087_().f_91074_) m_7785_(x, y, z, sound, source, volume, pitch, false);
    }

    /** playLocalSound */
    @Override
    public void m_7785_(double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch, boolean distanceDelay) {
        net.minecraft.client.Minecraft.m_91087_().m_91106_().m_120367_(new net.minecraft.client.resources.sounds.SimpleSoundInstance(sound, source, volume, pitch, f_46441_, x, y, z));
    }

    /** Other players are seen through their client copies, never the server's. */
    private static Entity mirrored(Entity e) {
        return e instanceof Player ? null : e;
    }

    /** The server's add, move and remove player packets: a RemotePlayer for each other player, where he stands. */
    public void syncRemotePlayers(List<? extends Player> serverPlayers, Entity local) {
        Set<UUID> present = new HashSet<>();
        for (Player p : serverPlayers) {
            if (local != null && p.m_20148_().equals(local.m_20148_())) continue;
            present.add(p.m_20148_());
            Entity copy = super.entityByUuid(p.m_20148_());
            if (copy != null && copy.m_19879_() != p.m_19879_()) removeEntityFromLevel(copy);
            if (copy == null || copy.m_19879_() != p.m_19879_()) {
                copy = new RemotePlayer(this, p.m_20148_(), p.m_7755_().getString());
                copy.m_20234_(p.m_19879_());
                copy.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_());
                m_7967_(copy);
            }
            copy.m_6034_(p.m_20185_(), p.m_20186_(), p.m_20189_());
            copy.m_146922_(p.m_146908_());
            copy.m_146926_(p.m_146909_());
        }
        for (Entity e : allEntities()) if (e instanceof RemotePlayer && !present.contains(e.m_20148_())) removeEntityFromLevel(e);
    }

    /** Whether this level holds its own (client) copy of the entity, e.g. the local player. */
    private boolean seesOwn(Entity e) {
        return super.entityByUuid(e.m_20148_()) != null;
    }
}
