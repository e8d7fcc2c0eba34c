package com.renmevio.remake.client.renderer.obj;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renderer for OBJ models.
 * Converts OBJ face data to Minecraft vertex rendering.
 */
@OnlyIn(Dist.CLIENT)
public class ObjModelRenderer extends RenderStateShard {

    /**
     * White texture for materials without textures (Kd color used as vertex
     * tint).
     */
    public static final ResourceLocation WHITE_TEXTURE =
        ResourceLocation.fromNamespaceAndPath(
            "renmevio",
            "models/obj/shared/white.png"
        );

    // Private constructor to prevent instantiation of utility class
    private ObjModelRenderer() {
        // This constructor exists only so the class can extend RenderStateShard and use its
        // protected static shard fields. This file never creates an instance, so the name and the
        // no-op setup and clear actions are never run.
        super("renmevio_obj_renderer", () -> {}, () -> {});
    }

    /**
     * Custom RenderType for OBJ models using TRIANGLES mode.
     * Unlike entityTranslucent (QUADS), this supports OBJ triangle faces
     * natively.
     */
    private static RenderType createTriangleRenderType(
        ResourceLocation texture
    ) {
        // The shard fields chained here are inherited from RenderStateShard. A new composite state
        // is built on every call, once for each material group that is drawn.
        RenderType.CompositeState compositeState =
            RenderType.CompositeState.m_110628_()
                .m_173292_(f_173114_) // Shader for entities
                .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false)) // Texture
                .m_110685_(f_110134_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110691_(true);

        // TRIANGLES mode groups every three emitted vertices into one face. Each ObjFace must
        // therefore already hold exactly three vertices. A face with four would shift every
        // triangle drawn after it into the wrong vertices.
        return RenderType.m_173215_(
            "renmevio_obj_triangles",
            DefaultVertexFormat.f_85812_, // Entity vertex format
            VertexFormat.Mode.TRIANGLES, // <-- Supports OBJ triangles natively
            1536, // Buffer size
            true, // Affects crumbling
            false, // Sort on upload (false = faster)
            compositeState
        );
    }

    /**
     * Render an OBJ model with a texture.
     * UV coordinates come from the OBJ model (face data).
     *
     * @param model The OBJ model
     * @param poseStack The pose stack for transformations
     * @param buffer The render type buffer
     * @param packedLight Light packed value
     * @param packedOverlay Overlay packed value
     * @param r Red tint (0-1)
     * @param g Green tint (0-1)
     * @param b Blue tint (0-1)
     * @param a Alpha (0-1)
     */
    public static void render(
        ObjModel model,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        int packedOverlay,
        float r,
        float g,
        float b,
        float a
    ) {
        // A null model draws nothing and requests no buffer.
        if (model == null) return;

        // Both matrices are read once, before the loop, so every material group uses the same
        // transform. Changes to poseStack during rendering would not be picked up.
        Matrix4f poseMatrix = poseStack.m_85850_().m_252922_();
        Matrix3f normalMatrix = poseStack.m_85850_().m_252943_();

        // Render each material group
        for (Map.Entry<
            String,
            List<ObjFace>
        > entry : model.getFacesByMaterial().entrySet()) {
            String materialName = entry.getKey();
            // The material is used without a null check. Every key in getFacesByMaterial must
            // therefore resolve to a material.
            ObjMaterial material = model.getMaterial(materialName);

            // Get texture for this material
            ResourceLocation textureLocation;
            float finalR, finalG, finalB;

            // With a texture, the texture supplies the color and the user tint scales it. The
            // material's Kd color is ignored in this branch.
            if (material.hasTexture()) {
                // Has texture: use texture, apply user tint
                textureLocation = model.resolveTexture(material.texturePath());
                // If the texture path cannot be resolved, the faces still draw on white, colored
                // only by the user tint, instead of being skipped.
                if (textureLocation == null) {
                    textureLocation = WHITE_TEXTURE;
                }
                finalR = r;
                finalG = g;
                finalB = b;
            } else {
                // No texture: use white texture, apply Kd color as tint
                textureLocation = WHITE_TEXTURE;
                // Kd is multiplied by the tint. For example, Kd (0.8, 0.2, 0.2) with tint (0.5, 1,
                // 1) gives a vertex color of (0.4, 0.2, 0.2).
                finalR = material.r() * r;
                finalG = material.g() * g;
                finalB = material.b() * b;
            }

            // Create custom RenderType with TRIANGLES vertex mode
            RenderType triangleRenderType =
                createTriangleRenderType(textureLocation);
            // The texture is fixed per RenderType, so a consumer is requested separately for each
            // material group.
            VertexConsumer vertexConsumer = buffer.m_6299_(triangleRenderType);

            // Render faces
            for (ObjFace face : entry.getValue()) {
                // Vertices are written in face order with no index sharing. The V flip maps an OBJ
                // v of 0.25 to 0.75.
                for (ObjVertex objVertex : face.vertices()) {
                    // Use TRIANGLES format - vertices are already triangulated
                    vertexConsumer
                        .m_252986_(
                            poseMatrix,
                            objVertex.x(),
                            objVertex.y(),
                            objVertex.z()
                        )
                        .m_85950_(finalR, finalG, finalB, a)
                        .m_7421_(objVertex.u(), 1 - objVertex.v()) // V-flip
                        // (OpenGL →
                        // Minecraft)
                        .m_86008_(packedOverlay)
                        .m_85969_(packedLight)
                        .m_252939_(
                            normalMatrix,
                            objVertex.nx(),
                            objVertex.ny(),
                            objVertex.nz()
                        )
                        .m_5752_();
                }
            }
        }
    }

    /**
     * Convenience method with full opacity
     */
    public static void render(
        ObjModel model,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        int packedOverlay
    ) {
        // A tint and alpha of 1 leave texture colors and Kd colors unchanged.
        render(
            model,
            poseStack,
            buffer,
            packedLight,
            packedOverlay,
            1.0f,
            1.0f,
            1.0f,
            1.0f
        );
    }

    /**
     * Render OBJ model with selective tinting.
     * Materials listed in tintMaterials will be tinted with r,g,b.
     * Material colors (Kd values) are preserved.
     *
     * @param model The OBJ model
     * @param poseStack The pose stack
     * @param buffer The render type buffer
     * @param packedLight Light packed value
     * @param packedOverlay Overlay packed value
     * @param r Tint red (0-1), 0 = black, 1 = no tint
     * @param g Tint green (0-1), 0 = black, 1 = no tint
     * @param b Tint blue (0-1), 0 = black, 1 = no tint
     * @param tintMaterials Set of material names to tint
     */
    public static void renderWithSelectiveTint(
        ObjModel model,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        int packedOverlay,
        float r,
        float g,
        float b,
        Set<String> tintMaterials
    ) {
        // A null model draws nothing. tintMaterials must be non-null, since contains is called on
        // it for every material group.
        if (model == null) return;

        Matrix4f poseMatrix = poseStack.m_85850_().m_252922_();
        Matrix3f normalMatrix = poseStack.m_85850_().m_252943_();

        // Render each material group
        for (Map.Entry<
            String,
            List<ObjFace>
        > entry : model.getFacesByMaterial().entrySet()) {
            String materialName = entry.getKey();
            ObjMaterial material = model.getMaterial(materialName);

            // Check if this material should be tinted
            boolean shouldTint = tintMaterials.contains(materialName);

            // Get texture for this material
            ResourceLocation textureLocation;
            float finalR, finalG, finalB;

            // Only material names that appear exactly in tintMaterials receive the tint. Every
            // other group keeps its own colors.
            if (material.hasTexture()) {
                textureLocation = model.resolveTexture(material.texturePath());
                if (textureLocation == null) {
                    textureLocation = WHITE_TEXTURE;
                }
                // If tinted: use input color, otherwise white (no tint)
                if (shouldTint) {
                    finalR = r;
                    finalG = g;
                    finalB = b;
                } else {
                    // Untinted textured groups use white so the texture shows its own colors.
                    finalR = 1.0f;
                    finalG = 1.0f;
                    finalB = 1.0f;
                }
            } else {
                // No texture: use Kd color, multiply by tint if needed
                textureLocation = WHITE_TEXTURE;
                if (shouldTint) {
                    finalR = material.r() * r;
                    finalG = material.g() * g;
                    finalB = material.b() * b;
                } else {
                    // Keep original material color
                    finalR = material.r();
                    finalG = material.g();
                    finalB = material.b();
                }
            }

            // Create custom RenderType with TRIANGLES vertex mode
            RenderType triangleRenderType =
                createTriangleRenderType(textureLocation);
            VertexConsumer vertexConsumer = buffer.m_6299_(triangleRenderType);

            // Render faces at full opacity
            for (ObjFace face : entry.getValue()) {
                for (ObjVertex objVertex : face.vertices()) {
                    // Alpha is always 1 here, unlike render, so this path takes no opacity input.
                    vertexConsumer
                        .m_252986_(
                            poseMatrix,
                            objVertex.x(),
                            objVertex.y(),
                            objVertex.z()
                        )
                        .m_85950_(finalR, finalG, finalB, 1.0f)
                        .m_7421_(objVertex.u(), 1 - objVertex.v())
                        .m_86008_(packedOverlay)
                        .m_85969_(packedLight)
                        .m_252939_(
                            normalMatrix,
                            objVertex.nx(),
                            objVertex.ny(),
                            objVertex.nz()
                        )
                        .m_5752_();
                }
            }
        }
    }

    /**
     * Render OBJ model with dynamic texture colorization.
     * For textured materials, uses the color-specific texture.
     * For non-textured materials, uses vertex colors from MTL.
     *
     * @param model The OBJ model
     * @param poseStack The pose stack
     * @param buffer The render type buffer
     * @param packedLight Light packed value
     * @param packedOverlay Overlay packed value
     * @param colorSuffix Color suffix for texture (e.g., "pink", "purple")
     */
    public static void renderWithColoredTextures(
        ObjModel model,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        int packedOverlay,
        String colorSuffix
    ) {
        if (model == null) return;

        Matrix4f poseMatrix = poseStack.m_85850_().m_252922_();
        Matrix3f normalMatrix = poseStack.m_85850_().m_252943_();

        // Render each material group
        for (Map.Entry<
            String,
            List<ObjFace>
        > entry : model.getFacesByMaterial().entrySet()) {
            String materialName = entry.getKey();
            ObjMaterial material = model.getMaterial(materialName);

            // Get texture for this material
            ResourceLocation textureLocation;
            // The color suffix only changes the texture lookup. It has no effect on materials
            // without a texture.
            if (material.hasTexture()) {
                // Try to resolve colored texture if suffix provided
                if (colorSuffix != null && !colorSuffix.isEmpty()) {
                    // A null or empty suffix falls through to the plain texture path.
                    textureLocation =
                        model.resolveTextureWithColorSuffix(
                            material.texturePath(),
                            colorSuffix
                        );
                } else {
                    textureLocation = model.resolveTexture(
                        material.texturePath()
                    );
                }
                // If the colored texture cannot be resolved, the faces fall back to white, not to
                // the uncolored texture.
                if (textureLocation == null) {
                    textureLocation = WHITE_TEXTURE;
                }
            } else {
                textureLocation = WHITE_TEXTURE;
            }

            // Create custom RenderType with TRIANGLES vertex mode
            RenderType triangleRenderType =
                createTriangleRenderType(textureLocation);
            VertexConsumer vertexConsumer = buffer.m_6299_(triangleRenderType);

            // Use vertex colors from MTL (for non-textured materials)
            // For textured materials, use white (texture provides the color)
            float finalR, finalG, finalB;
            // Vertex colors here ignore the suffix. Textured groups get white and plain groups get
            // their Kd color.
            if (material.hasTexture()) {
                // Textured: use white (texture provides color)
                finalR = 1.0f;
                finalG = 1.0f;
                finalB = 1.0f;
            } else {
                // Non-textured: use Kd color from MTL
                finalR = material.r();
                finalG = material.g();
                finalB = material.b();
            }

            // Render faces
            for (ObjFace face : entry.getValue()) {
                for (ObjVertex objVertex : face.vertices()) {
                    vertexConsumer
                        .m_252986_(
                            poseMatrix,
                            objVertex.x(),
                            objVertex.y(),
                            objVertex.z()
                        )
                        .m_85950_(finalR, finalG, finalB, 1.0f)
                        .m_7421_(objVertex.u(), 1 - objVertex.v())
                        .m_86008_(packedOverlay)
                        .m_85969_(packedLight)
                        .m_252939_(
                            normalMatrix,
                            objVertex.nx(),
                            objVertex.ny(),
                            objVertex.nz()
                        )
                        .m_5752_();
                }
            }
        }
    }

    /**
     * Render OBJ model with a dynamic/custom texture.
     * UV coordinates come from the OBJ model.
     *
     * @param model The OBJ model
     * @param poseStack The pose stack
     * @param buffer The render type buffer
     * @param packedLight Light packed value
     * @param packedOverlay Overlay packed value
     * @param texture The custom texture to use
     */
    public static void renderTextured(
        ObjModel model,
        PoseStack poseStack,
        MultiBufferSource buffer,
        int packedLight,
        int packedOverlay,
        ResourceLocation texture
    ) {
        if (model == null) return;

        Matrix4f poseMatrix = poseStack.m_85850_().m_252922_();
        Matrix3f normalMatrix = poseStack.m_85850_().m_252943_();

        // Create custom RenderType with TRIANGLES vertex mode
        RenderType triangleRenderType = createTriangleRenderType(texture);
        // One consumer serves the whole model. Every material group is drawn with the given
        // texture, and MTL textures and colors are ignored.
        VertexConsumer vertexConsumer = buffer.m_6299_(triangleRenderType);

        // Render all faces with texture (no color tinting)
        for (Map.Entry<
            String,
            List<ObjFace>
        > entry : model.getFacesByMaterial().entrySet()) {
            for (ObjFace face : entry.getValue()) {
                for (ObjVertex objVertex : face.vertices()) {
                    // Use TRIANGLES format - vertices are already triangulated
                    vertexConsumer
                        .m_252986_(
                            poseMatrix,
                            objVertex.x(),
                            objVertex.y(),
                            objVertex.z()
                        )
                        .m_85950_(1.0f, 1.0f, 1.0f, 1.0f)
                        .m_7421_(objVertex.u(), 1 - objVertex.v()) // V-flip
                        // (OpenGL →
                        // Minecraft)
                        .m_86008_(packedOverlay)
                        .m_85969_(packedLight)
                        .m_252939_(
                            normalMatrix,
                            objVertex.nx(),
                            objVertex.ny(),
                            objVertex.nz()
                        )
                        .m_5752_();
                }
            }
        }
    }
}
