package com.renmevio.remake.client.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.renmevio.remake.core.RenmeVioMod;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Represents a dynamically loaded texture from an online URL.
 *
 * <p>Accepts skins whose width is a multiple of 64 and height a multiple of 32,
 * up to {@value #MAX_DIMENSION} pixels per side, converts the old half-height layout
 * to a square one, and prepares base, clothes and fullSkin variants.</p>
 *
 * @see DynamicTextureManager
 */
@OnlyIn(Dist.CLIENT)
public class DynamicOnlineTexture {

	/** Maximum texture width or height in pixels */
	private static final int MAX_DIMENSION = 1280;

	// Textures (assigned on the render thread via RenderSystem.recordRenderCall)
	private DynamicTexture baseTexture;
	/**
	 * Same object as baseTexture when the source is already square; a separate texture only when
	 * the old layout was converted.
	 */
	private DynamicTexture clothesTexture;
	private DynamicTexture fullSkinTexture;

	/**
	 * Set during processImage and read again later inside the render-thread call, which picks the
	 * clothes texture from it.
	 */
	private boolean needsResize = false;
	private boolean valid = false;
	private final String sourceUrl;

	/**
	 * Create a new dynamic online texture from a downloaded NativeImage.
	 *
	 * @param image The downloaded texture as NativeImage
	 * @param sourceUrl The URL the texture was loaded from
	 */
	public DynamicOnlineTexture(NativeImage image, String sourceUrl) {
		this.sourceUrl = sourceUrl;

		if (image != null) {
			// valid is true once processing succeeds, but the textures are only created later on
			// the render thread. Until then the getters return null or -1 even though isValid() is
			// true.
			this.valid = processImage(image);
		}
	}

	private boolean processImage(NativeImage originalImage) {
		int width = originalImage.m_84982_();
		int height = originalImage.m_85084_();

		// This check must come first because 0 passes both modulo checks below.
		if (width == 0 || height == 0) {
			RenmeVioMod.LOGGER.warn(
				"[DynamicOnlineTexture] Invalid image dimensions: {}x{} from {}",
				width,
				height,
				sourceUrl
			);
			return false;
		}

		// For example 64x32, 64x64 and 128x128 pass, while 64x48 and 96x96 fail.
		if (height % 32 != 0 || width % 64 != 0) {
			RenmeVioMod.LOGGER.warn(
				"[DynamicOnlineTexture] Invalid skin dimensions: {}x{} (must be 64x32 or 64x64 multiples) from {}",
				width,
				height,
				sourceUrl
			);
			return false;
		}

		// The cap of 1280 is 20*64 and 40*32, so the cap itself is an accepted size.
		if (width > MAX_DIMENSION || height > MAX_DIMENSION) {
			RenmeVioMod.LOGGER.warn(
				"[DynamicOnlineTexture] Image too large: {}x{} (max {}) from {}",
				width,
				height,
				MAX_DIMENSION,
				sourceUrl
			);
			return false;
		}

		NativeImage[] copies = new NativeImage[3];
		try {
			// Each variant gets its own image because each DynamicTexture is built from a separate
			// image.
			NativeImage baseImageCopy = copies[0] = copyImage(originalImage);
			NativeImage clothesImageCopy;

			if (height == width) {
				// Standard 64x64 format
				clothesImageCopy = copies[1] = copyImage(originalImage);
			} else {
				// Old 64x32 format - convert to 64x64 for clothes wrapper
				needsResize = true;
				clothesImageCopy = copies[1] = convertOldFormat(originalImage);
			}

			// Built from the clothes image rather than the original, so fullSkin is always width x
			// width.
			NativeImage fullSkinImageCopy = copies[2] = createFullSkinImage(clothesImageCopy, width);
			if (!needsResize) {
				clothesImageCopy.close();
			}

			// Creating DynamicTexture uploads to the GPU, so it is deferred to the render thread.
			// The fields stay null until this runs.
			RenderSystem.recordRenderCall(() -> {
				this.baseTexture = new DynamicTexture(baseImageCopy);
				this.clothesTexture = needsResize
					? new DynamicTexture(clothesImageCopy)
					: baseTexture;
				this.fullSkinTexture = new DynamicTexture(fullSkinImageCopy);
			});

			return true;
		} catch (Exception e) {
			for (NativeImage copy : copies) {
				if (copy != null) {
					copy.close();
				}
			}
			RenmeVioMod.LOGGER.error(
				"[DynamicOnlineTexture] Failed to process image from {}: {}",
				sourceUrl,
				e.getMessage()
			);
			return false;
		}
	}

	private NativeImage copyImage(NativeImage source) {
		NativeImage copy = new NativeImage(
			source.m_85102_(),
			source.m_84982_(),
			source.m_85084_(),
			false
		);
		copy.m_85054_(source);
		return copy;
	}

	private NativeImage convertOldFormat(NativeImage source) {
		int width = source.m_84982_();
		int height = source.m_85084_();

		// For example a 128x64 source gives scale 2. The arm region is then 32x32 pixels copied
		// from (80,32) to (64,96).
		int scale = width / 64;

		// The result is square: its side equals the source width.
		NativeImage result = new NativeImage(source.m_85102_(), width, width, false);

		// Copy old content (top-left)
		try {
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					result.m_84988_(x, y, source.m_84985_(x, y));
				}
			}
		} catch (RuntimeException e) {
			result.close();
			throw e;
		}

		// Copy missing left arm from right arm
		copyRegion(source, result, 40 * scale, 16 * scale, 32 * scale, 48 * scale, 16 * scale, 16 * scale);
		// Copy missing left leg from right leg
		copyRegion(source, result, 0 * scale, 16 * scale, 16 * scale, 48 * scale, 16 * scale, 16 * scale);

		return result;
	}

	/**
	 * Pixels that would fall outside either image are skipped instead of throwing.
	 */
	private void copyRegion(
		NativeImage src,
		NativeImage dst,
		int srcX,
		int srcY,
		int dstX,
		int dstY,
		int width,
		int height
	) {
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if (
					srcX + x < src.m_84982_() &&
					srcY + y < src.m_85084_() &&
					dstX + x < dst.m_84982_() &&
					dstY + y < dst.m_85084_()
				) {
					dst.m_84988_(dstX + x, dstY + y, src.m_84985_(srcX + x, srcY + y));
				}
			}
		}
	}

	/**
	 * For width 64, quarter is 16, and three areas are made opaque: (0,0)-(16,16), (0,16)-(64,32)
	 * and (16,48)-(48,64). All other pixels keep their alpha.
	 */
	private NativeImage createFullSkinImage(NativeImage source, int width) {
		NativeImage fullSkinImage = new NativeImage(
			source.m_85102_(),
			width,
			width,
			false
		);

		fullSkinImage.m_85054_(source);

		int quarter = width / 4;
		setAreaOpaque(fullSkinImage, 0, 0, quarter, quarter);
		setAreaOpaque(fullSkinImage, 0, quarter, width, quarter * 2);
		setAreaOpaque(fullSkinImage, quarter, quarter * 3, quarter * 3, width);

		return fullSkinImage;
	}

	/**
	 * x2 and y2 are exclusive, and both ranges are clipped to the image size.
	 */
	private void setAreaOpaque(
		NativeImage image,
		int x1,
		int y1,
		int x2,
		int y2
	) {
		for (int x = x1; x < x2 && x < image.m_84982_(); x++) {
			for (int y = y1; y < y2 && y < image.m_85084_(); y++) {
				int pixel = image.m_84985_(x, y);
				// Set alpha to 255
				pixel = pixel | 0xFF000000;
				image.m_84988_(x, y, pixel);
			}
		}
	}

	/**
	 * @return The OpenGL texture ID for the base texture, or -1 if not loaded
	 */
	public int getBaseTextureId() {
		return baseTexture != null ? baseTexture.m_117963_() : -1;
	}

	/**
	 * @return The texture ID for clothes (converted to 64x64 if needed), or -1 if not loaded
	 */
	public int getClothesTextureId() {
		// Falls back to the base ID, so this is -1 only when the base texture is also missing.
		return clothesTexture != null ? clothesTexture.m_117963_() : getBaseTextureId();
	}

	/**
	 * @return The texture ID for full skin mode, or -1 if not loaded
	 */
	public int getFullSkinTextureId() {
		return fullSkinTexture != null ? fullSkinTexture.m_117963_() : -1;
	}

	/**
	 * Bind the clothes texture for rendering.
	 */
	public void bindClothes() {
		int id = getClothesTextureId();
		// When the ID is -1 nothing is bound, and whatever texture was bound before stays active.
		if (id != -1) {
			RenderSystem.setShaderTexture(0, id);
		}
	}

	/**
	 * Bind the full skin texture for rendering.
	 */
	public void bindFullSkin() {
		int id = getFullSkinTextureId();
		if (id != -1) {
			RenderSystem.setShaderTexture(0, id);
		}
	}

	/**
	 * Bind the base texture for rendering.
	 */
	public void bindBase() {
		int id = getBaseTextureId();
		if (id != -1) {
			RenderSystem.setShaderTexture(0, id);
		}
	}

	/**
	 * @return true if this texture loaded successfully and is ready to use
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * @return true if the original image was resized from 64x32 to 64x64
	 */
	public boolean wasResized() {
		return needsResize;
	}

	/**
	 * @return The URL this texture was loaded from
	 */
	public String getSourceUrl() {
		return sourceUrl;
	}

	/**
	 * Close and release OpenGL resources. Must be called on render thread.
	 */
	public void close() {
		if (baseTexture != null) {
			baseTexture.close();
			baseTexture = null;
		}
		if (clothesTexture != null && clothesTexture != baseTexture) {
			clothesTexture.close();
			clothesTexture = null;
		}
		if (fullSkinTexture != null) {
			fullSkinTexture.close();
			fullSkinTexture = null;
		}
		valid = false;
	}

	/**
	 * Get the clothes DynamicTexture for direct RenderType use.
	 *
	 * @return The clothes DynamicTexture, may be null if not loaded
	 */
	@Nullable
	public DynamicTexture getClothesTexture() {
		return clothesTexture;
	}

	/**
	 * Get the fullSkin DynamicTexture for direct RenderType use.
	 *
	 * @return The fullSkin DynamicTexture, may be null if not loaded
	 */
	@Nullable
	public DynamicTexture getFullSkinTexture() {
		return fullSkinTexture;
	}
}
