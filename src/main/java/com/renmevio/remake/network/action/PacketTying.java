package com.renmevio.remake.network.action;

import com.renmevio.remake.network.base.AbstractProgressPacketWithRole;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.tasks.PlayerStateTask;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Network packet for syncing tying progress to client.
 *
 * This packet is sent from the server to the client when tying progress changes,
 * allowing the client to display the progress bar during the tying process.
 *
 * Inherits common progress logic from {@link AbstractProgressPacketWithRole}.
 */
public class PacketTying extends AbstractProgressPacketWithRole {

	/**
	 * elapsedTicks becomes stateInfo. A value of -1 clears the client tying task; any other value
	 * advances it.
	 */
	public PacketTying(
		int elapsedTicks,
		int maxTicks,
		boolean isKidnapper,
		String otherEntityName
	) {
		super(elapsedTicks, maxTicks, isKidnapper, otherEntityName);
	}

	/**
	 * Decodes a PacketTying from the network buffer.
	 */
	public static PacketTying decode(FriendlyByteBuf buf) {
		// The field order must mirror AbstractProgressPacketWithRole.encode: two ints, then the
		// role flag, then the name.
		var data = decodeRoleFields(buf);
		return new PacketTying(
			data.stateInfo(),
			data.maxState(),
			data.isActiveRole(),
			data.otherEntityName()
		);
	}

	@Override
	protected Function<PlayerBindState, PlayerStateTask> getTaskGetter() {
		// The getter and setter must target the same tying slot. Otherwise the getter always sees
		// no task, and every packet builds a fresh one.
		return PlayerBindState::getClientTyingTask;
	}

	@Override
	protected BiConsumer<PlayerBindState, PlayerStateTask> getTaskSetter() {
		return PlayerBindState::setClientTyingTask;
	}
}
