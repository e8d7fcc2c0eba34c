package com.renmevio.remake.client.renderer.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.renmevio.remake.entities.KidnapperItemSelector;
import com.renmevio.remake.items.base.AdjustmentHelper;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.IBondageItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Helper class for armor-aware bondage rendering.
 *
 * <p>Provides centralized methods for:
 * <ul>
 *   <li>Texture resolution (itemId + color -> ResourceLocation)</li>
 *   <li>Texture remapping (itemId -> texture name)</li>
 *   <li>Y-axis adjustment for masks</li>
 *   <li>Armor-aware scaling logic</li>
 *   <li>Model part visibility and pose syncing</li>
 * </ul>
 *
 * <p><b>Design Principles:</b>
 * <ul>
 *   <li>Stateless utility class (all static methods)</li>
 *   <li>Side effects limited to PoseStack transformations and the passed-in models</li>
 * </ul>
 */
public final class BondageRenderHelper {

    // =====================================================================
    // CONSTANTS
    // =====================================================================

    /**
     * Base inflation for visual separation between body and bondage.
     */
    public static final float BASE_INFLATION = 0.35f;

    /**
     * Additional inflation when player wears armor over this body part.
     * Total = armor piece inflation + ARMOR_INFLATION_OFFSET
     */
    public static final float ARMOR_INFLATION_OFFSET = 0.10f;

    /**
     * Heavy armor (helmet, chestplate) gets extra inflation.
     */
    public static final float HEAVY_ARMOR_INFLATION = 1.0f;

    /**
     * Light armor (leggings, boots) gets less extra inflation.
     */
    public static final float LIGHT_ARMOR_INFLATION = 0.5f;

    /**
     * Model dimension scale (1 Minecraft model unit = 16 pixels).
     */
    public static final float MODEL_DIMENSION_PIXELS = 16.0f;

    /**
     * This class has no instances, and every member is static.
     */
    private BondageRenderHelper() {}

    // =====================================================================
    // TEXTURE RESOLUTION
    // =====================================================================

    /**
     * Get the texture ResourceLocation for a bondage item, with remapping applied.
     *
     * <p>Texture path format: textures/models/bondage/&lt;category&gt;/&lt;itemId&gt;&lt;colorSuffix&gt;.png
     *
     * @param stack The ItemStack with a bondage item
     * @return ResourceLocation for the texture, or null if item has no registry key
     */
    @Nullable
    public static ResourceLocation getTextureForItem(ItemStack stack) {
        // Remapping is on by default, matching the layer's own texture lookup.
        return getTextureForItem(stack, true);
    }

    /**
     * Get the texture ResourceLocation for a bondage item.
     *
     * @param stack The ItemStack with a bondage item
     * @param applyRemap If true, apply standard texture remapping (e.g., shock_collar_auto -> shock_collar).
     * @return ResourceLocation for the texture, or null if item has no registry key
     */
    @Nullable
    public static ResourceLocation getTextureForItem(ItemStack stack, boolean applyRemap) {
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Items with no registry key give null, so callers must check the result before use.
        if (itemId == null) return null;

        String itemName = itemId.m_135815_();

        // Get category from IBondageItem
        String category;
        if (stack.m_41720_() instanceof IBondageItem bondageItem) {
            category = bondageItem.getTextureSubfolder();
        } else {
            category = "misc";
        }

        // Remap special cases if enabled
        String texturePath = applyRemap ? remapItemToTexture(itemName) : itemName;

        // Get color suffix from stored color
        String colorSuffix = KidnapperItemSelector.getColorSuffix(stack);

        // This builds the same path as BondageItemRenderLayer.getTexture. Keep the two in step.
        return ResourceLocation.fromNamespaceAndPath(
            "renmevio",
            "textures/models/bondage/" + category + "/" + texturePath + colorSuffix + ".png"
        );
    }

    /**
     * Remap item IDs to texture names when they don't match.
     *
     * <p>Items use their item IDs directly as texture names.
     * Color suffixes are applied separately by getTextureForItem().
     *
     * <p>Special remappings:
     * <ul>
     *   <li>shock_collar_auto -> shock_collar</li>
     * </ul>
     *
     * @param itemName The item's registry name (without color suffix)
     * @return The texture name to use
     */
    public static String remapItemToTexture(String itemName) {
        // Handle items that share the same texture
        if ("shock_collar_auto".equals(itemName)) return "shock_collar";

        // Default: use item ID directly as texture name
        return itemName;
    }

    // =====================================================================
    // Y-AXIS ADJUSTMENT
    // =====================================================================

    /**
     * Apply Y-axis adjustment for mask items (GAG/BLINDFOLD).
     *
     * <p>This allows masks to be moved up/down on the face for better
     * fit. The adjustment value comes from AdjustmentHelper.
     *
     * <p><b>Usage example:</b>
     * <pre>
     *   poseStack.pushPose();
     *   BondageRenderHelper.applyYAdjustment(poseStack, maskItem, BondageItemType.GAG);
     *   // ... render mask model ...
     *   poseStack.popPose();
     * </pre>
     *
     * <p><b>Pose stack effect:</b>
     * <ul>
     *   <li>translate(0, yDelta, 0) - Moves mask up/down</li>
     * </ul>
     *
     * @param poseStack Pose stack to modify
     * @param stack The bondage item
     * @param slot The bondage item slot (must be GAG or BLINDFOLD)
     * @return true if adjustment was applied, false if not applicable
     */
    public static boolean applyYAdjustment(PoseStack poseStack, ItemStack stack, BondageItemType slot) {
        // Only apply to head-related masks
        if (slot != BondageItemType.GAG && slot != BondageItemType.BLINDFOLD) {
            // Other slots never move, so callers may pass any slot.
            return false;
        }

        // Get adjustment value
        float adjustment = AdjustmentHelper.getAdjustment(stack);

        // Skip if no adjustment
        if (adjustment == 0.0f) {
            // A zero adjustment leaves the pose untouched and returns false.
            return false;
        }

        // Apply Y-axis translation
        poseStack.m_85837_(0.0, AdjustmentHelper.toMinecraftUnits(adjustment), 0.0);

        return true;
    }

    // =====================================================================
    // ARMOR-AWARE SCALING
    // =====================================================================

    /**
     * Apply armor-aware scaling to bondage straps.
     *
     * <p>Scales the model outward from its origin to create clearance for
     * armor pieces worn over bondage.
     *
     * @param poseStack The pose stack to transform
     * @param targetInflation The desired inflation amount in model units
     */
    public static void applyArmorAwareScaling(PoseStack poseStack, float targetInflation) {
        // At or below BASE_INFLATION nothing changes. Unarmored parts get exactly 0.35, so they
        // keep their original size.
        if (targetInflation <= BASE_INFLATION) {
            return; // No additional scaling needed
        }

        // Calculate additional inflation beyond base
        float inflationDelta = targetInflation - BASE_INFLATION;
        // The delta is in pixels, so it is divided by 16. Helmet: 1.10 - 0.35 = 0.75, giving a
        // scale of 1 + 0.75/16 = 1.046875. Leggings: 0.60 - 0.35 = 0.25, giving 1.015625. The
        // scale is about the current pose origin, not about each part.
        float scaleFactor = 1.0f + (inflationDelta / MODEL_DIMENSION_PIXELS);

        // Scale uniformly in all directions
        poseStack.m_85841_(scaleFactor, scaleFactor, scaleFactor);
    }

    // =====================================================================
    // MODEL VISIBILITY AND POSE
    // =====================================================================

    /**
     * Hide all model parts, then show only the parts used by the given slot.
     *
     * @param model The humanoid model to modify
     * @param slot The bondage slot being rendered
     */
    public static void setupVisibility(HumanoidModel<?> model, BondageItemType slot) {
        // Everything is hidden first, so only the parts listed for the slot end up visible. The
        // default case leaves the model fully hidden.
        model.m_8009_(false);

        switch (slot) {
            case GAG, BLINDFOLD, EARPLUGS -> {
                model.f_102808_.f_104207_ = true;
                model.f_102809_.f_104207_ = true;
            }
            case COLLAR -> {
                model.f_102808_.f_104207_ = true;
                model.f_102810_.f_104207_ = true;
            }
            // BIND and CLOTHES show f_102810_ through f_102814_. f_102808_ stays hidden for them.
            case BIND, CLOTHES -> {
                model.f_102810_.f_104207_ = true;
                model.f_102811_.f_104207_ = true;
                model.f_102812_.f_104207_ = true;
                model.f_102813_.f_104207_ = true;
                model.f_102814_.f_104207_ = true;
            }
            case MITTENS -> {
                // Mittens show only f_102811_ and f_102812_.
                model.f_102811_.f_104207_ = true;
                model.f_102812_.f_104207_ = true;
            }
            default -> {
            }
        }
    }

    /**
     * Copy pose state and part transforms from one humanoid model to another.
     *
     * @param source The model to copy from
     * @param target The model to copy to
     */
    public static <T extends LivingEntity> void copyModelPose(HumanoidModel<T> source, HumanoidModel<T> target) {
        // The six fields are assigned directly. Each listed part then takes the source part's
        // transform. Parts not listed here keep their own state.
        target.f_102608_ = source.f_102608_;
        target.f_102609_ = source.f_102609_;
        target.f_102610_ = source.f_102610_;
        target.f_102815_ = source.f_102815_;
        target.f_102816_ = source.f_102816_;
        target.f_102817_ = source.f_102817_;

        target.f_102808_.m_104315_(source.f_102808_);
        target.f_102810_.m_104315_(source.f_102810_);
        target.f_102811_.m_104315_(source.f_102811_);
        target.f_102812_.m_104315_(source.f_102812_);
        target.f_102813_.m_104315_(source.f_102813_);
        target.f_102814_.m_104315_(source.f_102814_);
        target.f_102809_.m_104315_(source.f_102809_);
    }
}
