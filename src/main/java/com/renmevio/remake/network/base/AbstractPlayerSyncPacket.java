package com.renmevio.remake.network.base;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Abstract base class for client-side packets that sync data for a specific player.
 *
 * <p>Provides common infrastructure for packets that:</p>
 * <ul>
 *   <li>Encode/decode a player UUID</li>
 *   <li>Find Player by UUID in client world</li>
 *   <li>Apply changes to the found player</li>
 * </ul>
 *
 * <p>Subclasses must implement {@link #applySync(Player)}
 * to define specific sync behavior.</p>
 *
 * @see AbstractClientPacket
 */
public abstract class AbstractPlayerSyncPacket extends AbstractClientPacket {

    /**
     * This only identifies the target. The packet is applied to whichever player the client world
     * returns for this UUID, which need not be the local player.
     */
    protected final UUID playerUUID;

    /**
     * Constructor with explicit player UUID.
     *
     * @param playerUUID The UUID of the target player
     */
    protected AbstractPlayerSyncPacket(UUID playerUUID) {
        this.playerUUID = playerUUID;
    }

    /**
     * Gets the target player's UUID.
     *
     * @return The player UUID this packet is syncing data for
     */
    public UUID getPlayerUUID() {
        return playerUUID;
    }

    /**
     * Encodes the player UUID into the network buffer.
     * Call this at the start of your encode() implementation.
     *
     * @param buf The network buffer to write to
     */
    protected void encodeUUID(FriendlyByteBuf buf) {
        // Subclasses must write this first in encode and read it first in decode so both sides
        // stay aligned.
        buf.m_130077_(playerUUID);
    }

    /**
     * Decodes a player UUID from the network buffer.
     * Call this at the start of your decode implementation.
     *
     * @param buf The network buffer to read from
     * @return The deserialized player UUID
     */
    protected static UUID decodeUUID(FriendlyByteBuf buf) {
        return buf.m_130259_();
    }

    /**
     * Template method that finds the target player and applies changes.
     * Handles null world check and player lookup.
     *
     * <p>Subclasses should NOT override this. Instead, implement
     * {@link #applySync(Player)} to define specific behavior.</p>
     */
    @OnlyIn(Dist.CLIENT)
    @Override
    protected void handleClientImpl() {
        // Without a client world the packet is dropped outright. queueForRetry is reached only
        // when a world exists but the player is not found in it.
        if (Minecraft.m_91087_().f_91073_ == null) return;

        Player player = Minecraft.m_91087_().f_91073_.m_46003_(playerUUID);
        if (player == null) {
            // The default queueForRetry does nothing, so unless a subclass overrides it, the
            // update is lost when the player is not yet present.
            queueForRetry();
            return;
        }

        applySync(player);
    }

    /**
     * Apply the sync logic to the client player.
     *
     * <p>Called when the target player is found in the client world.
     * This is where the actual data application should happen.</p>
     *
     * @param player The client-side player instance
     */
    @OnlyIn(Dist.CLIENT)
    protected abstract void applySync(Player player);

    /**
     * Queue this packet for retry when player is not yet available.
     * Override this to implement retry logic for specific packet types.
     * Default implementation does nothing.
     */
    @OnlyIn(Dist.CLIENT)
    protected void queueForRetry() {
        // Default: no-op. Override for specific retry behavior.
    }
}
