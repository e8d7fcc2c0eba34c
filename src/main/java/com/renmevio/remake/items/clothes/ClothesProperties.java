package com.renmevio.remake.items.clothes;

import java.util.EnumSet;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable bag of GenericClothes attributes read from a clothes item stack.
 */
public record ClothesProperties(
        @Nullable String dynamicTextureUrl,
        boolean fullSkin,
        boolean smallArms,
        boolean keepHead,
        EnumSet<LayerPart> visibleLayers
) {

    /** Body parts whose layers can be shown or hidden. */
    public enum LayerPart {
        HEAD, BODY, LEFT_ARM, RIGHT_ARM, LEFT_LEG, RIGHT_LEG
    }

    /**
     * Read clothes properties from an ItemStack.
     *
     * @param stack the item stack to read
     * @return properties from GenericClothes, or null if the stack is not a GenericClothes
     */
    @Nullable
    public static ClothesProperties fromStack(ItemStack stack) {
        // Returns null for an empty stack or any item other than GenericClothes. Callers must
        // handle null.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof GenericClothes clothes)) return null;

        String url = clothes.getDynamicTextureUrl(stack);
        boolean fullSkin = clothes.isFullSkinEnabled(stack);
        boolean smallArms = clothes.shouldForceSmallArms(stack);
        boolean keepHead = clothes.isKeepHeadEnabled(stack);

        // Layers missing from the stack's data read as visible, so a stack with no layer data
        // yields all six parts.
        EnumSet<LayerPart> visible = EnumSet.noneOf(LayerPart.class);
        if (clothes.isLayerEnabled(stack, GenericClothes.LAYER_HEAD)) visible.add(LayerPart.HEAD);
        if (clothes.isLayerEnabled(stack, GenericClothes.LAYER_BODY)) visible.add(LayerPart.BODY);
        if (clothes.isLayerEnabled(stack, GenericClothes.LAYER_LEFT_ARM)) visible.add(LayerPart.LEFT_ARM);
        if (clothes.isLayerEnabled(stack, GenericClothes.LAYER_RIGHT_ARM)) visible.add(LayerPart.RIGHT_ARM);
        if (clothes.isLayerEnabled(stack, GenericClothes.LAYER_LEFT_LEG)) visible.add(LayerPart.LEFT_LEG);
        if (clothes.isLayerEnabled(stack, GenericClothes.LAYER_RIGHT_LEG)) visible.add(LayerPart.RIGHT_LEG);

        return new ClothesProperties(url, fullSkin, smallArms, keepHead, visible);
    }

    /** True if this element carries a non-empty texture URL. */
    public boolean hasUrl() {
        return dynamicTextureUrl != null && !dynamicTextureUrl.isEmpty();
    }

    /** True if all 6 body-part layers are rendered (encoded as bitmask 63). */
    public boolean allLayersVisible() {
        // EnumSet holds no duplicates, so size 6 means every part is present. Encoded, that is
        // bitmask 63.
        return visibleLayers.size() == LayerPart.values().length;
    }

    public boolean isLayerVisible(LayerPart part) {
        return visibleLayers.contains(part);
    }

    /** Encode the visible-layer set as a bitmask (bit per LayerPart ordinal). */
    public byte encodeLayerVisibility() {
        // Bit order follows LayerPart order: HEAD is bit 0 and RIGHT_LEG is bit 5. For example,
        // HEAD plus BODY gives 3. Six bits always fit in a byte.
        byte bits = 0;
        if (visibleLayers.contains(LayerPart.HEAD)) bits |= (1 << 0);
        if (visibleLayers.contains(LayerPart.BODY)) bits |= (1 << 1);
        if (visibleLayers.contains(LayerPart.LEFT_ARM)) bits |= (1 << 2);
        if (visibleLayers.contains(LayerPart.RIGHT_ARM)) bits |= (1 << 3);
        if (visibleLayers.contains(LayerPart.LEFT_LEG)) bits |= (1 << 4);
        if (visibleLayers.contains(LayerPart.RIGHT_LEG)) bits |= (1 << 5);
        return bits;
    }

    /** Decode a bitmask into an EnumSet of visible layers. */
    public static EnumSet<LayerPart> decodeLayerVisibility(byte bits) {
        // Inverse of encodeLayerVisibility. Bits 6 and 7 are ignored, so any byte decodes without
        // error.
        EnumSet<LayerPart> visible = EnumSet.noneOf(LayerPart.class);
        if ((bits & (1 << 0)) != 0) visible.add(LayerPart.HEAD);
        if ((bits & (1 << 1)) != 0) visible.add(LayerPart.BODY);
        if ((bits & (1 << 2)) != 0) visible.add(LayerPart.LEFT_ARM);
        if ((bits & (1 << 3)) != 0) visible.add(LayerPart.RIGHT_ARM);
        if ((bits & (1 << 4)) != 0) visible.add(LayerPart.LEFT_LEG);
        if ((bits & (1 << 5)) != 0) visible.add(LayerPart.RIGHT_LEG);
        return visible;
    }
}
