// Stand-in for Minecraft 1.20.1 (net.minecraft.client.multiplayer.ClientLevel): the client-side level (isClientSide =
// true). It holds the client's own entities: the local player, and a copy of each entity the server's entity tracking
// sends it (a RemotePlayer for another player), added, updated and removed as the server's packets tell.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel() { super(Level.f_46428_, true); }

    /** entitiesForRendering */
    public Iterable<Entity> m_104735_() { return allEntities(); }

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
}
