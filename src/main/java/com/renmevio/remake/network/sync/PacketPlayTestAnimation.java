/*
 * Carries a player's UUID and an animation id to the client, where an empty id stops that player's
 * current animation and any other id starts it through BondageAnimationManager. The base class
 * writes and reads the UUID, and this class appends the id after it.
 */
package com.renmevio.remake.network.sync;

import com.renmevio.remake.client.animation.BondageAnimationManager;
import com.renmevio.remake.network.base.AbstractPlayerSyncPacket;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Server->Client: plays a test animation on a player.
 * Send empty string to stop any currently playing animation.
 */
public class PacketPlayTestAnimation extends AbstractPlayerSyncPacket {

    private final String animId; // empty = stop, else play

    public PacketPlayTestAnimation(UUID playerUUID, String animId) {
        super(playerUUID);
        this.animId = animId;
    }

    public void encode(FriendlyByteBuf buf) {
        encodeUUID(buf);
        // Has to stay after encodeUUID, because decode reads the UUID first and the id second.
        buf.m_130070_(animId);
    }

    public static PacketPlayTestAnimation decode(FriendlyByteBuf buf) {
        UUID uuid = decodeUUID(buf);
        String animId = buf.m_130277_();
        return new PacketPlayTestAnimation(uuid, animId);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void applySync(Player player) {
        // An empty id is the stop signal, so no animation can be played under an empty id.
        if (animId.isEmpty()) {
            BondageAnimationManager.stopAnimation(player);
        } else {
            BondageAnimationManager.playAnimation(player, animId);
        }
    }
}
