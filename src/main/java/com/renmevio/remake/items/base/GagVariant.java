/*
 * Fixed set of gag kinds, each constant pairing a registry name with a GagMaterial, a tint flag, a
 * texture subfolder and 3D-model data, which callers read back through the plain getters below.
 * All fields are final and set once in the constructor, so a variant's properties never change at
 * runtime.
 */
package com.renmevio.remake.items.base;

import com.renmevio.remake.util.GagMaterial;

/**
 * Enum representing all gag variants.
 * Each variant corresponds to a specific gag type with its own model, textures,
 * and material properties.
 */
public enum GagVariant {

	/**
	 * Materials are shared across constants: CLOTH covers the first four variants and STUFFED the
	 * next group, so any code keyed on material treats those variants alike.
	 */
	CLOTH_GAG("cloth_gag", GagMaterial.CLOTH, true, "cloth", false, null),

	ROPES_GAG("ropes_gag", GagMaterial.CLOTH, true, "shibari", false, null),

	CLEAVE_GAG("cleave_gag", GagMaterial.CLOTH, true, "cleave", false, null),

	RIBBON_GAG("ribbon_gag", GagMaterial.CLOTH, false, "ribbon", false, null),

	BALL_GAG("ball_gag", GagMaterial.BALL, true, "ballgags/normal", false, null),

	BALL_GAG_STRAP("ball_gag_strap", GagMaterial.BALL, true, "ballgags/harness", false, null),

	TAPE_GAG("tape_gag", GagMaterial.TAPE, true, "tape", false, null),

	WRAP_GAG("wrap_gag", GagMaterial.STUFFED, false, "wrap", false, null),

	SLIME_GAG("slime_gag", GagMaterial.STUFFED, false, "slime", false, null),

	VINE_GAG("vine_gag", GagMaterial.STUFFED, false, "vine", false, null),

	WEB_GAG("web_gag", GagMaterial.STUFFED, false, "web", false, null),

	PANEL_GAG("panel_gag", GagMaterial.PANEL, false, "straitjacket", false, null),

	BEAM_PANEL_GAG("beam_panel_gag", GagMaterial.PANEL, false, "beam", false, null),

	CHAIN_PANEL_GAG("chain_panel_gag", GagMaterial.PANEL, false, "chain", false, null),

	LATEX_GAG("latex_gag", GagMaterial.LATEX, false, "latex", false, null),

	TUBE_GAG("tube_gag", GagMaterial.RING, false, "tube", false, null),

	/**
	 * Subfolder names are not unique to gags: BITE_GAG uses "armbinder" and PANEL_GAG uses
	 * "straitjacket", so a subfolder alone does not identify a variant.
	 */
	BITE_GAG("bite_gag", GagMaterial.BITE, false, "armbinder", false, null),

	SPONGE_GAG("sponge_gag", GagMaterial.SPONGE, false, "sponge", false, null),

	BAGUETTE_GAG("baguette_gag", GagMaterial.BAGUETTE, false, "baguette", false, null);

	private final String registryName;
	private final GagMaterial material;
	private final boolean supportsColor;
	private final String textureSubfolder;
	/**
	 * Every constant passes false here and null for modelPath, so uses3DModel() returns false for
	 * all declared variants.
	 */
	private final boolean uses3DModel;
	private final String modelPath;

	GagVariant(
		String registryName,
		GagMaterial material,
		boolean supportsColor,
		String textureSubfolder,
		boolean uses3DModel,
		String modelPath
	) {
		this.registryName = registryName;
		this.material = material;
		this.supportsColor = supportsColor;
		this.textureSubfolder = textureSubfolder;
		this.uses3DModel = uses3DModel;
		this.modelPath = modelPath;
	}

	public String getRegistryName() {
		return registryName;
	}

	public GagMaterial getMaterial() {
		return material;
	}

	public boolean supportsColor() {
		return supportsColor;
	}

	public String getTextureSubfolder() {
		return textureSubfolder;
	}

	public boolean uses3DModel() {
		return uses3DModel;
	}

	/**
	 * Returns null for every declared constant, in step with uses3DModel() being false.
	 */
	public String getModelPath() {
		return modelPath;
	}
}
