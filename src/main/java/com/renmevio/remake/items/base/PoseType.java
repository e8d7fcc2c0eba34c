package com.renmevio.remake.items.base;

/**
 * Defines all possible bondage poses and their associated animations.
 */
public enum PoseType {
	// ===== BIND TYPE MAPPED POSES =====
	/** Default bondage pose */
	STANDARD("tied_up_basic", "basic"),
	STRAITJACKET("straitjacket", "straitjacket"),
	WRAP("wrap", "wrap"),
	LATEX_SACK("latex_sack", "latex_sack"),

	// ===== SPECIAL POSES =====
	/** Dog position */
	DOG("tied_up_dog", "dog"),
	HUMAN_CHAIR("human_chair", "human_chair");

	/**
	 * animationId and bindTypeName are independent, as STANDARD shows ("tied_up_basic" vs
	 * "basic"). Neither can be derived from the constant name.
	 */
	private final String animationId;
	private final String bindTypeName;

	PoseType(String animationId, String bindTypeName) {
		this.animationId = animationId;
		this.bindTypeName = bindTypeName;
	}

	/** Returns the animation ID (e.g., "tied_up_basic") */
	public String getAnimationId() {
		return animationId;
	}

	/** Returns the corresponding BindType name (e.g., "basic", "dog") */
	public String getBindTypeName() {
		return bindTypeName;
	}
}
