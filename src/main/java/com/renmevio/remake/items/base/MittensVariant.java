/*
 * Holds each mittens variant's registry name and texture subfolder, read back through plain
 * getters; only the leather variant exists.
 */
package com.renmevio.remake.items.base;

/**
 * Mittens variant definitions.
 */
public enum MittensVariant {

	/**
	 * Both strings are "mittens" here but are stored separately, so changing one leaves the other
	 * as it is.
	 */
	LEATHER("mittens", "mittens");

	private final String registryName;
	private final String textureSubfolder;

	MittensVariant(String registryName, String textureSubfolder) {
		this.registryName = registryName;
		this.textureSubfolder = textureSubfolder;
	}

	public String getRegistryName() {
		return registryName;
	}

	public String getTextureSubfolder() {
		return textureSubfolder;
	}
}
