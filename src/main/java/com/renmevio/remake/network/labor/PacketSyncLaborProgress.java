/*
 * Carries one labor task's description, progress, quota and emerald value from the server to the
 * client, or a signal that there is no task, and copies it into ClientLaborState. The hasTask flag
 * is written first and controls the rest of the layout. encode writes the four task fields only
 * when the flag is true, and decode reads them only in that case, so both sides must keep the same
 * field order. On the client, handleClientImpl uses the same flag to either set the task or clear
 * it.
 */
package com.renmevio.remake.network.labor;

import com.renmevio.remake.client.state.ClientLaborState;
import com.renmevio.remake.network.base.AbstractClientPacket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * PACKET: Server -> Client
 *
 * Synchronizes labor task progress to the client.
 */
public class PacketSyncLaborProgress extends AbstractClientPacket {

    /**
     * Decides both what goes on the wire and whether the client sets or clears its task.
     */
    private final boolean hasTask;
    private final String taskDescription;
    private final int progress;
    private final int quota;
    private final int valueEmeralds;

    /** Create packet with active task data */
    public PacketSyncLaborProgress(
        String taskDescription,
        int progress,
        int quota,
        int valueEmeralds
    ) {
        this.hasTask = true;
        this.taskDescription = taskDescription;
        this.progress = progress;
        this.quota = quota;
        this.valueEmeralds = valueEmeralds;
    }

    /** Create packet signaling no active task */
    public PacketSyncLaborProgress() {
        // These defaults are never encoded, because encode stops after the false flag, so they
        // only exist in the local object.
        this.hasTask = false;
        this.taskDescription = "";
        this.progress = 0;
        this.quota = 0;
        this.valueEmeralds = 0;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(hasTask);
        if (hasTask) {
            buf.m_130070_(taskDescription);
            buf.writeInt(progress);
            buf.writeInt(quota);
            buf.writeInt(valueEmeralds);
        }
    }

    public static PacketSyncLaborProgress decode(FriendlyByteBuf buf) {
        boolean hasTask = buf.readBoolean();
        // When the flag is false, reading stops after one boolean, which matches encode writing
        // nothing more in that case.
        if (hasTask) {
            String desc = buf.m_130277_();
            int progress = buf.readInt();
            int quota = buf.readInt();
            int value = buf.readInt();
            return new PacketSyncLaborProgress(desc, progress, quota, value);
        } else {
            return new PacketSyncLaborProgress();
        }
    }

    // ========== CLIENT HANDLING ==========

    @Override
    @OnlyIn(Dist.CLIENT)
    protected void handleClientImpl() {
        // Only true comes with real data; false wipes any task the client was showing.
        if (hasTask) {
            ClientLaborState.setTask(
                taskDescription,
                progress,
                quota,
                valueEmeralds
            );
        } else {
            ClientLaborState.clearTask();
        }
    }
}
