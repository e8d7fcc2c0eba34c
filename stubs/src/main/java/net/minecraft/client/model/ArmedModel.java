// Stand-in for Minecraft 1.20.1 (net.minecraft.client.model.ArmedModel): only what the mod uses.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.HumanoidArm;

public interface ArmedModel {
}
