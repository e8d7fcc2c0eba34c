package com.renmevio.remake.network.minigame;

import com.renmevio.remake.client.gui.screens.ContinuousStruggleMiniGameScreen;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.minigame.ContinuousStruggleMiniGameState;
import com.renmevio.remake.network.base.AbstractClientPacket;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Server-to-client mini-game packet: continuous text struggle state update.
 *
 * <p>Sent by the server to notify the client of important mini-game events:
 * <ul>
 *   <li>Mini-game start (START)</li>
 *   <li>Direction change (DIRECTION_CHANGE)</li>
 *   <li>Resistance update (RESISTANCE_UPDATE)</li>
 *   <li>Electric shock (SHOCK)</li>
 *   <li>Mini-game escape (ESCAPE)</li>
 *   <li>Mini-game end (END)</li>
 * </ul>
 *
 * <h2>Packet Data:</h2>
 * <ul>
 *   <li>{@code sessionId} (UUID) - Session identifier</li>
 *   <li>{@code updateType} (UpdateType) - Update type</li>
 *   <li>{@code currentDirection} (int) - Current direction</li>
 *   <li>{@code currentResistance} (int) - Current resistance</li>
 *   <li>{@code maxResistance} (int) - Maximum resistance</li>
 *   <li>{@code isLocked} (boolean) - Whether the player is locked</li>
 * </ul>
 *
 * <h2>Client handler:</h2>
 * <ol>
 *   <li>START: Open ContinuousStruggleMiniGameScreen</li>
 *   <li>DIRECTION_CHANGE: Notify the screen of the new direction</li>
 *   <li>RESISTANCE_UPDATE: Notify the screen of the new resistance</li>
 *   <li>SHOCK: Notify the screen of the shock</li>
 *   <li>ESCAPE: Notify the screen of the escape</li>
 *   <li>END: Notify the screen of the end</li>
 * </ol>
 *
 * @see ContinuousStruggleMiniGameState
 */
public class PacketContinuousStruggleState extends AbstractClientPacket {

    private final UUID sessionId;
    private final ContinuousStruggleMiniGameState.UpdateType updateType;
    private final int currentDirection;
    private final int currentResistance;
    private final int maxResistance;
    private final boolean isLocked;

    /**
     * Constructor.
     */
    public PacketContinuousStruggleState(
        UUID sessionId,
        ContinuousStruggleMiniGameState.UpdateType updateType,
        int currentDirection,
        int currentResistance,
        int maxResistance,
        boolean isLocked
    ) {
        this.sessionId = sessionId;
        this.updateType = updateType;
        this.currentDirection = currentDirection;
        this.currentResistance = currentResistance;
        this.maxResistance = maxResistance;
        this.isLocked = isLocked;
    }

    /**
     * Encodes the packet data to a buffer.
     *
     * @param buf Buffer to write to
     */
    public void encode(FriendlyByteBuf buf) {
        // The update type travels as its ordinal, and decode indexes values() with it. Both sides
        // need the same UpdateType order, and adding or reordering constants changes what each
        // number means.
        buf.m_130077_(sessionId);
        buf.m_130130_(updateType.ordinal());
        buf.m_130130_(currentDirection);
        buf.m_130130_(currentResistance);
        buf.m_130130_(maxResistance);
        buf.writeBoolean(isLocked);
    }

    /**
     * Decodes a packet from a buffer.
     *
     * @param buf Buffer to read from
     * @return The decoded packet
     */
    public static PacketContinuousStruggleState decode(FriendlyByteBuf buf) {
        UUID sessionId = buf.m_130259_();
        // An ordinal outside values() throws ArrayIndexOutOfBoundsException while decoding; no
        // fallback type is produced.
        ContinuousStruggleMiniGameState.UpdateType updateType =
            ContinuousStruggleMiniGameState.UpdateType.values()[buf.m_130242_()];
        int currentDirection = buf.m_130242_();
        int currentResistance = buf.m_130242_();
        int maxResistance = buf.m_130242_();
        boolean isLocked = buf.readBoolean();

        return new PacketContinuousStruggleState(
            sessionId,
            updateType,
            currentDirection,
            currentResistance,
            maxResistance,
            isLocked
        );
    }

    /**
     * Handles the packet on the CLIENT.
     * Updates the mini-game screen according to the update type.
     */
    @Override
    @OnlyIn(Dist.CLIENT)
    protected void handleClientImpl() {
        Minecraft mc = Minecraft.m_91087_();

        // Updates that arrive before the client player exists are dropped, START included, so no
        // screen opens for them.
        if (mc.f_91074_ == null) {
            RenmeVioMod.LOGGER.warn(
                "[PacketContinuousStruggleState] Player is null, cannot handle packet"
            );
            return;
        }

        RenmeVioMod.LOGGER.info(
            "[PacketContinuousStruggleState] Received update: type={}, direction={}, resistance={}/{}",
            updateType,
            currentDirection,
            currentResistance,
            maxResistance
        );

        // Handle based on update type
        switch (updateType) {
            case START:
                // Open the mini-game screen
                RenmeVioMod.LOGGER.info(
                    "[PacketContinuousStruggleState] Opening ContinuousStruggleMiniGameScreen"
                );
                // START replaces any open screen. maxResistance and isLocked are only handed to
                // the screen here; later updates carry them, but the screen is never given them
                // again.
                mc.m_91152_(
                    new ContinuousStruggleMiniGameScreen(
                        sessionId,
                        currentDirection,
                        currentResistance,
                        maxResistance,
                        isLocked
                    )
                );
                break;

            // Every case except START acts only when the struggle screen is the current screen.
            // Otherwise the update is dropped, not kept for later.
            case DIRECTION_CHANGE:
                // Update the screen's direction indicator
                if (
                    mc.f_91080_ instanceof
                        ContinuousStruggleMiniGameScreen screen
                ) {
                    screen.onDirectionChange(currentDirection);
                }
                break;

            case RESISTANCE_UPDATE:
                // Update the resistance display
                if (
                    mc.f_91080_ instanceof
                        ContinuousStruggleMiniGameScreen screen
                ) {
                    screen.onResistanceUpdate(currentResistance);
                }
                break;

            case SHOCK:
                // Notify the screen of the shock
                if (
                    mc.f_91080_ instanceof
                        ContinuousStruggleMiniGameScreen screen
                ) {
                    screen.onShock();
                }
                break;

            case ESCAPE:
                // Notify the screen of the escape
                if (
                    mc.f_91080_ instanceof
                        ContinuousStruggleMiniGameScreen screen
                ) {
                    screen.onEscape();
                }
                break;

            case END:
                // Notify the screen of the end
                if (
                    mc.f_91080_ instanceof
                        ContinuousStruggleMiniGameScreen screen
                ) {
                    screen.onEnd();
                }
                break;

            default:
                break;
        }
    }

    // ===== GETTERS =====

    /**
     * Gets the session ID.
     */
    public UUID getSessionId() {
        return sessionId;
    }

    /**
     * Gets the update type.
     */
    public ContinuousStruggleMiniGameState.UpdateType getUpdateType() {
        return updateType;
    }

    /**
     * Gets the current direction.
     */
    public int getCurrentDirection() {
        return currentDirection;
    }

    /**
     * Gets the current resistance.
     */
    public int getCurrentResistance() {
        return currentResistance;
    }

    /**
     * Gets the maximum resistance.
     */
    public int getMaxResistance() {
        return maxResistance;
    }

    /**
     * Checks whether the player is locked.
     */
    public boolean isLocked() {
        return isLocked;
    }
}
