package com.renmevio.remake.client.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.RenmeVioMod;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Manages dynamic texture loading from online URLs (Imgur, Discord, etc.).
 *
 * <p>Features:</p>
 * <ul>
 *   <li>Async downloading (non-blocking UI)</li>
 *   <li>Image decoding via ImageIO</li>
 *   <li>Cache with a fixed size limit</li>
 *   <li>URL host whitelist for security</li>
 * </ul>
 *
 * @see DynamicOnlineTexture
 */
@OnlyIn(Dist.CLIENT)
public class DynamicTextureManager {

	/**
	 * Created lazily on the first getInstance call.
	 */
	private static DynamicTextureManager INSTANCE;

	// Constants
	private static final int CONNECT_TIMEOUT_MS = 10000; // 10 seconds
	private static final int READ_TIMEOUT_MS = 30000; // 30 seconds
	private static final int MAX_CACHE_SIZE = 50; // Max cached textures
	/**
	 * 5 * 60 * 1000 = 300000 ms.
	 */
	private static final long FAILED_URL_RETRY_MS = 5 * 60 * 1000; // 5 min before retry
	private static final int MAX_IMAGE_DIMENSION = 1280; // Same limit as DynamicOnlineTexture
	/**
	 * 1280 * 1280 * 16 = 26,214,400 bytes.
	 */
	private static final int MAX_DOWNLOAD_BYTES = MAX_IMAGE_DIMENSION * MAX_IMAGE_DIMENSION * 16;

	// Default whitelisted hosts
	private static final Set<String> DEFAULT_WHITELIST = Set.of(
		"i.imgur.com",
		"cdn.discordapp.com",
		"media.discordapp.net",
		"raw.githubusercontent.com",
		"user-images.githubusercontent.com",
		"64.media.tumblr.com",
		"www.minecraftskins.com",
		"minecraftskins.com",
		"textures.minecraft.net",
		"crafatar.com",
		"mc-heads.net",
		"minotar.net",
		"novaskin.me",
		"t.novaskin.me",
		"s.namemc.com",
		"namemc.com"
	);

	// Thread pool for async downloads
	private final Executor downloadExecutor = Executors.newFixedThreadPool(2, r -> {
		// Daemon threads so that pending downloads do not keep the JVM alive at shutdown.
		Thread t = new Thread(r, "RenmeVio-TextureDownloader");
		t.setDaemon(true);
		return t;
	});

	// Texture cache: URL -> DynamicOnlineTexture
	private final Map<String, DynamicOnlineTexture> textureCache = new ConcurrentHashMap<>();

	// Pending downloads
	private final Map<String, CompletableFuture<DynamicOnlineTexture>> pendingDownloads = new ConcurrentHashMap<>();

	// Failed URLs (for retry policy)
	private final Map<String, Long> failedUrls = new ConcurrentHashMap<>();

	// Registered texture locations
	private final Map<String, ResourceLocation> registeredTextures = new ConcurrentHashMap<>();

	private DynamicTextureManager() {}

	/**
	 * Get the singleton instance.
	 */
	public static DynamicTextureManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DynamicTextureManager();
		}
		return INSTANCE;
	}

	/**
	 * Get or download a texture from a URL.
	 *
	 * @param url The online URL to download from
	 * @return The DynamicOnlineTexture if loaded, null otherwise
	 */
	@Nullable
	public DynamicOnlineTexture getTexture(String url) {
		// Null and empty URLs never start a download.
		if (url == null || url.isEmpty()) {
			return null;
		}

		if (!ModConfig.CLIENT.enableDynamicTextures.get()) {
			return null;
		}

		// Check cache first
		DynamicOnlineTexture cached = textureCache.get(url);
		// Only valid textures are ever put in the cache, so a hit can be returned as-is.
		if (cached != null) {
			return cached;
		}

		// Check if previously failed (with expiry)
		Long failTime = failedUrls.get(url);
		// A failed URL is skipped for 5 minutes after its failure. After that, the next call
		// starts a new download.
		if (failTime != null && System.currentTimeMillis() - failTime < FAILED_URL_RETRY_MS) {
			return null;
		}

		// Start async download
		if (!pendingDownloads.containsKey(url)) {
			// The first calls for a URL always return null. Callers have to keep asking until the
			// download completes and fills the cache.
			downloadAsync(url);
		}

		return null;
	}

	/**
	 * Check if a texture is ready without triggering download.
	 */
	public boolean isTextureReady(String url) {
		if (url == null || url.isEmpty()) return false;
		DynamicOnlineTexture tex = textureCache.get(url);
		return tex != null && tex.isValid();
	}

	/**
	 * Start an async download for a URL.
	 */
	private void downloadAsync(String url) {
		CompletableFuture<DynamicOnlineTexture> future = CompletableFuture.supplyAsync(() -> {
			try {
				return downloadTexture(url);
			} catch (Exception e) {
				RenmeVioMod.LOGGER.warn("[DynamicTextureManager] Download failed for {}: {}", url, e.getMessage());
				return null;
			}
		}, downloadExecutor);

		// This is stored before the completion handler is attached, so the handler's remove always
		// runs after this put.
		pendingDownloads.put(url, future);

		// Handle completion: cache the texture or remember the failure
		future.thenAccept(texture -> {
			// Removed before anything else, so a failed URL no longer counts as pending once the
			// failure is recorded.
			if (!pendingDownloads.remove(url, future)) {
				// Invalidated while downloading; the result is discarded on the render thread, after
				// its textures are created there.
				if (texture != null) {
					RenderSystem.recordRenderCall(texture::close);
				}
				return;
			}

			if (texture != null && texture.isValid()) {
				// Check cache size limit
				if (textureCache.size() >= MAX_CACHE_SIZE) {
					// Evict the first entry in the cache's iteration order
					evictOldest();
				}

				textureCache.put(url, texture);
				RenmeVioMod.LOGGER.info("[DynamicTextureManager] Loaded texture from {}", url);
			} else {
				failedUrls.put(url, System.currentTimeMillis());
				RenmeVioMod.LOGGER.warn("[DynamicTextureManager] Failed to load texture from {}", url);
			}
		});
	}

	/**
	 * Download and process a texture from a URL.
	 * Called on background thread - returns texture ready for GL upload.
	 */
	@Nullable
	private DynamicOnlineTexture downloadTexture(String urlString) {
		HttpURLConnection conn = null;
		try {
			// The prefix check is case-sensitive, and plain http URLs are always rejected.
			if (!urlString.startsWith("https://")) {
				RenmeVioMod.LOGGER.warn("[DynamicTextureManager] Rejected non-HTTPS URL: {}", urlString);
				return null;
			}

			URL url = URI.create(urlString).toURL();

			// Check host whitelist
			String host = url.getHost().toLowerCase();
			// The host is lowercased before matching. When the whitelist setting is off, any host
			// is accepted.
			if (ModConfig.CLIENT.useTextureHostWhitelist.get() && !isHostWhitelisted(host)) {
				RenmeVioMod.LOGGER.warn("[DynamicTextureManager] Host not whitelisted: {}", host);
				return null;
			}

			// Open connection with User-Agent
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			conn.setRequestProperty(
				"User-Agent",
				"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
			);
			conn.setRequestProperty(
				"Accept",
				"image/avif,image/webp,image/apng,image/svg+xml,image/*,*/*;q=0.8"
			);
			conn.setRequestProperty("Accept-Language", "en-US,en;q=0.9");
			// HttpURLConnection does not follow a redirect that switches protocol. An https to
			// http redirect therefore ends in a non-200 code and is rejected below.
			conn.setInstanceFollowRedirects(true);

			// Check response
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				RenmeVioMod.LOGGER.warn("[DynamicTextureManager] HTTP {} for {}", responseCode, urlString);
				return null;
			}

			// The host reached after any redirects must pass the same whitelist check
			String finalHost = conn.getURL().getHost().toLowerCase();
			if (ModConfig.CLIENT.useTextureHostWhitelist.get() && !isHostWhitelisted(finalHost)) {
				RenmeVioMod.LOGGER.warn("[DynamicTextureManager] Host not whitelisted: {}", finalHost);
				return null;
			}

			// Log Content-Type
			String contentType = conn.getContentType();
			RenmeVioMod.LOGGER.debug("[DynamicTextureManager] Content-Type: {} for {}", contentType, urlString);

			long contentLength = conn.getContentLengthLong();
			// Servers that send no length report -1 and pass this check. The read below enforces
			// the same cap.
			if (contentLength > MAX_DOWNLOAD_BYTES) {
				RenmeVioMod.LOGGER.warn("[DynamicTextureManager] Response too large ({} bytes) from {}", contentLength, urlString);
				return null;
			}

			// Read image data
			try (InputStream is = conn.getInputStream()) {
				// Reading one byte past the cap is what tells an oversized body apart from one of
				// exactly MAX_DOWNLOAD_BYTES.
				byte[] imageBytes = is.readNBytes(MAX_DOWNLOAD_BYTES + 1);
				if (imageBytes.length > MAX_DOWNLOAD_BYTES) {
					RenmeVioMod.LOGGER.warn("[DynamicTextureManager] Response exceeds {} bytes from {}", MAX_DOWNLOAD_BYTES, urlString);
					return null;
				}
				RenmeVioMod.LOGGER.info("[DynamicTextureManager] Downloaded {} bytes (Content-Type: {}) from {}", imageBytes.length, contentType, urlString);

				if (imageBytes.length == 0) {
					RenmeVioMod.LOGGER.warn("[DynamicTextureManager] Empty response from {}", urlString);
					return null;
				}

				// Check for HTML response
				if (imageBytes.length > 0 && imageBytes[0] == '<') {
					// A body starting with '<' is treated as markup such as an error page. Up to
					// 200 bytes of it are logged.
					String preview = new String(imageBytes, 0, Math.min(200, imageBytes.length));
					RenmeVioMod.LOGGER.warn("[DynamicTextureManager] Response looks like HTML, not an image: {}", preview);
					return null;
				}

				// Convert to NativeImage via ImageIO
				NativeImage image = readImageAsNative(new ByteArrayInputStream(imageBytes), urlString);

				if (image == null) {
					// Logs the leading bytes as hex so the real file type can be identified when
					// decoding fails.
					StringBuilder hexPreview = new StringBuilder();
					for (int i = 0; i < Math.min(16, imageBytes.length); i++) {
						hexPreview.append(String.format("%02X ", imageBytes[i]));
					}
					RenmeVioMod.LOGGER.warn("[DynamicTextureManager] First 16 bytes: {}", hexPreview);
					return null;
				}

				// Create DynamicOnlineTexture (processes image, may convert old format). It works on
				// copies, so the decoded image is closed here.
				DynamicOnlineTexture texture = new DynamicOnlineTexture(image, urlString);
				image.close();
				return texture;
			}
		} catch (Exception e) {
			RenmeVioMod.LOGGER.error("[DynamicTextureManager] Error downloading {}: {}", urlString, e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Read image using ImageIO.
	 * Returns a NativeImage in RGBA format.
	 */
	@Nullable
	private NativeImage readImageAsNative(InputStream is, String urlString) {
		try {
			BufferedImage bufferedImage = null;
			try (ImageInputStream iis = ImageIO.createImageInputStream(is)) {
				if (iis != null) {
					Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
					// Only the first matching reader is tried. If none matches, bufferedImage
					// stays null.
					if (readers.hasNext()) {
						ImageReader reader = readers.next();
						try {
							reader.setInput(iis, true, true);
							// The size comes from the image header before the pixels are decoded,
							// so oversized images are rejected without decoding them.
							int width = reader.getWidth(0);
							int height = reader.getHeight(0);
							if (width > MAX_IMAGE_DIMENSION || height > MAX_IMAGE_DIMENSION) {
								RenmeVioMod.LOGGER.warn(
									"[DynamicTextureManager] Image too large: {}x{} (max {}) from {}",
									width, height, MAX_IMAGE_DIMENSION, urlString
								);
								return null;
							}
							bufferedImage = reader.read(0);
						} finally {
							reader.dispose();
						}
					}
				}
			}
			if (bufferedImage == null) {
				RenmeVioMod.LOGGER.warn(
					"[DynamicTextureManager] ImageIO could not read image from {} - format may be unsupported or data is not an image",
					urlString
				);
				return null;
			}

			RenmeVioMod.LOGGER.debug(
				"[DynamicTextureManager] Read image {}x{} from {}",
				bufferedImage.getWidth(), bufferedImage.getHeight(), urlString
			);

			// Convert to PNG bytes and load via NativeImage for consistent RGBA handling
			ByteArrayOutputStream pngOutput = new ByteArrayOutputStream();
			// Whatever the source format, the bytes passed on are always PNG.
			ImageIO.write(bufferedImage, "PNG", pngOutput);
			byte[] pngBytes = pngOutput.toByteArray();

			RenmeVioMod.LOGGER.debug("[DynamicTextureManager] Converted to {} PNG bytes", pngBytes.length);

			try (ByteArrayInputStream pngInput = new ByteArrayInputStream(pngBytes)) {
				return NativeImage.m_85058_(pngInput);
			}
		} catch (Exception e) {
			RenmeVioMod.LOGGER.error(
				"[DynamicTextureManager] Failed to convert image from {}: {}",
				urlString, e.getMessage(), e
			);
			return null;
		}
	}

	/**
	 * Check if a host is in the whitelist.
	 */
	private boolean isHostWhitelisted(String host) {
		// Always allow default whitelist
		if (DEFAULT_WHITELIST.contains(host)) {
			return true;
		}

		// Check custom whitelist from config
		List<? extends String> customWhitelist = ModConfig.CLIENT.textureHostWhitelist.get();
		for (String allowed : customWhitelist) {
			// A custom entry matches the host itself and any of its subdomains. For example
			// "example.com" matches "cdn.example.com" but not "badexample.com", thanks to the
			// leading dot.
			if (host.equals(allowed.toLowerCase()) || host.endsWith("." + allowed.toLowerCase())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Evict the first cache entry in iteration order.
	 */
	private void evictOldest() {
		Iterator<Map.Entry<String, DynamicOnlineTexture>> iterator = textureCache.entrySet().iterator();
		if (iterator.hasNext()) {
			Map.Entry<String, DynamicOnlineTexture> entry = iterator.next();
			// Closes the evicted texture and drops both of its registered keys, so
			// getTextureLocation cannot return them again.
			entry.getValue().close();
			iterator.remove();
			registeredTextures.remove(entry.getKey() + "_clothes");
			registeredTextures.remove(entry.getKey() + "_fullskin");
		}
	}

	/**
	 * Get a ResourceLocation for binding a texture.
	 * Registers the texture with the Minecraft texture manager if needed.
	 *
	 * @param url The source URL
	 * @param fullSkin If true, return the fullSkin variant
	 * @return ResourceLocation to bind, or null if texture not ready
	 */
	@Nullable
	public ResourceLocation getTextureLocation(String url, boolean fullSkin) {
		DynamicOnlineTexture texture = getTexture(url);
		if (texture != null && texture.isValid()) {
			String key = url + (fullSkin ? "_fullskin" : "_clothes");

			// When the variant is not created yet the mapping function returns null, which
			// computeIfAbsent does not store. The registration is then retried on the next call.
			return registeredTextures.computeIfAbsent(key, k -> {
				DynamicTexture dynTex = fullSkin
					? texture.getFullSkinTexture()
					: texture.getClothesTexture();
				if (dynTex == null) return null;

				// Generate unique resource location
				int hash = Math.abs(key.hashCode());
				ResourceLocation loc = ResourceLocation.fromNamespaceAndPath(
					"renmevio",
					"dynamic/clothes_" + hash
				);

				// Register with texture manager
				Minecraft.m_91087_().m_91097_().m_118495_(loc, dynTex);
				return loc;
			});
		}
		return null;
	}

	/**
	 * Invalidate a cached texture.
	 */
	public void invalidate(String url) {
		DynamicOnlineTexture tex = textureCache.remove(url);
		if (tex != null) {
			tex.close();
		}
		pendingDownloads.remove(url);
		failedUrls.remove(url);
		// Both variant keys are dropped so that a later request registers fresh locations.
		registeredTextures.remove(url + "_clothes");
		registeredTextures.remove(url + "_fullskin");
	}

	/**
	 * Clear all cached textures.
	 */
	public void clearAll() {
		for (DynamicOnlineTexture tex : textureCache.values()) {
			tex.close();
		}
		textureCache.clear();
		pendingDownloads.clear();
		failedUrls.clear();
		registeredTextures.clear();
		RenmeVioMod.LOGGER.info("[DynamicTextureManager] Cleared all texture caches");
	}

	/**
	 * Cleanup stale entries (call periodically).
	 */
	public void cleanupStale() {
		long now = System.currentTimeMillis();

		// Clear old failed URLs (double the retry time)
		failedUrls.entrySet().removeIf(e -> now - e.getValue() > FAILED_URL_RETRY_MS * 2);
	}

	/**
	 * Get cache statistics for debugging.
	 */
	public String getCacheStats() {
		return String.format(
			"Cache: %d textures, %d pending, %d failed",
			textureCache.size(),
			pendingDownloads.size(),
			failedUrls.size()
		);
	}
}
