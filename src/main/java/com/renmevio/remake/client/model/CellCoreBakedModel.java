package com.renmevio.remake.client.model;

import com.renmevio.remake.blocks.entity.CellCoreBlockEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.IDynamicBakedModel;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * IDynamicBakedModel wrapper for CellCore that renders disguise blocks.
 *
 * <p>When a CellCore has a disguise BlockState in its ModelData, this wrapper
 * renders the disguise block's BakedModel instead of the default CellCore model.
 *
 * @see CellCoreBlockEntity#DISGUISE_PROPERTY
 */
public class CellCoreBakedModel implements IDynamicBakedModel {

	/**
	 * ModelProperty for disguise block state.
	 * This is the single source of truth - defined in CellCoreBlockEntity.
	 */
	@Deprecated // Use CellCoreBlockEntity.DISGUISE_PROPERTY instead
	public static final ModelProperty<BlockState> DISGUISE_PROPERTY =
		CellCoreBlockEntity.DISGUISE_PROPERTY;

	private final BakedModel original;

	/**
	 * The wrapped model must be non-null; every method without a disguise, and every delegated
	 * method, reads it without a check.
	 */
	public CellCoreBakedModel(BakedModel original) {
		this.original = original;
	}

	@Override
	@NotNull
	public List<BakedQuad> getQuads(
		@Nullable BlockState state,
		@Nullable Direction side,
		@NotNull RandomSource rand,
		@NotNull ModelData modelData,
		@Nullable RenderType renderType
	) {
		// Priority: disguise > CellCore default core.
		BlockState disguise = modelData.get(DISGUISE_PROPERTY);
		// The disguise model gets the disguise state and ModelData.EMPTY, so it never sees this
		// block's data, including the disguise property itself.
		if (disguise != null) {
			BakedModel disguiseModel = Minecraft.m_91087_()
				.m_91289_()
				.m_110910_(disguise);
			return disguiseModel.getQuads(
				disguise, side, rand, ModelData.EMPTY, renderType
			);
		}

		// The incoming ModelData is not forwarded; the original model is always queried with
		// ModelData.EMPTY.
		return original.getQuads(state, side, rand, ModelData.EMPTY, renderType);
	}

	// ========================================
	// DELEGATED BAKED MODEL METHODS
	// ========================================

	@Override
	public boolean m_7541_() {
		// These delegates take no ModelData, so they report the original model's values even while
		// a disguise is shown.
		return original.m_7541_();
	}

	@Override
	public boolean m_7539_() {
		return original.m_7539_();
	}

	@Override
	public boolean m_7547_() {
		return original.m_7547_();
	}

	@Override
	public boolean m_7521_() {
		return original.m_7521_();
	}

	@Override
	public TextureAtlasSprite m_6160_() {
		return original.m_6160_();
	}

	@Override
	public TextureAtlasSprite getParticleIcon(@NotNull ModelData modelData) {
		// Delegate to disguise's particle texture if present.
		BlockState disguise = modelData.get(DISGUISE_PROPERTY);
		// The particle sprite follows the same disguise rule as getQuads, so particles match the
		// quads shown.
		if (disguise != null) {
			BakedModel disguiseModel = Minecraft.m_91087_()
				.m_91289_()
				.m_110910_(disguise);
			return disguiseModel.getParticleIcon(ModelData.EMPTY);
		}
		return original.m_6160_();
	}

	@Override
	public ItemOverrides m_7343_() {
		return original.m_7343_();
	}

	@Override
	public ItemTransforms m_7442_() {
		return original.m_7442_();
	}

	@Override
	@NotNull
	public ChunkRenderTypeSet getRenderTypes(
		@NotNull BlockState state,
		@NotNull RandomSource rand,
		@NotNull ModelData data
	) {
		// Delegate to disguise's render types if present.
		BlockState disguise = data.get(DISGUISE_PROPERTY);
		// Render types must come from the model whose quads getQuads returns; otherwise quads for
		// the disguise's layers would only be requested for the original's layers.
		if (disguise != null) {
			BakedModel disguiseModel = Minecraft.m_91087_()
				.m_91289_()
				.m_110910_(disguise);
			return disguiseModel.getRenderTypes(disguise, rand, ModelData.EMPTY);
		}
		return original.getRenderTypes(state, rand, ModelData.EMPTY);
	}
}
