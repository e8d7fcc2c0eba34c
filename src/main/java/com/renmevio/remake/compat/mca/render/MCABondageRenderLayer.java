package com.renmevio.remake.compat.mca.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renmevio.remake.client.renderer.layers.BondageRenderHelper;
import com.renmevio.remake.client.renderer.layers.ClothesRenderHelper;
import com.renmevio.remake.client.renderer.models.BondageLayerDefinitions;
import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.state.I_Kidnapped;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Simple render layer for MCA NPCs (villagers/zombie villagers) bound by
 * RenmeVio!. Renders all active bondage slots using the standard
 * BondageRenderHelper and ClothesRenderHelper infrastructure.
 *
 * Uses Minecraft's default HumanoidModel rendering with poses copied
 * from the parent model.
 */
@OnlyIn(Dist.CLIENT)
public class MCABondageRenderLayer<
    T extends LivingEntity, M extends HumanoidModel<T>
> extends RenderLayer<T, M> {

    /** Normal-sized dummy model for bondage rendering */
    private final HumanoidModel<T> normalBondageModel;

    /**
     * Builds one dummy model from the bondage layer definition. It is shared by every entity and
     * every slot this layer draws, so each draw has to reset its pose and visibility first.
     */
    public MCABondageRenderLayer(
        RenderLayerParent<T, M> parent,
        EntityModelSet entityModelSet
    ) {
        super(parent);
        this.normalBondageModel = new HumanoidModel<>(
            entityModelSet.m_171103_(BondageLayerDefinitions.BONDAGE_LAYER)
        );
    }

    @Override
    public void m_6494_(
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        T entity,
        float limbSwing,
        float limbSwingAmount,
        float partialTick,
        float ageInTicks,
        float netHeadYaw,
        float headPitch
    ) {
        // Check condition first -- skip rendering for non-kidnapped entities
        I_Kidnapped state = MCACompat.getKidnappedState(entity);
        // A null state means the entity has no kidnapped state, so nothing is drawn for it.
        if (state == null) return;

        // Computed once and shared by every slot and the clothes pass, so all layers get the same
        // overlay value.
        int packedOverlay = LivingEntityRenderer.m_115338_(entity, 0.0f);

        // 1. Render all active bondage items (using normal HumanoidModel)
        renderBondageItem(poseStack, buffer, packedLight, packedOverlay,
            entity, state.getCurrentBind(), BondageItemType.BIND);
        // Slot order decides draw order: bind, gag, blindfold, earplugs and collar come first,
        // then clothes, then mittens last.
        renderBondageItem(poseStack, buffer, packedLight, packedOverlay,
            entity, state.getCurrentGag(), BondageItemType.GAG);
        renderBondageItem(poseStack, buffer, packedLight, packedOverlay,
            entity, state.getCurrentBlindfold(), BondageItemType.BLINDFOLD);
        renderBondageItem(poseStack, buffer, packedLight, packedOverlay,
            entity, state.getCurrentEarplugs(), BondageItemType.EARPLUGS);
        renderBondageItem(poseStack, buffer, packedLight, packedOverlay,
            entity, state.getCurrentCollar(), BondageItemType.COLLAR);

        // 2. Render clothes overlay (uses the parent HumanoidModel)
        ItemStack clothes = state.getCurrentClothes();
        if (!clothes.m_41619_()) {
            // Clothes get their own pose scope, closed right after the helper returns, so any
            // transforms the helper applies do not carry into the mittens pass.
            poseStack.m_85836_();

            ClothesRenderHelper.tryRenderDynamicForNPC(
                clothes,
                entity,
                poseStack,
                buffer,
                packedLight,
                packedOverlay,
                (HumanoidModel) m_117386_(),
                false
            );

            poseStack.m_85849_();
        }

        // 3. Render mittens on top
        renderBondageItem(poseStack, buffer, packedLight, packedOverlay,
            entity, state.getCurrentMittens(), BondageItemType.MITTENS);
    }

    /**
     * Render a single bondage item using the BondageRenderHelper infrastructure.
     *
     * Copies pose from the parent entity model (MCA villager/zombie villager model)
     * to the local dummy model, then renders using the standard bondage pipeline.
     */
    private void renderBondageItem(
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        int packedOverlay,
        T entity,
        ItemStack stack,
        BondageItemType slot
    ) {
        // Empty slots are skipped before any pose or model work; a null texture below skips the
        // slot the same way.
        if (stack.m_41619_()) return;

        ResourceLocation texture = BondageRenderHelper.getTextureForItem(
            stack,
            false // MCA NPCs always use normal model
        );
        if (texture == null) return;

        // Opened here and closed at the end of the method, so the per-slot y-adjustment stays
        // local to this slot and never stacks onto later ones.
        poseStack.m_85836_();

        // Apply per-slot y-adjustment
        BondageRenderHelper.applyYAdjustment(poseStack, stack, slot);

        // Copy pose from parent model (MCA's villager/zombie villager model)
        BondageRenderHelper.copyModelPose(
            (HumanoidModel) m_117386_(),
            normalBondageModel
        );

        // Configure which body parts to show for this slot
        BondageRenderHelper.setupVisibility(normalBondageModel, slot);

        VertexConsumer vertexConsumer = buffer.m_6299_(
            RenderType.m_110458_(texture)
        );
        // White at full alpha, so the texture is drawn untinted and fully opaque.
        normalBondageModel.m_7695_(
            poseStack,
            vertexConsumer,
            packedLight,
            packedOverlay,
            1.0f, 1.0f, 1.0f, 1.0f
        );

        poseStack.m_85849_();
    }
}
