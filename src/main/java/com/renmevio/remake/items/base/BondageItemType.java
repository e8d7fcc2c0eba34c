package com.renmevio.remake.items.base;

import org.jetbrains.annotations.Nullable;

/**
 * Enum representing different types of bondage items.
 * Each type maps to a slot index.
 */
public enum BondageItemType {
	/**
	 * Slot indices run 0 to 6 with no gaps or repeats, so fromSlotIndex finds exactly one type per
	 * index.
	 */
	BIND(0, "bind"),
	GAG(1, "gag"),
	BLINDFOLD(2, "blindfold"),
	EARPLUGS(3, "earplugs"),
	COLLAR(4, "collar"),
	CLOTHES(5, "clothes"),
	MITTENS(6, "mittens");

	private final int slotIndex;
	private final String name;

	BondageItemType(int slotIndex, String name) {
		this.slotIndex = slotIndex;
		this.name = name;
	}

	public int getSlotIndex() {
		return slotIndex;
	}

	public String getName() {
		// Lower-case id such as "bind", unlike the enum's own name(), which gives "BIND".
		return name;
	}

	/**
	 * Get BondageItemType from slot index, or null if none matches
	 */
	@Nullable
	public static BondageItemType fromSlotIndex(int slotIndex) {
		for (BondageItemType type : values()) {
			if (type.slotIndex == slotIndex) {
				return type;
			}
		}
		// Any index outside 0 to 6, such as 7 or -1, gives null.
		return null;
	}
}
