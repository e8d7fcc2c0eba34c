package com.renmevio.remake.state;

import com.renmevio.remake.items.base.PoseType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * Static utility for Human Chair state accessors.
 *
 * All methods use only vanilla ItemStack/CompoundTag and PoseType.
 */
public final class HumanChairHelper {

	/**
	 * Key strings read from the bind's tag; stacks stored under other keys read as inactive.
	 */
	public static final String NBT_KEY = "humanChairMode";
	public static final String NBT_FACING_KEY = "humanChairFacing";

	private HumanChairHelper() {} // Utility class

	// =========================================================================
	// Human Chair API
	// =========================================================================

	/**
	 * Check if Human Chair mode is active on the bind.
	 *
	 * @param bind The bind ItemStack
	 * @return true if Human Chair mode is active
	 */
	public static boolean isActive(ItemStack bind) {
		// An empty stack is never active.
		if (bind.m_41619_()) return false;
		CompoundTag tag = bind.m_41783_();
		// A stack with no tag reads as inactive.
		return tag != null && tag.m_128471_(NBT_KEY);
	}

	/**
	 * Get the facing yaw stored for Human Chair mode.
	 *
	 * @param bind The bind ItemStack
	 * @return Facing yaw, or 0 if not set
	 */
	public static float getFacing(ItemStack bind) {
		if (bind.m_41619_()) return 0.0F;
		CompoundTag tag = bind.m_41783_();
		// With no tag the facing is 0.
		return tag != null ? tag.m_128457_(NBT_FACING_KEY) : 0.0F;
	}

	/**
	 * Resolve the effective pose.
	 *
	 * <p>If the base pose is DOG and Human Chair mode is active on the bind,
	 * returns HUMAN_CHAIR instead. All other poses are returned unchanged.
	 *
	 * @param base The raw pose
	 * @param bind The bind ItemStack
	 * @return HUMAN_CHAIR if DOG + chair mode active, otherwise base unchanged
	 */
	public static PoseType resolveEffectivePose(PoseType base, ItemStack bind) {
		// Only DOG can become HUMAN_CHAIR. The bind is checked only when the pose is DOG.
		if (base == PoseType.DOG && isActive(bind)) {
			return PoseType.HUMAN_CHAIR;
		}
		return base;
	}

}
