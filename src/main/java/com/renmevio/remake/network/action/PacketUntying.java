package com.renmevio.remake.network.action;

import com.renmevio.remake.network.base.AbstractProgressPacketWithRole;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.tasks.PlayerStateTask;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Network packet for syncing untying progress from server to client.
 *
 * This packet is sent from the server to the client when untying progress changes,
 * allowing the client to display the progress bar during the untying process.
 *
 * Inherits common progress logic from {@link AbstractProgressPacketWithRole}.
 */
public class PacketUntying extends AbstractProgressPacketWithRole {

	/**
	 * elapsedTicks becomes stateInfo. A value of -1 clears the client untying task; any other
	 * value advances it.
	 */
	public PacketUntying(
		int elapsedTicks,
		int maxTicks,
		boolean isHelper,
		String otherEntityName
	) {
		super(elapsedTicks, maxTicks, isHelper, otherEntityName);
	}

	/**
	 * Decodes a PacketUntying from the network buffer.
	 */
	public static PacketUntying decode(FriendlyByteBuf buf) {
		// The field order must mirror AbstractProgressPacketWithRole.encode: two ints, then the
		// role flag, then the name.
		var data = decodeRoleFields(buf);
		return new PacketUntying(
			data.stateInfo(),
			data.maxState(),
			data.isActiveRole(),
			data.otherEntityName()
		);
	}

	@Override
	protected Function<PlayerBindState, PlayerStateTask> getTaskGetter() {
		// The getter and setter must target the same untying slot. Otherwise the getter always
		// sees no task, and every packet builds a fresh one.
		return PlayerBindState::getClientUntyingTask;
	}

	@Override
	protected BiConsumer<PlayerBindState, PlayerStateTask> getTaskSetter() {
		return PlayerBindState::setClientUntyingTask;
	}
}
