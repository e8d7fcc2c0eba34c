package com.renmevio.remake.items.base;

/**
 * Represents which body parts are bound.
 */
public enum BindMode {
	/** Both arms and legs are bound */
	FULL("full", "renmevio.bindmode.full"),

	/** Only arms are bound */
	ARMS("arms", "renmevio.bindmode.arms"),

	/** Only legs are bound */
	LEGS("legs", "renmevio.bindmode.legs");

	private final String id;
	private final String translationKey;

	BindMode(String id, String translationKey) {
		this.id = id;
		this.translationKey = translationKey;
	}

	/**
	 * Gets the NBT string ID for this mode.
	 */
	public String getId() {
		return id;
	}

	/**
	 * Gets the translation key for display names.
	 */
	public String getTranslationKey() {
		return translationKey;
	}

	/**
	 * Gets the next mode in the cycle (FULL -> ARMS -> LEGS -> FULL).
	 */
	public BindMode next() {
		// The cycle follows declaration order, so adding or reordering constants changes it; LEGS
		// wraps back to FULL.
		return values()[(ordinal() + 1) % values().length];
	}

	/**
	 * Gets a BindMode from its string ID.
	 *
	 * @param id The string ID from NBT
	 * @return The corresponding BindMode, or FULL if null or not found
	 */
	public static BindMode fromId(String id) {
		// Lookup is case-sensitive against the id strings stored in NBT, so renaming an id makes
		// old stacks read as FULL.
		if (id == null) return FULL;
		for (BindMode mode : values()) {
			if (mode.id.equals(id)) {
				return mode;
			}
		}
		return FULL;
	}

	/**
	 * @return true if this mode binds the arms (FULL or ARMS)
	 */
	public boolean hasArmsBound() {
		return this == ARMS || this == FULL;
	}

	/**
	 * @return true if this mode binds the legs (FULL or LEGS)
	 */
	public boolean hasLegsBound() {
		return this == LEGS || this == FULL;
	}
}
