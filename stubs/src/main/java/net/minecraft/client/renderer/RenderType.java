// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.RenderType): only what the mod uses. Render types are
// named and compared by identity; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();
    private static final RenderType SOLID = m_173215_("solid", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 2097152, true, false, CompositeState.m_110628_().m_110691_(true));

    /**
     * Only the name is kept, unlike Minecraft, which also stores the vertex format, draw mode,
     * buffer size, crumbling and sort flags.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    /** create(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state) */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    /** solid / cutout / translucent */
    public static RenderType m_110451_() { return SOLID; }

    /** lineStrip */
    public static RenderType m_269399_() { return CACHE.computeIfAbsent("line_strip", k -> m_173215_("line_strip", DefaultVertexFormat.f_85815_, VertexFormat.Mode.LINE_STRIP, 256, false, false, CompositeState.m_110628_().m_110691_(false))); }

    /** entityCutout */
    public static RenderType m_110446_(ResourceLocation texture) { return entity("entity_cutout", texture); }
    /** entityCutoutNoCull */
    public static RenderType m_110458_(ResourceLocation texture) { return entity("entity_cutout_no_cull", texture); }
    /** entityTranslucent */
    public static RenderType m_110473_(ResourceLocation texture) { return entity("entity_translucent", texture); }
    /** entitySolid */
    public static RenderType m_110452_(ResourceLocation texture) { return entity("entity_solid", texture); }

    private static RenderType entity(String kind, ResourceLocation texture) {
        return CACHE.computeIfAbsent(kind + ":" + texture, k -> m_173215_(kind, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, false,
            CompositeState.m_110628_().m_173290_(new TextureStateShard(texture, false, false)).m_110691_(true)));
    }

    static final class CompositeRenderType extends RenderType {

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                            boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
        }
    }

    public static final class CompositeState {

        /**
         * The builder's shards and the outline flag are dropped, unlike Minecraft, whose composite
         * state keeps them so the render type can set them up.
         */
        private CompositeState(CompositeStateBuilder b, boolean outline) {
        }

        /** builder */
        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        /**
         * Each setter ignores its shard and returns the same builder, unlike Minecraft, which
         * records the shard for the composite state.
         */
        public static final class CompositeStateBuilder {

            CompositeStateBuilder() {}

            /** setTextureState */
            public CompositeStateBuilder m_173290_(EmptyTextureStateShard state) { return this; }
            /** setShaderState */
            public CompositeStateBuilder m_173292_(ShaderStateShard state) { return this; }
            /** setTransparencyState */
            public CompositeStateBuilder m_110685_(TransparencyStateShard state) { return this; }
            /** setCullState */
            public CompositeStateBuilder m_110661_(CullStateShard state) { return this; }
            /** setDepthTestState */
            public CompositeStateBuilder m_110663_(DepthTestStateShard state) { return this; }
            /** setWriteMaskState */
            public CompositeStateBuilder m_110687_(WriteMaskStateShard state) { return this; }
            /** setLightmapState */
            public CompositeStateBuilder m_110671_(LightmapStateShard state) { return this; }
            /** setOverlayState */
            public CompositeStateBuilder m_110677_(OverlayStateShard state) { return this; }
            /** createCompositeState(outline) */
            public CompositeState m_110691_(boolean outline) { return new CompositeState(this, outline); }
        }
    }
}
