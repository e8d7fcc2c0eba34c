package com.renmevio.remake.client.renderer.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.renmevio.remake.client.model.DamselModel;
import com.renmevio.remake.client.renderer.models.BondageLayerDefinitions;
import com.renmevio.remake.client.renderer.obj.ObjModel;
import com.renmevio.remake.client.renderer.obj.ObjModelRegistry;
import com.renmevio.remake.client.renderer.obj.ObjModelRenderer;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.KidnapperItemSelector;
import com.renmevio.remake.items.GenericBind;
import com.renmevio.remake.items.base.AdjustmentHelper;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.IBondageItem;
import com.renmevio.remake.items.base.ItemColor;
import com.renmevio.remake.items.bondage3d.IHas3DModelConfig;
import com.renmevio.remake.items.bondage3d.Model3DConfig;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Bondage layer that supports both vanilla and 3D OBJ models.
 *
 * <p>
 * Renders all equipped bondage items on damsel entities (bind, gag, blindfold,
 * earplugs, collar, mittens).
 * </p>
 */
@OnlyIn(Dist.CLIENT)
public class DamselBondageLayer
    extends RenderLayer<EntityDamsel, DamselModel> {

    private final HumanoidModel<EntityDamsel> normalBondageModel;
    private final HumanoidModel<EntityDamsel> slimBondageModel;

    public DamselBondageLayer(
        RenderLayerParent<EntityDamsel, DamselModel> parent,
        EntityModelSet entityModelSet
    ) {
        super(parent);
        // Both models are baked once, from separate layer definitions, when the layer is
        // constructed. They are then reused for every damsel and frame.
        this.normalBondageModel = new HumanoidModel<>(
            entityModelSet.m_171103_(BondageLayerDefinitions.BONDAGE_LAYER)
        );
        this.slimBondageModel = new HumanoidModel<>(
            entityModelSet.m_171103_(
                BondageLayerDefinitions.BONDAGE_LAYER_SLIM
            )
        );
    }

    /**
     * Select the correct bondage layer model based on whether the damsel entity
     * has slim arms (Alex skin) or wide arms (Steve skin).
     */
    private HumanoidModel<EntityDamsel> getBondageModel(EntityDamsel damsel) {
        boolean useSlim = damsel.hasSlimArms();
        // The model is chosen per damsel on each call, so slim and wide damsels can share the same
        // layer.
        return useSlim ? slimBondageModel : normalBondageModel;
    }

    @Override
    public void m_6494_(
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        EntityDamsel damsel,
        float limbSwing,
        float limbSwingAmount,
        float partialTick,
        float ageInTicks,
        float netHeadYaw,
        float headPitch
    ) {
        // Don't render on removed or dead entities
        if (damsel.m_213877_() || !damsel.m_6084_()) return;

        // The overlay is computed once with 0.0F and shared by every item on this damsel.
        int packedOverlay = LivingEntityRenderer.m_115338_(damsel, 0.0F);

        // Render order: bind first, then gag/blindfold/earplugs, then collar, then mittens last
        // (mittens hidden if full wrap bind is equipped)
        // Each item handles its own texture selection based on its class
        renderBondageItem(
            poseStack, buffer, packedLight, packedOverlay,
            damsel, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch,
            damsel.getCurrentBind(), BondageItemType.BIND
        );

        renderBondageItem(
            poseStack, buffer, packedLight, packedOverlay,
            damsel, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch,
            damsel.getCurrentGag(), BondageItemType.GAG
        );

        renderBondageItem(
            poseStack, buffer, packedLight, packedOverlay,
            damsel, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch,
            damsel.getCurrentBlindfold(), BondageItemType.BLINDFOLD
        );

        renderBondageItem(
            poseStack, buffer, packedLight, packedOverlay,
            damsel, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch,
            damsel.getCurrentEarplugs(), BondageItemType.EARPLUGS
        );

        renderBondageItem(
            poseStack, buffer, packedLight, packedOverlay,
            damsel, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch,
            damsel.getCurrentCollar(), BondageItemType.COLLAR
        );

        // Clothes (dress layer between bondage and mittens)
        ItemStack clothes = damsel.getCurrentClothes();
        if (!clothes.m_41619_()) {
            // The clothes helper runs inside its own m_85836_/m_85849_ pair, so any transform it
            // applies does not reach the mittens drawn afterwards.
            poseStack.m_85836_();
            boolean useSlim = damsel.hasSlimArms();
            ClothesRenderHelper.tryRenderDynamicForNPC(
                clothes,
                damsel,
                poseStack,
                buffer,
                packedLight,
                packedOverlay,
                this.m_117386_(),
                useSlim
            );
            poseStack.m_85849_();
        }

        // Check if full wrap bind hides mittens (WRAP or LATEX_SACK variants)
        ItemStack bindStack = damsel.getCurrentBind();
        // Only GenericBind items with the WRAP or LATEX_SACK variant suppress mittens. Any other
        // bind, including other GenericBind variants, leaves mittens drawn.
        boolean bindHidesMittens =
            !bindStack.m_41619_() &&
            bindStack.m_41720_() instanceof GenericBind bind &&
            (bind.getVariant() == BindVariant.WRAP ||
                bind.getVariant() == BindVariant.LATEX_SACK);

        // Mittens last (only if not hidden by full wrap)
        if (!bindHidesMittens) {
            renderBondageItem(
                poseStack, buffer, packedLight, packedOverlay,
                damsel, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch,
                damsel.getCurrentMittens(), BondageItemType.MITTENS
            );
        }
    }

    private void renderBondageItem(
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        int packedOverlay,
        EntityDamsel damsel,
        float limbSwing,
        float limbSwingAmount,
        float ageInTicks,
        float netHeadYaw,
        float headPitch,
        ItemStack stack,
        BondageItemType slot
    ) {
        if (stack.m_41619_()) {
            return;
        }

        // Get texture for this specific item
        ResourceLocation texture = getTextureForItem(stack);
        // This check runs before the 3D branch, so OBJ items also need a registry key to render.
        // Returning before m_85836_ keeps the pose stack balanced.
        if (texture == null) {
            return;
        }

        // Select the correct bondage model based on damsel's arm width
        HumanoidModel<EntityDamsel> bondageModel = getBondageModel(damsel);

        poseStack.m_85836_();

        // Apply Y-axis position adjustment for gag/blindfold items
        if (
            slot == BondageItemType.GAG ||
            slot == BondageItemType.BLINDFOLD
        ) {
            // This offset is applied before the 3D check, so it moves both the OBJ and the
            // flat-texture rendering. A zero adjustment skips the translation.
            float adjustment = AdjustmentHelper.getAdjustment(stack);
            if (adjustment != 0.0f) {
                poseStack.m_85837_(
                    0,
                    AdjustmentHelper.toMinecraftUnits(adjustment),
                    0
                );
            }
        }

        // Check if item uses 3D model (OBJ) via IBondageItem interface
        if (
            stack.m_41720_() instanceof IBondageItem bondageItem &&
            bondageItem.uses3DModel()
        ) {
            ResourceLocation modelLoc = bondageItem.get3DModelLocation();
            // If the location is null or the registry has no model for it, control falls through
            // to the flat-texture path, using the texture resolved above.
            if (modelLoc != null) {
                ObjModel objModel = ObjModelRegistry.get(modelLoc);
                if (objModel != null) {
                    // Get 3D config from IHas3DModelConfig
                    Model3DConfig config = null;
                    if (stack.m_41720_() instanceof IHas3DModelConfig item3D) {
                        config = item3D.getModelConfig();
                    }
                    renderObjModel(
                        poseStack,
                        buffer,
                        packedLight,
                        packedOverlay,
                        damsel,
                        objModel,
                        config,
                        stack,
                        slot
                    );
                    // This m_85849_ balances the m_85836_ above, because this return skips the one
                    // at the end.
                    poseStack.m_85849_();
                    return;
                }
            }
        }

        // Copy model pose from main model to bondage model
        DamselModel mainModel = this.m_117386_();
        // Both bondage models are shared fields reused on every call. The pose must be copied
        // again before each draw, or the item would follow whatever pose was left from the
        // previous damsel or slot.
        copyModelPose(mainModel, bondageModel);

        // Setup visibility for this slot
        setupVisibility(bondageModel, slot);

        // Render with appropriate texture
        VertexConsumer vertexConsumer = buffer.m_6299_(
            RenderType.m_110458_(texture)
        );
        bondageModel.m_7695_(
            poseStack,
            vertexConsumer,
            packedLight,
            packedOverlay,
            1.0F,
            1.0F,
            1.0F,
            1.0F
        );

        poseStack.m_85849_();
    }

    /**
     * Copy pose from source model to target bondage model.
     */
    private void copyModelPose(
        DamselModel source,
        HumanoidModel<EntityDamsel> target
    ) {
        // These six fields and the seven part copies below must stay matched with the parts that
        // setupVisibility toggles.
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

    /**
     * Setup visibility for a specific bondage slot.
     */
    private void setupVisibility(
        HumanoidModel<EntityDamsel> bondageModel,
        BondageItemType slot
    ) {
        // Hide all parts initially
        bondageModel.m_8009_(false);

        // There is no default branch. A slot not listed here keeps every part hidden, so the
        // flat-texture path draws nothing for it.
        switch (slot) {
            case BIND -> {
                bondageModel.f_102810_.f_104207_ = true;
                bondageModel.f_102811_.f_104207_ = true;
                bondageModel.f_102812_.f_104207_ = true;
                bondageModel.f_102813_.f_104207_ = true;
                bondageModel.f_102814_.f_104207_ = true;
            }
            case GAG, BLINDFOLD, EARPLUGS -> {
                bondageModel.f_102808_.f_104207_ = true; // head
                bondageModel.f_102809_.f_104207_ = true; // hat
            }
            case COLLAR -> {
                bondageModel.f_102808_.f_104207_ = true; // head
                bondageModel.f_102810_.f_104207_ = true;
            }
            case MITTENS -> {
                bondageModel.f_102811_.f_104207_ = true;
                bondageModel.f_102812_.f_104207_ = true;
            }
        }
    }

    /**
     * Get the texture resource for a specific bondage item.
     * Handles color variants via KidnapperItemSelector.
     */
    private ResourceLocation getTextureForItem(ItemStack stack) {
        // A null key yields a null texture, and the caller then skips the item.
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (itemId == null) return null;

        String itemName = itemId.m_135815_();

        // Get texture subfolder from IBondageItem interface
        String subfolder;
        if (stack.m_41720_() instanceof IBondageItem bondageItem) {
            subfolder = bondageItem.getTextureSubfolder();
        } else {
            // Items without IBondageItem look in the "misc" folder.
            subfolder = "misc";
        }

        // Add color suffix if color variant
        String colorSuffix = KidnapperItemSelector.getColorSuffix(stack);

        // The namespace is always "renmevio", whatever namespace the item has. For example, item
        // "rope" in subfolder "binds" with suffix "_red" gives
        // renmevio:textures/models/bondage/binds/rope_red.png.
        return ResourceLocation.fromNamespaceAndPath(
            "renmevio",
            "textures/models/bondage/" +
                subfolder +
                "/" +
                itemName +
                colorSuffix +
                ".png"
        );
    }

    /**
     * Render using OBJ model.
     */
    private void renderObjModel(
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        int packedOverlay,
        EntityDamsel damsel,
        ObjModel model,
        Model3DConfig config,
        ItemStack stack,
        BondageItemType slot
    ) {
        // This call nests inside the caller's m_85836_. The m_85849_ at the end of this method
        // closes only this level.
        poseStack.m_85836_();

        // Transform to the anchor part of the parent model
        // This ensures the bondage item follows the part's movement
        DamselModel parentModel = this.m_117386_();
        ModelPart headPart;

        // Only COLLAR anchors to f_102810_. Every other slot that reaches the 3D path anchors to
        // f_102808_.
        if (slot == BondageItemType.COLLAR) {
            // Collar anchors to f_102810_
            headPart = parentModel.f_102810_;
        } else {
            // Other head accessories render on head (f_102808_)
            headPart = parentModel.f_102808_;
        }

        // Apply anchor part position (in block units: pixels / 16)
        poseStack.m_252880_(
            headPart.f_104200_ / 16.0f,
            headPart.f_104201_ / 16.0f,
            headPart.f_104202_ / 16.0f
        );

        // Apply anchor part rotation
        // Order: Z first, then Y, then X
        if (headPart.f_104205_ != 0) {
            // Part angles go through m_252961_, while config angles go through m_252977_. Keep
            // each with its own method, because the two sets of values are not interchangeable.
            poseStack.m_252781_(
                Axis.f_252403_.m_252961_(headPart.f_104205_)
            );
        }
        if (headPart.f_104204_ != 0) {
            poseStack.m_252781_(
                Axis.f_252436_.m_252961_(headPart.f_104204_)
            );
        }
        if (headPart.f_104203_ != 0) {
            poseStack.m_252781_(
                Axis.f_252529_.m_252961_(headPart.f_104203_)
            );
        }

        // Apply item-specific config offsets (if available)
        float posX = config
            != null
            ? config.posOffsetX()
            : 0;
        float posY = config
            != null
            ? config.posOffsetY()
            : 0;
        float posZ = config != null ? config.posOffsetZ() : 0;
        float scale = config != null ? config.scale() : 1.0f;

        // The offset is applied after the anchor rotation and before the config rotation and
        // scale. It is therefore measured in the anchor part's rotated frame and is not scaled.
        poseStack.m_252880_(posX, posY, posZ);
        if (config != null) {
            // Apply rotation in order: Y->X->Z
            if (config.rotOffsetY() != 0) {
                // A null config skips all of these rotations. Offsets then default to 0 and scale
                // to 1.0.
                poseStack.m_252781_(
                    Axis.f_252436_.m_252977_(config.rotOffsetY())
                );
            }
            if (config.rotOffsetX() != 0) {
                poseStack.m_252781_(
                    Axis.f_252529_.m_252977_(config.rotOffsetX())
                );
            }
            if (config.rotOffsetZ() != 0) {
                poseStack.m_252781_(
                    Axis.f_252403_.m_252977_(config.rotOffsetZ())
                );
            }
        }
        // Scale comes last, so it resizes only the model geometry and leaves the offsets above
        // unchanged.
        poseStack.m_85841_(scale, scale, scale);

        // Get color suffix (for colored textures)
        ItemColor color = KidnapperItemSelector.getColor(stack);
        // The OBJ path uses the color's name, whereas the flat path uses getColorSuffix. A null
        // color passes null, which leaves the base textures.
        String colorSuffix = color != null ? color.getName() : null;

        // Render with optional color suffix for colored textures
        ObjModelRenderer.renderWithColoredTextures(
            model,
            poseStack,
            buffer,
            packedLight,
            packedOverlay,
            colorSuffix
        );
        poseStack.m_85849_();
    }
}
