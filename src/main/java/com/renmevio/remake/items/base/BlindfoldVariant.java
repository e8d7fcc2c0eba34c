package com.renmevio.remake.items.base;

/**
 * Enum representing blindfold variants.
 * Each variant has its own textures and color properties.
 */
public enum BlindfoldVariant {

	/**
	 * Classic textile blindfold.
	 * - Supports color
	 * - Uses blindfolds texture subfolder
	 */
	CLASSIC("classic_blindfold", true, "blindfolds"),

	/**
	 * Mask blindfold.
	 * - Supports color
	 * - Uses blindfolds/mask texture subfolder
	 */
	MASK("blindfold_mask", true, "blindfolds/mask");

	/**
	 * Each constant fixes these per variant; MASK's folder "blindfolds/mask" sits inside CLASSIC's
	 * "blindfolds", and both pass true for colour.
	 */
	private final String registryName;
	private final boolean supportsColor;
	private final String textureSubfolder;

	/**
	 * Constructor for BlindfoldVariant.
	 *
	 * @param registryName The registry name (e.g., "classic_blindfold")
	 * @param supportsColor Whether this variant supports color
	 * @param textureSubfolder Texture subfolder
	 */
	BlindfoldVariant(String registryName, boolean supportsColor, String textureSubfolder) {
		this.registryName = registryName;
		this.supportsColor = supportsColor;
		this.textureSubfolder = textureSubfolder;
	}

	/**
	 * @return The registry name for this variant
	 */
	public String getRegistryName() {
		return registryName;
	}

	/**
	 * @return true if this variant supports color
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
}
