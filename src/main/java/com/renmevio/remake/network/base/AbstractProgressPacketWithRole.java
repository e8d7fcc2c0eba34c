/*
 * Extends the two-integer progress packet with a role flag and the other party's name, written
 * after the base fields so the wire order is stateInfo, maxState, flag, name. Subclass decode
 * methods read through decodeRoleFields in that same order. On the client, handleProgressUpdate
 * either clears the task or reuses or creates one carrying the role and name, then updates it.
 */
package com.renmevio.remake.network.base;

import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.tasks.PlayerStateTask;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Extended abstract packet for progress sync that includes a role flag
 * and other entity name, used by tying/untying packets.
 *
 * <p>Subclasses must implement:</p>
 * <ul>
 *   <li>{@link AbstractProgressPacket#getTaskGetter()}</li>
 *   <li>{@link AbstractProgressPacket#getTaskSetter()}</li>
 * </ul>
 */
public abstract class AbstractProgressPacketWithRole
    extends AbstractProgressPacket {

    protected final boolean isActiveRole;
    protected final String otherEntityName;

    protected AbstractProgressPacketWithRole(
        int stateInfo,
        int maxState,
        boolean isActiveRole,
        String otherEntityName
    ) {
        super(stateInfo, maxState);
        this.isActiveRole = isActiveRole;
        // A null name becomes an empty string, so encode always has a string to write.
        this.otherEntityName = otherEntityName != null ? otherEntityName : "";
    }

    public boolean isActiveRole() {
        return isActiveRole;
    }

    public String getOtherEntityName() {
        return otherEntityName;
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        super.encode(buf);
        buf.writeBoolean(isActiveRole);
        buf.m_130070_(otherEntityName);
    }

    /**
     * Holds decoded role fields from a 4-field progress packet.
     */
    protected record RolePacketData(
        int stateInfo,
        int maxState,
        boolean isActiveRole,
        String otherEntityName
    ) {}

    /**
     * Reads in exactly the order encode writes; changing either side alone shifts every later
     * field.
     */
    protected static RolePacketData decodeRoleFields(FriendlyByteBuf buf) {
        int stateInfo = buf.readInt();
        int maxState = buf.readInt();
        boolean isActiveRole = buf.readBoolean();
        String otherEntityName = buf.m_130277_();
        return new RolePacketData(
            stateInfo,
            maxState,
            isActiveRole,
            otherEntityName
        );
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    protected void handleProgressUpdate(PlayerBindState playerState) {
        // A stateInfo of -1 means cancelled: the task slot is set to null and no update runs.
        if (stateInfo == -1) {
            getTaskSetter().accept(playerState, null);
        } else {
            PlayerStateTask task = getTaskGetter().apply(playerState);

            // Role and name are fixed only when a task is created; an existing task that is not
            // outdated keeps them even if later packets carry different values.
            if (task == null || task.isOutdated()) {
                task = new PlayerStateTask(
                    maxState,
                    isActiveRole,
                    otherEntityName
                );
                getTaskSetter().accept(playerState, task);
            }

            task.update(calculateElapsed());
        }
    }
}
