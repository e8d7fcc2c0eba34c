package com.renmevio.remake.client.renderer.models;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.BondageItemType;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Model the bondage render layers draw the flat bondage textures with.
 *
 * One instance serves every slot and entity: callers copy the pose from the wearer's model and
 * set the visible parts again before each draw.
 */
@OnlyIn(Dist.CLIENT)
public interface IBondageItemModel {

    /**
     * Copy the pose of the wearer's model (a living entity's renderer model).
     */
    void prepareMobModel(HumanoidModel<?> parent, LivingEntity entity,
                         float limbSwing, float limbSwingAmount, float partialTick);

    /**
     * Copy the pose of an already posed humanoid model (armor stand).
     */
    void prepareFromHumanoidModel(HumanoidModel<?> parent, LivingEntity entity);

    /**
     * Show only the parts worn in the slot.
     */
    void setupVisibility(BondageItemType slot);

    /**
     * Show only the parts a bind covers in the given mode.
     */
    void setupBindVisibility(BindMode mode);

    /**
     * Draw the visible parts.
     */
    void render(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay,
                float red, float green, float blue, float alpha);
}
