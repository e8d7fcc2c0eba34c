package com.renmevio.remake.entities.kidnapper.components;

import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.entities.KidnapperItemSelector;
import com.renmevio.remake.entities.KidnapperTheme;
import com.renmevio.remake.entities.KidnapperVariant;
import com.renmevio.remake.items.base.ItemColor;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Manages Kidnapper appearance (variant, theme, colors).
 *
 * <p>Contains the appearance logic:
 * <ul>
 *   <li>Variant management</li>
 *   <li>Theme/color system</li>
 *   <li>Item selection coordination</li>
 *   <li>Texture path generation</li>
 *   <li>NBT persistence for appearance</li>
 * </ul></p>
 *
 * @see IAppearanceHost for the host interface implemented by EntityKidnapper
 * @see KidnapperVariant for skin variants
 * @see KidnapperTheme for color themes
 * @see KidnapperItemSelector for RNG item selection
 */
public class KidnapperAppearance {

	private final EntityKidnapper entity;
	private final IAppearanceHost host;

	// SynchedEntityData accessors
	private final EntityDataAccessor<String> dataVariantId;
	/**
	 * All three synced values are strings. An empty string is treated as "not set" by the getters
	 * below.
	 */
	private final EntityDataAccessor<String> dataTheme;
	private final EntityDataAccessor<String> dataThemeColor;

	// Cached variant (resolved from synced ID or computed from UUID)
	@Nullable
	private volatile KidnapperVariant kidnapperVariant;

	// Theme/color state (mirrored in SynchedEntityData)
	@Nullable
	private KidnapperTheme currentTheme;

	/**
	 * The color may stay null while a theme is set. In that case the color entry in synced data is
	 * never written.
	 */
	@Nullable
	private ItemColor themeColor;

	// Item selection result
	@Nullable
	private KidnapperItemSelector.SelectionResult itemSelection;

	/**
	 * Create a new KidnapperAppearance component.
	 *
	 * @param entity        The parent EntityKidnapper
	 * @param host          The appearance host interface
	 * @param dataVariantId SynchedEntityData accessor for variant ID
	 * @param dataTheme     SynchedEntityData accessor for theme name
	 * @param dataThemeColor SynchedEntityData accessor for theme color
	 */
	public KidnapperAppearance(
			EntityKidnapper entity,
			IAppearanceHost host,
			EntityDataAccessor<String> dataVariantId,
			EntityDataAccessor<String> dataTheme,
			EntityDataAccessor<String> dataThemeColor) {
		this.entity = entity;
		this.host = host;
		this.dataVariantId = dataVariantId;
		this.dataTheme = dataTheme;
		this.dataThemeColor = dataThemeColor;
	}

	// =========================================================================
	// SECTION: Variant Management
	// =========================================================================

	/**
	 * Set the kidnapper variant. Updates the cached variant AND
	 * syncs the variant ID to SynchedEntityData for client resolution.
	 *
	 * @param variant The variant to set; null is ignored
	 */
	public void setKidnapperVariant(KidnapperVariant variant) {
		// A null variant leaves the cached variant, the synced ID, arms, gender and name
		// unchanged.
		if (variant == null) {
			RenmeVioMod.LOGGER.warn(
					"[KidnapperAppearance] Attempted to set null kidnapper variant");
			return;
		}
		// The cache is set first, then the synced ID, arms, gender and name are pushed from the
		// same variant.
		this.kidnapperVariant = variant;

		// Store variant ID in SynchedEntityData so client can resolve it
		host.setEntityDataString(dataVariantId, variant.id());

		// Sync slim arms and gender from variant
		host.setSlimArms(variant.hasSlimArms());
		host.setGender(variant.gender());

		// Apply the variant's name to this entity
		applyVariantName(variant);
	}

	/**
	 * Get the kidnapper variant. Resolves the variant from the
	 * SynchedEntityData-stored ID if not cached, otherwise falls back
	 * to computing it from the UUID.
	 *
	 * @return The kidnapper variant
	 */
	@Nullable
	public KidnapperVariant getKidnapperVariant() {
		// Resolve variant from the synced ID
		if (kidnapperVariant == null
				&& !getKidnapperVariantId().isEmpty()) {
			// Resolution order is: cached value, then the synced ID, then the UUID. Once cached,
			// later changes to the synced ID are not seen until invalidateVariantCache() is
			// called.
			kidnapperVariant = lookupVariantById(
					getKidnapperVariantId());
		}
		// Fallback: compute from UUID
		if (kidnapperVariant == null) {
			// A variant computed from the UUID here is only cached; unlike setKidnapperVariant it
			// is not written to synced data.
			kidnapperVariant = computeVariantForEntity(host.getUUID());
		}
		return kidnapperVariant;
	}

	/**
	 * Look up a variant by ID.
	 * Delegates to entity.
	 *
	 * @param variantId The variant ID to look up
	 * @return The matching variant, or null if not found
	 */
	protected KidnapperVariant lookupVariantById(String variantId) {
		return entity.lookupVariantById(variantId);
	}

	/**
	 * Compute the appropriate variant for this entity.
	 * Delegates to entity.
	 *
	 * @param entityUUID The entity UUID
	 * @return The selected variant
	 */
	protected KidnapperVariant computeVariantForEntity(UUID entityUUID) {
		return entity.computeVariantForEntity(entityUUID);
	}

	/**
	 * Get the texture folder for this entity's variants.
	 * Delegates to entity.
	 *
	 * @return The texture folder path
	 */
	protected String getVariantTextureFolder() {
		return entity.getVariantTextureFolder();
	}

	/**
	 * Get the default variant ID for this entity type.
	 * Delegates to entity.
	 *
	 * @return The default variant ID
	 */
	protected String getDefaultVariantId() {
		return entity.getDefaultVariantId();
	}

	/**
	 * Apply the variant's name to this entity.
	 * Delegates to entity.
	 *
	 * @param variant The variant whose name should be applied
	 */
	protected void applyVariantName(KidnapperVariant variant) {
		entity.applyVariantName(variant);
	}

	/**
	 * Get the NBT key for the variant ID.
	 * Delegates to entity.
	 *
	 * @return The NBT key string
	 */
	protected String getVariantNBTKey() {
		return entity.getVariantNBTKey();
	}

	/**
	 * Get the current kidnapper variant ID string.
	 * Works on both client and server side (reads from SynchedEntityData).
	 *
	 * @return The variant ID, or empty string if not set
	 */
	public String getKidnapperVariantId() {
		return host.getEntityDataString(dataVariantId);
	}

	/**
	 * Get the texture ResourceLocation for this kidnapper's current variant.
	 *
	 * @return The skin texture ResourceLocation
	 */
	public ResourceLocation getSkinTexture() {
		String variantId = getKidnapperVariantId();
		if (!variantId.isEmpty()) {
			// The path is folder + ID + ".png", so the folder must end with a separator. For
			// example, folder "skins/" and ID "a" give "renmevio:skins/a.png". The path reads the
			// synced ID, not the cached variant.
			return ResourceLocation.fromNamespaceAndPath(
					"renmevio",
					getVariantTextureFolder() + variantId + ".png");
		}
		// Fallback to default variant
		return ResourceLocation.fromNamespaceAndPath(
				"renmevio",
				getVariantTextureFolder() +
						getDefaultVariantId() +
						".png");
	}

	/**
	 * Reset the cached variant (call if entity UUID changes).
	 * Forces re-computation or re-lookup on next getKidnapperVariant() call.
	 */
	public void invalidateVariantCache() {
		this.kidnapperVariant = null;
	}

	// =========================================================================
	// SECTION: Theme/Color System
	// =========================================================================

	/**
	 * Initialize appearance on spawn.
	 */
	public void initializeAppearance() {
		// Both steps return early once a value is set, so calling this after loadFromNBT keeps the
		// loaded variant and theme.
		initializeVariantOnSpawn();
		initializeTheme();
	}

	/**
	 * Initialize kidnapper variant on spawn (server side).
	 * Computes the variant from UUID and syncs it to SynchedEntityData.
	 */
	protected void initializeVariantOnSpawn() {
		// Returns when there is no level or its f_46443_ flag is set, so only the other side
		// computes and syncs the variant.
		if (host.level() == null || host.level().f_46443_) return;
		if (getKidnapperVariantId().isEmpty()) {
			KidnapperVariant variant = computeVariantForEntity(
					host.getUUID());
			setKidnapperVariant(variant);
		}
	}

	/**
	 * Initialize random theme appearance (server side).
	 */
	protected void initializeTheme() {
		if (host.level() == null || host.level().f_46443_) return;
		if (currentTheme == null) {
			// Use KidnapperItemSelector for RNG item selection
			itemSelection = selectItemsForKidnapper();
			// The selector's result and its theme must be non-null, because theme.name() is read
			// below.
			currentTheme = itemSelection.theme;
			themeColor = itemSelection.color;

			// Store in synced data for client restoration
			host.setEntityDataString(dataTheme, currentTheme.name());
			if (themeColor != null) {
				host.setEntityDataString(dataThemeColor,
						themeColor.getName());
			}
		}
	}

	/**
	 * Select items for this kidnapper.
	 * Delegates to entity.
	 *
	 * @return The selected items result containing theme, color, and items
	 */
	protected KidnapperItemSelector.SelectionResult selectItemsForKidnapper() {
		return entity.selectItemsForKidnapper();
	}

	/**
	 * Get the current theme.
	 *
	 * @return The kidnapper theme
	 */
	public KidnapperTheme getTheme() {
		// An unknown theme name leaves the theme null, so the parse and its debug log repeat on
		// every call.
		if (currentTheme == null) {
			// Try to restore from synced data (client-side)
			String themeName = host.getEntityDataString(dataTheme);
			if (!themeName.isEmpty()) {
				try {
					currentTheme = KidnapperTheme.valueOf(themeName);
				} catch (IllegalArgumentException e) {
					// Invalid theme name, leave theme unset
					RenmeVioMod.LOGGER.debug(
							"[KidnapperAppearance] Invalid theme from synced data: {}",
							themeName);
				}
			}
		}
		return currentTheme;
	}

	/**
	 * Get the current theme color.
	 *
	 * @return The theme color, or null if not set
	 */
	@Nullable
	public ItemColor getThemeColor() {
		if (themeColor == null) {
			// Try to restore from synced data (client-side)
			String colorName = host.getEntityDataString(dataThemeColor);
			if (!colorName.isEmpty()) {
				// If fromName returns null, the color stays null and the lookup is retried on the
				// next call.
				themeColor = ItemColor.fromName(colorName);
			}
		}
		return themeColor;
	}

	/**
	 * Get the current item selection result.
	 *
	 * @return The selection result, or null if not initialized
	 */
	@Nullable
	public KidnapperItemSelector.SelectionResult getItemSelection() {
		return itemSelection;
	}

	// =========================================================================
	// SECTION: NBT Persistence
	// =========================================================================

	/**
	 * Save appearance data to NBT.
	 *
	 * @param tag The NBT tag to write to
	 */
	public void saveToNBT(CompoundTag tag) {
		// Only values that are set are written; absent keys leave loadFromNBT's defaults
		// untouched.
		if (kidnapperVariant != null) {
			tag.m_128359_(
					getVariantNBTKey(),
					kidnapperVariant.id());
		}
		if (currentTheme != null) {
			tag.m_128359_("Theme", currentTheme.name());
		}
		if (themeColor != null) {
			tag.m_128359_("ThemeColor", themeColor.getName());
		}
	}

	/**
	 * Load appearance data from NBT.
	 *
	 * @param tag The NBT tag to read from
	 */
	public void loadFromNBT(CompoundTag tag) {
		// Load variant
		String nbtKey = getVariantNBTKey();
		if (tag.m_128441_(nbtKey)) {
			String variantId = tag.m_128461_(nbtKey);
			KidnapperVariant variant = lookupVariantById(variantId);
			// An unknown saved variant ID is skipped; getKidnapperVariant then falls back to the
			// synced ID or the UUID.
			if (variant != null) {
				this.kidnapperVariant = variant;
				host.setEntityDataString(dataVariantId, variantId);
			}
		}

		// Load theme
		if (tag.m_128441_("Theme")) {
			try {
				// An invalid saved theme keeps whatever theme was set before and leaves the synced
				// theme unchanged.
				currentTheme = KidnapperTheme.valueOf(
						tag.m_128461_("Theme"));
				host.setEntityDataString(dataTheme,
						currentTheme.name());
			} catch (IllegalArgumentException e) {
				RenmeVioMod.LOGGER.debug(
						"[KidnapperAppearance] Invalid theme from NBT: {}",
						tag.m_128461_("Theme"));
			}
		}

		// Load theme color
		if (tag.m_128441_("ThemeColor")) {
			// The color is overwritten even when fromName returns null; the synced color is only
			// updated for a non-null result.
			themeColor = ItemColor.fromName(tag.m_128461_("ThemeColor"));
			if (themeColor != null) {
				host.setEntityDataString(dataThemeColor,
						themeColor.getName());
			}
		}

		// Rebuild itemSelection from the loaded theme and color
		if (currentTheme != null) {
			// Items are rebuilt from the theme and color rather than saved. A theme without
			// blindfolds gets an empty blindfold stack.
			itemSelection = new KidnapperItemSelector.SelectionResult(
					currentTheme,
					themeColor,
					KidnapperItemSelector.createBind(currentTheme.getBind(), themeColor),
					KidnapperItemSelector.createGag(currentTheme.getPrimaryGag(), themeColor),
					KidnapperItemSelector.createMittens(),
					KidnapperItemSelector.createEarplugs(),
					currentTheme.hasBlindfolds()
						? KidnapperItemSelector.createBlindfold(
							currentTheme.getPrimaryBlindfold(), themeColor)
						: ItemStack.f_41583_
			);
		}
	}
}
