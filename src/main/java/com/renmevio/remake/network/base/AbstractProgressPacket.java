package com.renmevio.remake.network.base;

import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.tasks.PlayerStateTask;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Abstract base class for progress sync packets.
 *
 * <p>Consolidates common logic for packets syncing:</p>
 * <ul>
 *   <li>Tying progress (being tied)</li>
 *   <li>Untying progress</li>
 * </ul>
 *
 * <p>Subclasses must implement:</p>
 * <ul>
 *   <li>{@link #getTaskGetter()} - Returns task getter from player state</li>
 *   <li>{@link #getTaskSetter()} - Returns task setter from player state</li>
 * </ul>
 */
public abstract class AbstractProgressPacket extends AbstractClientPacket {

    /**
     * Holds elapsed ticks, or -1 to clear the task. Every other value, including other negatives,
     * is passed to task.update unchanged.
     */
    protected final int stateInfo;
    protected final int maxState;

    protected AbstractProgressPacket(int stateInfo, int maxState) {
        this.stateInfo = stateInfo;
        this.maxState = maxState;
    }

    /** Get elapsed ticks (-1 means cancelled). */
    public int getStateInfo() {
        return stateInfo;
    }

    /** Get maximum ticks for the task. */
    public int getMaxState() {
        return maxState;
    }

    /**
     * The wire format is stateInfo, then maxState, as two ints. decodeFields and decodeRoleFields
     * read them in this order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(stateInfo);
        buf.writeInt(maxState);
    }

    /**
     * Index 0 is the elapsed value and index 1 the maximum.
     */
    protected static int[] decodeFields(FriendlyByteBuf buf) {
        int stateInfo = buf.readInt();
        int maxState = buf.readInt();
        return new int[] { stateInfo, maxState };
    }

    /**
     * Client-side handling.
     *
     * <p>Does nothing if the local player or its bind state
     * is not available.</p>
     */
    @OnlyIn(Dist.CLIENT)
    @Override
    protected void handleClientImpl() {
        // Progress always applies to the local player. Packets that arrive before the player or
        // its bind state exist are dropped without retry.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        PlayerBindState playerState = PlayerBindState.getInstance(player);
        if (playerState == null) return;

        handleProgressUpdate(playerState);
    }

    /**
     * Handles the progress update logic.
     *
     * @param playerState The client player's bind state
     */
    @OnlyIn(Dist.CLIENT)
    protected void handleProgressUpdate(PlayerBindState playerState) {
        if (stateInfo == -1) {
            getTaskSetter().accept(playerState, null);
        } else {
            PlayerStateTask task = getTaskGetter().apply(playerState);

            // A new task is built only when none exists or the old one is outdated. A different
            // maxState in later packets reaches the client only through such a replacement.
            if (task == null || task.isOutdated()) {
                task = new PlayerStateTask(maxState);
                getTaskSetter().accept(playerState, task);
            }

            task.update(calculateElapsed());
        }
    }

    /**
     * Get the task getter from player state.
     *
     * @return Function to get the relevant PlayerStateTask
     */
    protected abstract Function<PlayerBindState, PlayerStateTask> getTaskGetter();

    /**
     * Get the task setter from player state.
     *
     * @return BiConsumer to set the relevant PlayerStateTask
     */
    protected abstract BiConsumer<PlayerBindState, PlayerStateTask> getTaskSetter();

    /**
     * Calculate the elapsed value for task.update().
     * Override if different semantics needed.
     *
     * @return The elapsed value to pass to task.update()
     */
    protected int calculateElapsed() {
        // This is called for every non-cancel packet. Overriding it remaps the value passed to
        // update, but the -1 check still tests the raw stateInfo field.
        return stateInfo;
    }
}
