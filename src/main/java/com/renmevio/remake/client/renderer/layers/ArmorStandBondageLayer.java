package com.renmevio.remake.client.renderer.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renmevio.remake.armorstand.ArmorStandBondageClientCache;
import com.renmevio.remake.client.renderer.models.BondageLayerDefinitions;
import com.renmevio.remake.client.renderer.models.BondageModelRegistry;
import com.renmevio.remake.client.renderer.models.IBondageItemModel;
import com.renmevio.remake.entities.KidnapperItemSelector;
import com.renmevio.remake.items.base.AdjustmentHelper;
import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.IBondageItem;
import com.renmevio.remake.items.base.ItemBind;

import net.minecraft.client.model.ArmorStandArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Renderer layer for displaying bondage items on ArmorStand entities.
 *
 * This layer reads the bondage items stored in ArmorStandBondageClientCache
 * and renders them using the same model system as other bondage entities.
 */
@OnlyIn(Dist.CLIENT)
public class ArmorStandBondageLayer
        extends RenderLayer<ArmorStand, ArmorStandArmorModel> {

    /**
     * A single model instance is reused for every slot, and its visibility and pose are reset
     * before each draw.
     */
    private final IBondageItemModel bondageModel;

    /**
     * Order of rendering for bondage items.
     */
    private static final BondageItemType[] RENDER_ORDER = {
        BondageItemType.CLOTHES,
        BondageItemType.BIND,       // Body restraints
        BondageItemType.COLLAR,     // Neck
        BondageItemType.GAG,        // Mouth
        BondageItemType.BLINDFOLD,  // Eyes
        BondageItemType.EARPLUGS,   // Ears
        BondageItemType.MITTENS     // Hands
    };

    public ArmorStandBondageLayer(RenderLayerParent<ArmorStand, ArmorStandArmorModel> renderer,
                                   EntityModelSet modelSet) {
        super(renderer);
        this.bondageModel = BondageModelRegistry.createModel(
                modelSet.m_171103_(BondageLayerDefinitions.BONDAGE_LAYER));
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                        ArmorStand armorStand, float limbSwing, float limbSwingAmount,
                        float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (armorStand.m_213877_()) return;

        // Check if we have any bondage items
        if (!ArmorStandBondageClientCache.hasItems(armorStand.m_19879_())) {
            return;
        }

        // Render each bondage item in order
        for (BondageItemType slot : RENDER_ORDER) {
            // Each slot renders inside its own push/pop, so scaling and Y adjustments never add up
            // across slots.
            renderBondageItem(poseStack, buffer, packedLight, armorStand, slot);
        }
    }

    /**
     * Renders a single bondage item if present.
     */
    private void renderBondageItem(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                    ArmorStand armorStand, BondageItemType slot) {
        ItemStack stack = ArmorStandBondageClientCache.getItem(armorStand.m_19879_(), slot);
        if (stack.m_41619_()) return;

        // Clothes are not rendered by this layer
        if (slot == BondageItemType.CLOTHES) return;

        // Get entity-aware packed overlay for red tint on hurt
        int packedOverlay = LivingEntityRenderer.m_115338_(armorStand, 0.0f);

        poseStack.m_85836_();

        // Apply armor-aware scaling using shared helper
        float targetInflation = 0.35f;
        // This scaling stays in effect for this slot until the pop at the end of the method.
        BondageRenderHelper.applyArmorAwareScaling(poseStack, targetInflation);

        // Apply the item's Y adjustment for blindfold and gag
        if (slot == BondageItemType.GAG || slot == BondageItemType.BLINDFOLD) {
            // Read adjustment from item NBT in texture pixels, apply universal Y position
            float adjustment = AdjustmentHelper.getAdjustment(stack);
            // The adjustment is stored in texture pixels and converted to world units; zero skips
            // the translation.
            if (adjustment != 0.0f) {
                poseStack.m_85837_(0, AdjustmentHelper.toMinecraftUnits(adjustment), 0);
            }
        }

        // Copy pose from the ArmorStand model
        copyArmorStandPose(armorStand);

        // Setup visibility: hide all parts, show only this slot's part
        // For BIND items, use sub-item mode-based visibility
        if (slot == BondageItemType.BIND) {
            // Binds choose their visible parts from the bind mode rather than from the slot.
            BindMode mode = ItemBind.getBindMode(stack);
            bondageModel.setupBindVisibility(mode);
        } else {
            bondageModel.setupVisibility(slot);
        }

        // Get texture
        ResourceLocation texture = getTexture(stack);
        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110458_(texture));

        // Render
        bondageModel.render(poseStack, vertexConsumer, packedLight, packedOverlay,
                           1.0f, 1.0f, 1.0f, 1.0f);

        poseStack.m_85849_();
    }

    /**
     * Copies pose from ArmorStand model to bondage model.
     * Uses the parent layer's model which has already been posed by ArmorStand renderer.
     */
    private void copyArmorStandPose(ArmorStand armorStand) {
        // The parent model has already been posed by the armor stand renderer; the raw cast lets
        // the bondage model copy its parts.
        ArmorStandArmorModel parentModel = m_117386_();
        bondageModel.prepareFromHumanoidModel((HumanoidModel) parentModel, armorStand);
    }

    /**
     * Gets the texture for an item using its texture subfolder from IBondageItem.
     */
    private ResourceLocation getTexture(ItemStack stack) {
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Only the path is used, and textures are always looked up in the "renmevio" namespace
        // whatever mod registered the item.
        String itemName = itemId.m_135815_();

        // Get subfolder from IBondageItem if available
        String subfolder;
        if (stack.m_41720_() instanceof IBondageItem bondageItem) {
            subfolder = bondageItem.getTextureSubfolder();
        } else {
            // Items that do not implement IBondageItem fall back to the "misc" folder.
            subfolder = "misc";
        }

        // Handle item name to texture name remapping
        String textureName = remapItemToTexture(itemName);

        // Check for color variant based on material
        String colorSuffix = KidnapperItemSelector.getColorSuffix(stack);

        // The result has the form
        // textures/models/bondage/<subfolder>/<textureName><colorSuffix>.png.
        return ResourceLocation.fromNamespaceAndPath("renmevio",
                "textures/models/bondage/" + subfolder + "/" + textureName + colorSuffix + ".png");
    }

    /**
     * Remaps item IDs to texture file names.
     *
     * Most items use the same name for both, so we only need to handle exceptions.
     */
    private String remapItemToTexture(String itemName) {
        // Only exceptions: items where registry ID differs from texture file name
        return switch (itemName) {
            // The auto variant reuses the plain shock collar texture.
            case "shock_collar_auto" -> "shock_collar";
            // All other items: texture name = registry ID
            default -> itemName;
        };
    }
}
