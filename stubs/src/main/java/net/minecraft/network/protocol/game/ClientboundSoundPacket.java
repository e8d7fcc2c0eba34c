// Stand-in for Minecraft 1.20.1 (net.minecraft.network.protocol.game.ClientboundSoundPacket): a level sound sent to a
// player within hearing range.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public record ClientboundSoundPacket(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch)
        implements Packet<ClientGamePacketListener> {
    @Override
    public void m_5797_(ClientGamePacketListener listener) { listener.handleSoundEvent(this); }
}
