package com.renmevio.remake.items.base;

import com.renmevio.remake.core.ModConfig;

/**
 * Enum representing all bind variants.
 * Each variant corresponds to a specific bind type with its own textures
 * and properties.
 */
public enum BindVariant {

	/**
	 * Only ROPES, SHIBARI and DUCT_TAPE pass true for colour support.
	 */
	ROPES("ropes", PoseType.STANDARD, true, "ropes"),

	ARMBINDER("armbinder", PoseType.STANDARD, false, "armbinder"),
	/**
	 * Shares the armbinder texture folder but uses the DOG pose.
	 */
	DOGBINDER("dogbinder", PoseType.DOG, false, "armbinder"),

	CHAIN("chain", PoseType.STANDARD, false, "chain"),

	RIBBON("ribbon", PoseType.STANDARD, false, "ribbon"),

	SLIME("slime", PoseType.STANDARD,false, "slime"),

	VINE_SEED("vine_seed", PoseType.STANDARD, false, "vine"),

	WEB_BIND("web_bind", PoseType.STANDARD, false, "web"),

	SHIBARI("shibari", PoseType.STANDARD, true, "shibari"),

	LEATHER_STRAPS("leather_straps", PoseType.STANDARD, false, "straps"),

	MEDICAL_STRAPS("medical_straps", PoseType.STANDARD, false, "straps"),

	BEAM_CUFFS("beam_cuffs", PoseType.STANDARD, false, "beam"),

	DUCT_TAPE("duct_tape", PoseType.STANDARD, true, "tape"),

	STRAITJACKET("straitjacket", PoseType.STRAITJACKET, false, "straitjacket"),

	WRAP("wrap", PoseType.WRAP, false, "wrap"),

	LATEX_SACK("latex_sack", PoseType.LATEX_SACK, false, "latex");

	/** Registry name (e.g., "ropes") */
	private final String registryName;

	/** Pose type */
	private final PoseType poseType;

	/** Whether this bind supports color tinting */
	private final boolean supportsColor;

	/** Texture subfolder */
	private final String textureSubfolder;

	/**
	 * Constructor for BindVariant.
	 *
	 * @param registryName Registry name (e.g., "ropes")
	 * @param poseType Pose type
	 * @param supportsColor Whether this bind supports color tinting
	 * @param textureSubfolder Texture subfolder
	 */
	BindVariant(
		String registryName,
		PoseType poseType,
		boolean supportsColor,
		String textureSubfolder
	) {
		this.registryName = registryName;
		this.poseType = poseType;
		this.supportsColor = supportsColor;
		this.textureSubfolder = textureSubfolder;
	}

	/**
	 * Get the registry name for this variant.
	 *
	 * @return Registry name (e.g., "ropes", "armbinder", "chain")
	 */
	public String getRegistryName() {
		return registryName;
	}

	/**
	 * Get the resistance value for this bind variant.
	 * Reads from config; returns 100 for binds not in the resistance config.
	 *
	 * @return Resistance value from config, or default 100
	 */
	public int getResistance() {
		// Map BindVariant to registry name used in SERVER.bindResistances config
		String key = registryName;

		// Translate to config registry names
		if (key.equals("ropes")) key = "rope";
		// Several variants share one config entry: shibari reads "rope", both strap variants read
		// "armbinder" and beam_cuffs reads "chain". Names with no mapping are looked up unchanged,
		// for example "latex_sack".
		if (key.equals("vine_seed")) key = "vine";
		if (key.equals("web_bind")) key = "web";
		if (key.equals("duct_tape")) key = "tape";
		if (key.equals("shibari")) key = "rope";
		if (key.equals("leather_straps")) key = "armbinder";
		if (key.equals("medical_straps")) key = "armbinder";
		if (key.equals("beam_cuffs")) key = "chain";

		// Look up in config (null-safe before the config is loaded)
		if (ModConfig.SERVER != null
				&& ModConfig.SERVER.bindResistances.containsKey(key)) {
			// Falls back to 100 both while SERVER is still null and when the key is absent from
			// bindResistances.
			return ModConfig.SERVER.bindResistances.get(key).get();
		}

		// Default if not in config
		return 100;
	}

	/**
	 * Get the pose type.
	 *
	 * @return PoseType enum value
	 */
	public PoseType getPoseType() {
		return poseType;
	}

	/**
	 * @return true if this bind supports color tinting (paintable binds)
	 */
	public boolean supportsColor() {
		return supportsColor;
	}

	/**
	 * @return Texture subfolder
	 */
	public String getTextureSubfolder() {
		return textureSubfolder;
	}

	/**
	 * Get the item name for this variant.
	 *
	 * @return Item name (same as the registry name, e.g., "ropes")
	 */
	public String getItemName() {
		// Returns the same field as getRegistryName.
		return  registryName;
	}

}
