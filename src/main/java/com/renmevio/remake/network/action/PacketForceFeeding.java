/*
 * Carries force-feeding progress (a state value out of maxState), whether the receiver plays the
 * active role, and the other entity's name. Decoding reads these through the base class helper,
 * and the accessor pair points the base class at PlayerBindState's client feeding task.
 */
package com.renmevio.remake.network.action;

import com.renmevio.remake.network.base.AbstractProgressPacketWithRole;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.tasks.PlayerStateTask;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Force Feeding packet - syncs force feeding progress to client for GUI display.
 */
public class PacketForceFeeding extends AbstractProgressPacketWithRole {

    // ========== Constructors ==========

    public PacketForceFeeding(int stateInfo, int maxState, boolean isActiveRole, String otherEntityName) {
        super(stateInfo, maxState, isActiveRole, otherEntityName);
    }

    // ========== Decoding ==========

    public static PacketForceFeeding decode(FriendlyByteBuf buf) {
        // The base helper must read the fields in the same order the base class writes them.
        RolePacketData data = decodeRoleFields(buf);
        return new PacketForceFeeding(data.stateInfo(), data.maxState(), data.isActiveRole(), data.otherEntityName());
    }

    // ========== Task Accessors ==========

    @Override
    protected Function<PlayerBindState, PlayerStateTask> getTaskGetter() {
        // The getter and setter must name the same task field so reads and writes agree.
        return PlayerBindState::getClientFeedingTask;
    }

    @Override
    protected BiConsumer<PlayerBindState, PlayerStateTask> getTaskSetter() {
        return PlayerBindState::setClientFeedingTask;
    }
}
