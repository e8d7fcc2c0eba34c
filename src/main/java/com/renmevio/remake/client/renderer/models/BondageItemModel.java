package com.renmevio.remake.client.renderer.models;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renmevio.remake.client.renderer.layers.BondageRenderHelper;
import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.BondageItemType;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The bondage model: a HumanoidModel over a BondageLayerDefinitions root, posed from the wearer's
 * model and shown part by part.
 */
@OnlyIn(Dist.CLIENT)
public class BondageItemModel extends HumanoidModel<LivingEntity> implements IBondageItemModel {

    public BondageItemModel(ModelPart root) {
        super(root);
    }

    @Override
    public void prepareMobModel(HumanoidModel<?> parent, LivingEntity entity,
                                float limbSwing, float limbSwingAmount, float partialTick) {
        copyPoseFrom(parent);
    }

    @Override
    public void prepareFromHumanoidModel(HumanoidModel<?> parent, LivingEntity entity) {
        copyPoseFrom(parent);
    }

    /**
     * Attack time, riding, young, crouching, arm poses and the seven part transforms.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void copyPoseFrom(HumanoidModel<?> parent) {
        BondageRenderHelper.copyModelPose((HumanoidModel) parent, (HumanoidModel) this);
    }

    @Override
    public void setupVisibility(BondageItemType slot) {
        BondageRenderHelper.setupVisibility(this, slot);
    }

    @Override
    public void setupBindVisibility(BindMode mode) {
        this.m_8009_(false);
        if (mode == null) mode = BindMode.FULL;
        if (mode.hasArmsBound()) {
            this.f_102810_.f_104207_ = true;
            this.f_102811_.f_104207_ = true;
            this.f_102812_.f_104207_ = true;
        }
        if (mode.hasLegsBound()) {
            // A full bind also shows the body (set above); a legs-only bind shows just the legs.
            this.f_102813_.f_104207_ = true;
            this.f_102814_.f_104207_ = true;
        }
    }

    @Override
    public void render(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
                       float red, float green, float blue, float alpha) {
        this.m_7695_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
