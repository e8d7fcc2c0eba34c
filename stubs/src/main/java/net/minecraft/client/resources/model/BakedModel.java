// Stand-in for Minecraft 1.20.1 + Forge 47 (net.minecraft.client.resources.model.BakedModel with IForgeBakedModel's
// defaults): only what the mod uses.
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.data.ModelData;

public interface BakedModel {
    /** getQuads(state, side, random) */
    List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource rand);
    /** useAmbientOcclusion */
    boolean m_7541_();
    /** isGui3d */
    boolean m_7539_();
    /** usesBlockLight */
    boolean m_7547_();
    /** isCustomRenderer */
    boolean m_7521_();
    /** getParticleIcon */
    TextureAtlasSprite m_6160_();
    /** getOverrides */
    ItemOverrides m_7343_();
    /** getTransforms */
    default ItemTransforms m_7442_() { return ItemTransforms.f_111786_; }

    // ---- Forge additions ----

    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData data, RenderType renderType) {
        return m_213637_(state, side, rand);
    }

    default TextureAtlasSprite getParticleIcon(ModelData data) { return m_6160_(); }

    default ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        // Always solid here; Forge's default looks up the block state's render types, so cutout
        // and translucent blocks differ.
        return ChunkRenderTypeSet.of(RenderType.m_110451_());
    }


    /** A model with no quads (what the stand-in's block renderer answers). */
    BakedModel EMPTY = new BakedModel() {
        private final TextureAtlasSprite sprite = new TextureAtlasSprite(new net.minecraft.resources.ResourceLocation("minecraft", "missingno"));
        @Override public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource rand) { return List.of(); }
        @Override public boolean m_7541_() { return true; }
        @Override public boolean m_7539_() { return false; }
        @Override public boolean m_7547_() { return true; }
        @Override public boolean m_7521_() { return false; }
        @Override public TextureAtlasSprite m_6160_() { return sprite; }
        @Override public ItemOverrides m_7343_() { return ItemOverrides.f_111734_; }
    };
}
