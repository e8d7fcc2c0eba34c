package com.renmevio.remake.items.base;

/**
 * Knife variant definitions with durability and cutting speed.
 */
public enum KnifeVariant {

	STONE("stone_knife", 100, 5), // 20 seconds
	IRON("iron_knife", 160, 8), // 20 seconds
	GOLDEN("golden_knife", 300, 12); // 25 seconds

	private final String registryName;
	private final int durability;
	private final int cuttingSpeed;

	KnifeVariant(String registryName, int durability, int cuttingSpeed) {
		this.registryName = registryName;
		this.durability = durability;
		this.cuttingSpeed = cuttingSpeed;
	}

	public String getRegistryName() {
		return registryName;
	}

	public int getDurability() {
		return durability;
	}

	public int getCuttingSpeed() {
		return cuttingSpeed;
	}

	/**
	 * Get the maximum cutting time in seconds.
	 *
	 * @return The number of seconds of continuous use this knife can provide
	 */
	public int getMaxCuttingTimeSeconds() {
		// Integer division truncates, e.g. GOLDEN gives 300 / 12 = 25 and IRON gives 160 / 8 = 20.
		// A cuttingSpeed of 0 would throw ArithmeticException.
		return durability / cuttingSpeed;
	}
}
