// Stand-in for Minecraft 1.20.1 (net.minecraft.client.model.geom.ModelPart): only what the mod uses. A tree of named parts
// with real pose values and their cubes; drawing a visible part writes each cube's six faces (four vertices each, placed
// by the pose, untextured) to the consumer. Implements PlayerAnimator's IUpperPartHelper as its mixin does.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import dev.kosmx.playerAnim.impl.IUpperPartHelper;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class ModelPart implements IUpperPartHelper {
    /** x, y, z */
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    /** xRot, yRot, zRot */
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    /** xScale, yScale, zScale */
    public float f_233553_ = 1.0F;
    public float f_233554_ = 1.0F;
    public float f_233555_ = 1.0F;
    /** visible */
    public boolean f_104207_ = true;

    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private boolean upperPart;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = List.copyOf(cubes);
        this.children = new LinkedHashMap<>(children);
    }

    public void m_233560_(PartPose pose) {}

    /** loadPose */
    public void m_171322_(PartPose pose) {
        f_104200_ = pose.f_171405_; f_104201_ = pose.f_171406_; f_104202_ = pose.f_171407_;
        f_104203_ = pose.f_171408_; f_104204_ = pose.f_171409_; f_104205_ = pose.f_171410_;
        f_233553_ = 1.0F; f_233554_ = 1.0F; f_233555_ = 1.0F;
    }

    /** copyFrom: pose (position, rotation, scale) of another part. */
    public void m_104315_(ModelPart other) {
        f_233553_ = other.f_233553_; f_233554_ = other.f_233554_; f_233555_ = other.f_233555_;
        f_104203_ = other.f_104203_; f_104204_ = other.f_104204_; f_104205_ = other.f_104205_;
        f_104200_ = other.f_104200_; f_104201_ = other.f_104201_; f_104202_ = other.f_104202_;
    }

    /** getChild */
    public ModelPart m_171324_(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    /** setRotation */
    public void m_171327_(float xRot, float yRot, float zRot) { f_104203_ = xRot; f_104204_ = yRot; f_104205_ = zRot; }

    /** render(poseStack, consumer, light, overlay) */
    public void m_104301_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay) {
        m_104306_(poseStack, consumer, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** render(poseStack, consumer, light, overlay, r, g, b, a): a visible part draws its cubes, then its children. */
    public void m_104306_(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        if (!f_104207_ || cubes.isEmpty() && children.isEmpty()) return;
        poseStack.m_85836_();
        m_104299_(poseStack);
        for (Cube cube : cubes) cube.m_171332_(poseStack.m_85850_(), consumer, light, overlay, r, g, b, a);
        for (ModelPart child : children.values()) child.m_104306_(poseStack, consumer, light, overlay, r, g, b, a);
        poseStack.m_85849_();
    }

    /** translateAndRotate */
    public void m_104299_(PoseStack poseStack) {
        poseStack.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1.0F || f_233554_ != 1.0F || f_233555_ != 1.0F) poseStack.m_85841_(f_233553_, f_233554_, f_233555_);
    }

    // ---- PlayerAnimator (IUpperPartHelper) ----

    @Override
    public boolean isUpperPart() { return upperPart; }

    @Override
    public void setUpperPart(boolean upperPart) { this.upperPart = upperPart; }

    /** A box in model pixels, grown by its deformation. */
    public static final class Cube {
        private final float[] min;
        private final float[] max;

        public Cube(float x, float y, float z, float w, float h, float d, float growX, float growY, float growZ) {
            this.min = new float[] {x - growX, y - growY, z - growZ};
            this.max = new float[] {x + w + growX, y + h + growY, z + d + growZ};
        }

        /** compile: the six faces, four vertices each, placed by the pose. */
        public void m_171332_(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
            Matrix4f matrix = pose.m_252922_();
            Matrix3f normal = pose.m_252943_();
            for (int axis = 0; axis < 3; axis++) {
                for (int side = 0; side < 2; side++) {
                    float[] n = new float[3];
                    n[axis] = side == 0 ? -1.0F : 1.0F;
                    int u = (axis + 1) % 3, v = (axis + 2) % 3;
                    for (int corner = 0; corner < 4; corner++) {
                        float[] p = new float[3];
                        p[axis] = side == 0 ? min[axis] : max[axis];
                        p[u] = corner == 1 || corner == 2 ? max[u] : min[u];
                        p[v] = corner >= 2 ? max[v] : min[v];
                        consumer.m_252986_(matrix, p[0] / 16.0F, p[1] / 16.0F, p[2] / 16.0F).m_85950_(r, g, b, a).m_7421_(0.0F, 0.0F)
                            .m_86008_(overlay).m_85969_(light).m_252939_(normal, n[0], n[1], n[2]).m_5752_();
                    }
                }
            }
        }
    }
}
