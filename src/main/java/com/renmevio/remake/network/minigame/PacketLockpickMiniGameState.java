/*
 * Carries the starting setup of a lockpick session to the client and opens the mini-game screen
 * with it. The start handler fills it from the new session, and encode and decode move the UUID,
 * three floats and the uses count in one shared order. On the client, handleClientImpl builds a
 * LockpickMiniGameScreen from these values and sets it as the current screen.
 */
package com.renmevio.remake.network.minigame;

import com.renmevio.remake.client.gui.screens.LockpickMiniGameScreen;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.base.AbstractClientPacket;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Packet S→C: Lockpick mini-game state (initial configuration).
 *
 * <p>Sent when the mini-game starts to configure the client UI.
 */
public class PacketLockpickMiniGameState extends AbstractClientPacket {

    /**
     * The server compares the session ID in move and attempt packets against its own record of the
     * player's session.
     */
    private final UUID sessionId;
    private final float sweetSpotCenter;
    private final float sweetSpotWidth;
    private final float currentPosition;
    private final int remainingUses;

    public PacketLockpickMiniGameState(UUID sessionId, float sweetSpotCenter, float sweetSpotWidth,
                                       float currentPosition, int remainingUses) {
        this.sessionId = sessionId;
        this.sweetSpotCenter = sweetSpotCenter;
        this.sweetSpotWidth = sweetSpotWidth;
        this.currentPosition = currentPosition;
        this.remainingUses = remainingUses;
    }

    /**
     * The order UUID, center, width, position, uses must match decode exactly; the floats are
     * fixed-size and the uses a variable-length int.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(sessionId);
        buf.writeFloat(sweetSpotCenter);
        buf.writeFloat(sweetSpotWidth);
        buf.writeFloat(currentPosition);
        buf.m_130130_(remainingUses);
    }

    public static PacketLockpickMiniGameState decode(FriendlyByteBuf buf) {
        UUID sessionId = buf.m_130259_();
        float sweetSpotCenter = buf.readFloat();
        float sweetSpotWidth = buf.readFloat();
        float currentPosition = buf.readFloat();
        int remainingUses = buf.m_130242_();
        return new PacketLockpickMiniGameState(sessionId, sweetSpotCenter, sweetSpotWidth,
                currentPosition, remainingUses);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void handleClientImpl() {
        Minecraft mc = Minecraft.m_91087_();
        // Skipped if there is no local player yet.
        if (mc.f_91074_ == null) return;

        // The new screen replaces whatever screen is currently open, and these values are passed
        // to it unchanged.
        RenmeVioMod.LOGGER.debug("[PacketLockpickMiniGameState] Received state: sweet={}(w={}), pos={}, uses={}",
            sweetSpotCenter, sweetSpotWidth, currentPosition, remainingUses);

        // Open the lockpick mini-game screen
        mc.m_91152_(new LockpickMiniGameScreen(
            sessionId, sweetSpotCenter, sweetSpotWidth, currentPosition, remainingUses
        ));
    }

    // ========================================
    // Getters
    // ========================================

    public UUID getSessionId() {
        return sessionId;
    }

    public float getSweetSpotCenter() {
        return sweetSpotCenter;
    }

    public float getSweetSpotWidth() {
        return sweetSpotWidth;
    }

    public float getCurrentPosition() {
        return currentPosition;
    }

    public int getRemainingUses() {
        return remainingUses;
    }
}
