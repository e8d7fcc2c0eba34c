/*
 * Carries the server's verdict on one pick attempt to the client and forwards it to the open
 * lockpick screen. The attempt handler builds it with a result type, the uses left and, for misses
 * and jams, the distance to the sweet spot. encode writes these in a fixed order that decode reads
 * back, turning the type's ID into a ResultType. On the client, handleClientImpl calls the screen
 * method that matches the type, and does nothing if that screen is not showing.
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
 * Packet S→C: Lockpick mini-game result.
 *
 * <p>Sent after the player attempts a pick to inform them of the result.
 */
public class PacketLockpickMiniGameResult extends AbstractClientPacket {

    private final UUID sessionId;
    private final ResultType resultType;
    private final int remainingUses;
    /**
     * Defaults to 0.0 through the three-argument constructor; in PacketLockpickAttempt only MISSED
     * and CANCELLED results fill it in.
     */
    private final float distance; // Distance to sweet spot (for feedback)

    /** Result type. */
    public enum ResultType {
        /**
         * These numeric IDs, not the ordinals, go over the wire, so fromId must map each one back.
         */
        SUCCESS(0),
        MISSED(1),
        OUT_OF_PICKS(2),
        CANCELLED(3);

        private final int id;

        ResultType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static ResultType fromId(int id) {
            return switch (id) {
                case 0 -> SUCCESS;
                case 1 -> MISSED;
                case 2 -> OUT_OF_PICKS;
                case 3 -> CANCELLED;
                // An unknown ID, such as 7, decodes as MISSED rather than failing.
                default -> MISSED;
            };
        }
    }

    /**
     * For results with no feedback distance; distance becomes 0.0.
     */
    public PacketLockpickMiniGameResult(UUID sessionId, ResultType resultType, int remainingUses) {
        this(sessionId, resultType, remainingUses, 0.0f);
    }

    public PacketLockpickMiniGameResult(UUID sessionId, ResultType resultType, int remainingUses, float distance) {
        this.sessionId = sessionId;
        this.resultType = resultType;
        this.remainingUses = remainingUses;
        this.distance = distance;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(sessionId);
        // The type goes as its ID and the uses as variable-length ints, so decode must read UUID,
        // type, uses and distance in this order.
        buf.m_130130_(resultType.getId());
        buf.m_130130_(remainingUses);
        buf.writeFloat(distance);
    }

    public static PacketLockpickMiniGameResult decode(FriendlyByteBuf buf) {
        UUID sessionId = buf.m_130259_();
        ResultType resultType = ResultType.fromId(buf.m_130242_());
        int remainingUses = buf.m_130242_();
        float distance = buf.readFloat();
        return new PacketLockpickMiniGameResult(sessionId, resultType, remainingUses, distance);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void handleClientImpl() {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is done until a local player exists.
        if (mc.f_91074_ == null) return;

        RenmeVioMod.LOGGER.debug("[PacketLockpickMiniGameResult] Received result: type={}, uses={}",
            resultType, remainingUses);

        // Notify the screen of the result
        if (mc.f_91080_ instanceof LockpickMiniGameScreen screen) {
            switch (resultType) {
                case SUCCESS -> screen.onSuccess();
                case MISSED -> screen.onMissed(remainingUses, distance);
                case OUT_OF_PICKS -> screen.onOutOfPicks();
                case CANCELLED -> screen.onCancelled();
            }
        }
    }

    // ========================================
    // Getters
    // ========================================

    public UUID getSessionId() {
        return sessionId;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public int getRemainingUses() {
        return remainingUses;
    }

    public float getDistance() {
        return distance;
    }
}
