package com.renmevio.remake.items.base;

/**
 * Enum representing earplugs variants.
 * Each variant has its own textures.
 */
public enum EarplugsVariant {

	/**
	 * The only variant; its registry name "classic_earplugs" differs from its texture subfolder
	 * "earplugs".
	 */
	CLASSIC("classic_earplugs", "earplugs");

	private final String registryName;
	private final String textureSubfolder;

	/**
	 * Constructor for EarplugsVariant.
	 *
	 * @param registryName The registry name (e.g., "classic_earplugs")
	 * @param textureSubfolder Texture subfolder
	 */
	EarplugsVariant(String registryName, String textureSubfolder) {
		this.registryName = registryName;
		this.textureSubfolder = textureSubfolder;
	}

	/**
	 * @return The registry name for this variant
	 */
	public String getRegistryName() {
		return registryName;
	}

	/**
	 * @return Texture subfolder
	 */
	public String getTextureSubfolder() {
		return textureSubfolder;
	}
}
