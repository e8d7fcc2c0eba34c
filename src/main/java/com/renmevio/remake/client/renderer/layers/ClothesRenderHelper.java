package com.renmevio.remake.client.renderer.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renmevio.remake.client.state.ClothesClientCache;
import com.renmevio.remake.client.texture.DynamicTextureManager;
import com.renmevio.remake.items.clothes.ClothesProperties;
import com.renmevio.remake.items.clothes.GenericClothes;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Helper for rendering clothes with dynamic textures.
 *
 * <p>This helper integrates with {@link GenericClothes} to:
 * <ul>
 *   <li>Check if clothes have dynamic texture support</li>
 *   <li>Get the appropriate model based on arm type</li>
 *   <li>Apply layer visibility and head transparency</li>
 *   <li>Render the clothes overlay with dynamic textures</li>
 * </ul>
 *
 */
@OnlyIn(Dist.CLIENT)
public class ClothesRenderHelper {

    /**
     * Try to render clothes with dynamic texture support.
     *
     * <p>If the clothes have a dynamic texture, it will be rendered and the
     * method returns true. Otherwise, it returns false and standard rendering
     * should proceed.
     *
     * @param clothes The clothes ItemStack
     * @param entity The entity wearing the clothes
     * @param poseStack The current pose stack (already positioned for the parent model)
     * @param buffer The render buffer source
     * @param packedLight The packed light value (combined sky/block light)
     * @param packedOverlay The packed overlay value
     * @param parentModel The parent model to copy pose from
     * @return true if dynamic rendering was performed, false to use standard rendering
     */
    public static boolean tryRenderDynamic(
            ItemStack clothes,
            LivingEntity entity,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay,
            PlayerModel<?> parentModel) {

        // Every false return tells the caller to draw the standard way. The cheap stack checks
        // come first, so other items never reach the texture manager.
        if (clothes.m_41619_() || !(clothes.m_41720_() instanceof GenericClothes)) {
            return false;
        }

        // Before the model cache is ready, dynamic rendering is skipped instead of asking getModel
        // for a model.
        if (!ClothesModelCache.isInitialized()) {
            return false;
        }

        // Get clothes properties (client-side NBT or server-side cache)
        ClothesProperties props = getClothesProperties(clothes, entity);
        if (props == null) {
            return false;
        }

        // Check if dynamic texture is available
        String dynamicUrl = props.dynamicTextureUrl();
        // A null URL and an empty URL both mean no dynamic texture.
        if (dynamicUrl == null || dynamicUrl.isEmpty()) {
            return false;
        }

        // Check if texture is downloaded
        DynamicTextureManager texManager = DynamicTextureManager.getInstance();
        // Until the texture is available, every frame returns false here, so callers keep drawing
        // the standard texture instead of nothing.
        ResourceLocation texLocation = texManager.getTextureLocation(dynamicUrl, props.fullSkin());
        if (texLocation == null) {
            // Texture not yet downloaded
            return false;
        }

        // Get the appropriate model based on arm type
        boolean useSlim = shouldUseSlimArms(clothes, entity, props);
        // Whatever pose or visibility the returned model still holds from an earlier call is
        // overwritten before drawing. copyPose sets the pose and applyLayerVisibility sets every
        // flag that restoreLayerVisibility resets, so state from a previous wearer cannot leak
        // into this render.
        var clothesModel = ClothesModelCache.getModel(useSlim);
        if (clothesModel == null) {
            return false;
        }

        // Copy pose from parent model
        copyPose(parentModel, clothesModel);

        // Apply layer visibility
        applyLayerVisibility(clothesModel, props.visibleLayers(), props.keepHead());

        // Render with dynamic texture
        VertexConsumer vertexConsumer = buffer.m_6299_(
                RenderType.m_110473_(texLocation));

        clothesModel.m_7695_(poseStack, vertexConsumer, packedLight, packedOverlay,
                1.0f, 1.0f, 1.0f, 1.0f);

        // Reset visibility for next render
        restoreLayerVisibility(clothesModel);

        return true;
    }

    /**
     * Try to render dynamic texture clothes for NPCs (HumanoidModel).
     *
     * <p>Similar to {@link #tryRenderDynamic} but works with HumanoidModel instead of PlayerModel.
     *
     * @param clothes The clothes ItemStack
     * @param entity The entity wearing the clothes
     * @param poseStack The current pose stack (already positioned for the parent model)
     * @param buffer The render buffer source
     * @param packedLight The packed light value
     * @param packedOverlay The packed overlay value
     * @param parentModel The parent HumanoidModel to copy pose from
     * @param hasSlimArms Whether the NPC has slim arms (Alex style)
     * @return true if dynamic rendering was performed, false to use standard rendering
     */
    public static boolean tryRenderDynamicForNPC(
            ItemStack clothes,
            LivingEntity entity,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay,
            HumanoidModel<?> parentModel,
            boolean hasSlimArms) {

        if (clothes.m_41619_() || !(clothes.m_41720_() instanceof GenericClothes)) {
            return false;
        }

        if (!ClothesModelCache.isInitialized()) {
            return false;
        }

        // NPCs read only the stack, since the client cache is looked up by player UUID.
        ClothesProperties props = ClothesProperties.fromStack(clothes);
        if (props == null) {
            return false;
        }

        // Check if dynamic texture is available
        String dynamicUrl = props.dynamicTextureUrl();
        if (dynamicUrl == null || dynamicUrl.isEmpty()) {
            return false;
        }

        // Check if texture is downloaded
        DynamicTextureManager texManager = DynamicTextureManager.getInstance();
        ResourceLocation texLocation = texManager.getTextureLocation(dynamicUrl, props.fullSkin());
        if (texLocation == null) {
            return false;
        }

        // Get the appropriate model based on arm type
        // NPCs with slim arms should use the slim model if available
        boolean useSlim = props.smallArms() || hasSlimArms;
        // The NPC path never reads the client cache and has no skin to inspect. Either the stack's
        // flag or the caller's hasSlimArms selects the slim model.
        var clothesModel = ClothesModelCache.getModel(useSlim);
        if (clothesModel == null) {
            return false;
        }

        // Copy pose from HumanoidModel to PlayerModel
        copyPoseFromHumanoid(parentModel, clothesModel);

        // Apply layer visibility
        applyLayerVisibility(clothesModel, props.visibleLayers(), props.keepHead());

        // Render with dynamic texture
        VertexConsumer vertexConsumer = buffer.m_6299_(
                RenderType.m_110473_(texLocation));

        clothesModel.m_7695_(poseStack, vertexConsumer, packedLight, packedOverlay,
                1.0f, 1.0f, 1.0f, 1.0f);

        // Reset visibility for next render
        restoreLayerVisibility(clothesModel);

        return true;
    }

    /**
     * Copy pose from HumanoidModel to PlayerModel.
     * <p>Used for NPCs which use HumanoidModel (but the overlay must use a PlayerModel).
     */
    private static void copyPoseFromHumanoid(HumanoidModel<?> source, PlayerModel<?> dest) {
        // ModelPart rotation copy
        dest.f_102808_.m_104315_(source.f_102808_);
        dest.f_102809_.m_104315_(source.f_102809_);
        dest.f_102810_.m_104315_(source.f_102810_);
        dest.f_102811_.m_104315_(source.f_102811_);
        dest.f_102812_.m_104315_(source.f_102812_);
        dest.f_102813_.m_104315_(source.f_102813_);
        dest.f_102814_.m_104315_(source.f_102814_);

        // Mirror values from body parts to overlays
        dest.f_103378_.m_104315_(source.f_102810_);
        // The limb overlays pair crosswise by field number: f_103374_ takes f_102812_ and
        // f_103375_ takes f_102811_, and the legs follow the same pattern. Keep these pairs
        // exactly as written, since the names do not line up by position.
        dest.f_103374_.m_104315_(source.f_102812_);
        dest.f_103375_.m_104315_(source.f_102811_);
        dest.f_103376_.m_104315_(source.f_102814_);
        dest.f_103377_.m_104315_(source.f_102813_);

        // Copy other state
        dest.f_102817_ = source.f_102817_;
        dest.f_102609_ = source.f_102609_;
        dest.f_102610_ = source.f_102610_;
    }

    /**
     * Copy pose from parent model to clothes model.
     */
    private static void copyPose(PlayerModel<?> source, PlayerModel<?> dest) {
        // ModelPart rotation copy
        dest.f_102808_.m_104315_(source.f_102808_);
        dest.f_102809_.m_104315_(source.f_102809_);
        dest.f_102810_.m_104315_(source.f_102810_);
        dest.f_102811_.m_104315_(source.f_102811_);
        dest.f_102812_.m_104315_(source.f_102812_);
        dest.f_102813_.m_104315_(source.f_102813_);
        dest.f_102814_.m_104315_(source.f_102814_);

        // Overlay layers
        dest.f_103378_.m_104315_(source.f_103378_);
        dest.f_103374_.m_104315_(source.f_103374_);
        dest.f_103375_.m_104315_(source.f_103375_);
        dest.f_103376_.m_104315_(source.f_103376_);
        dest.f_103377_.m_104315_(source.f_103377_);

        // Copy other state
        dest.f_102817_ = source.f_102817_;
        dest.f_102610_ = source.f_102610_;
    }

    /**
     * Determine if slim arms should be used.
     */
    private static boolean shouldUseSlimArms(ItemStack clothes, LivingEntity entity, ClothesProperties props) {
        // Priority 1: Explicit setting in clothes NBT
        if (props.smallArms()) {
            return true;
        }

        // Priority 2: Force small arms method
        if (clothes.m_41720_() instanceof GenericClothes gc && gc.shouldForceSmallArms(clothes)) {
            return true;
        }

        // Priority 3: Player's own skin settings
        if (entity instanceof AbstractClientPlayer player) {
            String modelName = player.m_108564_();
            // Any model name other than exactly "slim", null included, gives the wide model.
            return "slim".equals(modelName);
        }

        return false;
    }

    /**
     * Get clothes properties, checking client NBT first, then server cache.
     */
    @Nullable
    private static ClothesProperties getClothesProperties(ItemStack clothes, LivingEntity entity) {
        // First try client-side NBT (for local player)
        ClothesProperties localProps = ClothesProperties.fromStack(clothes);

        // For remote players, prefer server-synced cache
        if (entity instanceof AbstractClientPlayer player) {
            // LocalPlayer also extends AbstractClientPlayer, so a cache entry with a dynamic
            // texture overrides the stack's properties for the local player as well.
            UUID playerUUID = player.m_20148_();
            ClothesClientCache.CachedClothesData cached =
                    ClothesClientCache.getPlayerClothes(playerUUID);
            // An entry without a dynamic texture is ignored here, so the stack's own properties
            // apply. getPropsForLayerHiding instead accepts any entry.
            if (cached != null && cached.hasDynamicTexture()) {
                return new ClothesProperties(
                        cached.dynamicUrl(),
                        cached.fullSkin(),
                        cached.smallArms(),
                        cached.keepHead(),
                        cached.visibleLayers()
                );
            }
        }

        return localProps;
    }

    /**
     * Apply layer visibility settings to the clothes model.
     *
     * <p>Sets {@code visible=true} for visible layers and {@code visible=false} for hidden layers.
     * This method only affects which layers are rendered in THIS specific model instance.
     */
    private static void applyLayerVisibility(PlayerModel<?> model, EnumSet<ClothesProperties.LayerPart> visible, boolean keepHead) {
        // Base parts - always visible, head only if not kept from the wearer
        model.f_102808_.f_104207_ = !keepHead;
        model.f_102810_.f_104207_ = true;
        model.f_102811_.f_104207_ = true;
        model.f_102812_.f_104207_ = true;
        model.f_102813_.f_104207_ = true;
        model.f_102814_.f_104207_ = true;

        // Outer layers (hat, jacket, sleeves, pants) - controlled by visibleLayers
        model.f_102809_.f_104207_ = !keepHead && visible.contains(ClothesProperties.LayerPart.HEAD);
        model.f_103378_.f_104207_ = visible.contains(ClothesProperties.LayerPart.BODY);
        model.f_103374_.f_104207_ = visible.contains(ClothesProperties.LayerPart.LEFT_ARM);
        model.f_103375_.f_104207_ = visible.contains(ClothesProperties.LayerPart.RIGHT_ARM);
        model.f_103376_.f_104207_ = visible.contains(ClothesProperties.LayerPart.LEFT_LEG);
        model.f_103377_.f_104207_ = visible.contains(ClothesProperties.LayerPart.RIGHT_LEG);
    }

    /**
     * Restore all layer visibility to default (visible).
     *
     * <p>Called after rendering to reset the model for the next frame.
     * Since the clothes model is a single shared instance, we must restore
     * any modifications we made in applyLayerVisibility().
     */
    private static void restoreLayerVisibility(PlayerModel<?> model) {
        // Restore all head visibility
        model.f_102808_.f_104207_ = true;
        // Every flag goes back to true, not to a saved value. This is enough because
        // applyLayerVisibility rewrites all twelve flags on the next call.
        model.f_102809_.f_104207_ = true;

        // Restore all body visibility
        model.f_102810_.f_104207_ = true;
        model.f_103378_.f_104207_ = true;

        // Restore all arm visibility
        model.f_102811_.f_104207_ = true;
        model.f_102812_.f_104207_ = true;
        model.f_103375_.f_104207_ = true;
        model.f_103374_.f_104207_ = true;

        // Restore all leg visibility
        model.f_102813_.f_104207_ = true;
        model.f_102814_.f_104207_ = true;
        model.f_103377_.f_104207_ = true;
        model.f_103376_.f_104207_ = true;
    }

    /**
     * Check if the given clothes use small arms.
     *
     * @param clothes The clothes ItemStack
     * @param entity The entity
     * @return true if small arms should be used
     */
    public static boolean shouldUseSmallArms(ItemStack clothes, LivingEntity entity) {
        // Unlike shouldUseSlimArms, props.smallArms and the skin model name are not consulted
        // here. Only the item's forcing or the cache flag decides.
        if (clothes.m_41619_() || !(clothes.m_41720_() instanceof GenericClothes gc)) {
            return false;
        }

        // Forced small arms
        if (gc.shouldForceSmallArms(clothes)) {
            return true;
        }

        // Check player's own settings
        if (entity instanceof AbstractClientPlayer player) {
            return ClothesClientCache.isSmallArmsForced(player.m_20148_());
        }

        return false;
    }

    /**
     * Check if the given clothes have dynamic texture support.
     *
     * @param clothes The clothes ItemStack
     * @param entity The entity
     * @return true if dynamic texture is set
     */
    public static boolean hasDynamicTexture(ItemStack clothes, LivingEntity entity) {
        if (clothes.m_41619_() || !(clothes.m_41720_() instanceof GenericClothes gc)) {
            return false;
        }

        // Check local NBT
        String localUrl = gc.getDynamicTextureUrl(clothes);
        // The stack's URL wins when present. The cache is consulted only when the stack has none.
        if (localUrl != null && !localUrl.isEmpty()) {
            return true;
        }

        // Check server cache for remote players
        if (entity instanceof AbstractClientPlayer player) {
            // Non-player entities can only match on the stack's URL. For players, an empty cached
            // URL counts as none, the same as null.
            String cachedUrl = ClothesClientCache.getPlayerDynamicUrl(player.m_20148_());
            return cachedUrl != null && !cachedUrl.isEmpty();
        }

        return false;
    }

    /**
     * Check if full-skin mode is enabled for the given clothes.
     *
     * @param clothes The clothes ItemStack
     * @param entity The entity
     * @return true if full-skin mode is enabled
     */
    public static boolean isFullSkinMode(ItemStack clothes, LivingEntity entity) {
        if (clothes.m_41619_() || !(clothes.m_41720_() instanceof GenericClothes gc)) {
            return false;
        }

        // Check local NBT
        if (gc.isFullSkinEnabled(clothes)) {
            return true;
        }

        // Check server cache for remote players
        if (entity instanceof AbstractClientPlayer player) {
            // The stack's flag is checked first, so the cache can only turn full-skin mode on,
            // never off.
            return ClothesClientCache.isFullSkinEnabled(player.m_20148_());
        }

        return false;
    }

    // ========================================================================
    // Helper Methods for Layer Hiding
    // ========================================================================

    /**
     * Hide the wearer's outer layers (hat, jacket, sleeves, pants) based on clothes
     * properties using ModelPart.visible.
     * Called before rendering base player model.
     *
     * @param model The player model to modify
     * @param props The clothes properties (may be null)
     * @return Array of original visible states for restoration, or null if props is null
     */
    public static boolean[] hideWearerLayers(PlayerModel<?> model, ClothesProperties props) {
        // Null props leaves the model untouched and returns a null snapshot, which
        // restoreWearerLayers treats as nothing to restore.
        if (props == null) {
            return null;
        }

        // Store original visible states
        boolean[] originalVisible = new boolean[] {
            model.f_102809_.f_104207_,
            model.f_103378_.f_104207_,
            model.f_103374_.f_104207_,
            model.f_103375_.f_104207_,
            model.f_103376_.f_104207_,
            model.f_103377_.f_104207_
        };

        // Hide hat layer unless explicitly keeping the head
        if (!props.keepHead()) {
            // The hat is the only wearer layer the props can keep. visibleLayers plays no part in
            // what is hidden on the wearer; it only affects the clothes model.
            model.f_102809_.f_104207_ = false;
        }

        // Always hide jacket
        model.f_103378_.f_104207_ = false;

        // Always hide sleeves
        model.f_103374_.f_104207_ = false;
        model.f_103375_.f_104207_ = false;

        // Always hide pants
        model.f_103376_.f_104207_ = false;
        model.f_103377_.f_104207_ = false;

        // Snapshot indices 0 to 5 are f_102809_, f_103378_, f_103374_, f_103375_, f_103376_ and
        // f_103377_, in that order. restoreWearerLayers reads them back by the same indices, so
        // both lists must change together.
        return originalVisible;
    }

    /**
     * Restore wearer layer visibility states after rendering.
     *
     * @param model The player model to restore
     * @param originalVisible The states returned by hideWearerLayers (may be null)
     */
    public static void restoreWearerLayers(PlayerModel<?> model, boolean[] originalVisible) {
        // A null array or one of any other length restores nothing rather than part of the state.
        // Only arrays built by hideWearerLayers pass.
        if (originalVisible == null || originalVisible.length != 6) {
            return;
        }

        model.f_102809_.f_104207_ = originalVisible[0];
        model.f_103378_.f_104207_ = originalVisible[1];
        model.f_103374_.f_104207_ = originalVisible[2];
        model.f_103375_.f_104207_ = originalVisible[3];
        model.f_103376_.f_104207_ = originalVisible[4];
        model.f_103377_.f_104207_ = originalVisible[5];
    }

    /**
     * Get properties for layer hiding decisions.
     * Works for both local player (from NBT) and remote players (from cache).
     *
     * @param clothes The clothes ItemStack
     * @param entity The entity wearing the clothes
     * @return ClothesProperties with layer information, or null if not a valid GenericClothes
     */
    @Nullable
    public static ClothesProperties getPropsForLayerHiding(ItemStack clothes, LivingEntity entity) {
        if (clothes.m_41619_() || !(clothes.m_41720_() instanceof GenericClothes)) {
            return null;
        }

        // Try to get properties from cache for remote players
        if (entity instanceof AbstractClientPlayer player) {
            ClothesClientCache.CachedClothesData cached = ClothesClientCache.getPlayerClothes(player.m_20148_());
            // Any entry wins here, even one with no dynamic URL, whereas getClothesProperties only
            // takes entries that have one.
            if (cached != null) {
                return new ClothesProperties(
                        cached.dynamicUrl(),
                        cached.fullSkin(),
                        cached.smallArms(),
                        cached.keepHead(),
                        cached.visibleLayers()
                );
            }
        }

        // Fall back to NBT for local player or if no cache entry
        return ClothesProperties.fromStack(clothes);
    }
}
