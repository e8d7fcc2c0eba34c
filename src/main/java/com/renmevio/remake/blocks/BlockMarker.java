/*
 * Defines a marker block that renders as RenderShape.INVISIBLE, carries a MarkerBlockEntity and
 * reacts in two places. In m_214162_ it shows a faint particle only when a nearby player holds an
 * ItemAdminWand, so markers can be found while editing. When the block is replaced by a different
 * block on the server, a WALL-type marker warns every EntityKidnapper in a box around it through
 * onCellBreach. After that, any marker has its block entity delete its cell.
 */
package com.renmevio.remake.blocks;

import com.renmevio.remake.blocks.entity.MarkerBlockEntity;
import com.renmevio.remake.cells.MarkerType;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.items.ItemAdminWand;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Invisible marker block.
 */
public class BlockMarker extends BaseEntityBlock {

	/**
	 * Shape returned by m_5940_. The bounds 6 to 10 on each axis give a small cube at the centre
	 * of the block, while the other two shape methods return Shapes.m_83040_ instead.
	 */
	private static final VoxelShape SHAPE = Block.m_49796_(
		6, 6, 6, 10, 10, 10
	);

	/**
	 * This constructor only builds properties; the registry entry comes from ModBlocks.MARKER
	 * through registerBlockNoItem, so the marker has no item form.
	 */
	public BlockMarker() {
		super(Properties.m_284310_()
			.m_284180_(MapColor.f_283808_)
			.m_60978_(0.5F)
			.m_60918_(SoundType.f_56736_)
			.m_60910_()
			.m_60955_()
			.m_278166_(PushReaction.DESTROY));
		// Block registered via DeferredRegister in ModBlocks
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter worldIn, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}

	@Override
	public VoxelShape m_5939_(BlockState state, BlockGetter worldIn, BlockPos pos, CollisionContext context) {
		return Shapes.m_83040_();
	}

	@Override
	public VoxelShape m_5909_(BlockState state, BlockGetter worldIn, BlockPos pos, CollisionContext context) {
		return Shapes.m_83040_();
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.INVISIBLE;
	}

	@Override
	public float m_7749_(BlockState state, BlockGetter worldIn, BlockPos pos) {
		return 1.0f;
	}

	@Override
	public boolean m_7420_(BlockState state, BlockGetter worldIn, BlockPos pos) {
		return true;
	}

	@Override
	public void m_214162_(BlockState state, Level world, BlockPos pos, RandomSource rand) {
		// The lookup is centred on the block's middle (+0.5 on each axis) with 16.0 and false, and
		// the method returns quietly when no player is found or neither hand holds an
		// ItemAdminWand.
		Player nearestPlayer = world.m_45924_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 16.0, false);
		if (nearestPlayer == null) return;

		var mainHand = nearestPlayer.m_21205_();
		var offHand = nearestPlayer.m_21206_();
		boolean holdingWand = mainHand.m_41720_() instanceof ItemAdminWand
			|| offHand.m_41720_() instanceof ItemAdminWand;

		if (!holdingWand) return;

		// A draw with bound 3 must come up 0 before a particle spawns. Each coordinate is the
		// centre plus (r - 0.5) * 0.3, so r = 0.8 gives +0.09 and r = 0.2 gives -0.09, keeping
		// particles near the middle; motion is 0, 0.02, 0.
		if (rand.m_188503_(3) == 0) {
			double x = pos.m_123341_() + 0.5 + (rand.m_188500_() - 0.5) * 0.3;
			double y = pos.m_123342_() + 0.5 + (rand.m_188500_() - 0.5) * 0.3;
			double z = pos.m_123343_() + 0.5 + (rand.m_188500_() - 0.5) * 0.3;
			world.m_7106_(ParticleTypes.f_123810_, x, y, z, 0, 0.02, 0);
		}
	}

	@Nullable
	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new MarkerBlockEntity(pos, state);
	}

	// =========================================================================
	// WALL breach detection on block break
	// =========================================================================

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
		// Cleanup runs only on the server and only when the old state does not match newState's
		// block, so a state change that keeps this block leaves the cell alone. The block entity
		// is read here, before the superclass call at the end.
		if (!state.m_60713_(newState.m_60734_()) && level instanceof ServerLevel serverLevel) {
			BlockEntity be = level.m_7702_(pos);
			if (be instanceof MarkerBlockEntity marker) {
				// Check if this is a WALL marker being broken (cell breach!)
				if (marker.getMarkerType() == MarkerType.WALL) {
					// The alert goes out before deleteCell, using the cell id the marker still
					// reports at this point.
					alertNearbyKidnappersOfBreach(serverLevel, pos, marker.getCellId());
				}

				// Let MarkerBlockEntity handle proper cleanup
				marker.deleteCell();
			}
		}

		super.m_6810_(state, level, pos, newState, isMoving);
	}

	/**
	 * Find all EntityKidnapper in the search box around the breach
	 * and notify them that a wall has been breached.
	 */
	private void alertNearbyKidnappersOfBreach(ServerLevel level, BlockPos breachPos, UUID cellId) {
		// A marker with no cell id alerts no one, so onCellBreach never receives a null id.
		if (cellId == null) return;

		// The box is built from the breach block with 50, 20 and 50, reaching further horizontally
		// than vertically; the log line and the alerts happen only when at least one kidnapper is
		// inside.
		AABB searchBox = new AABB(breachPos).m_82377_(50, 20, 50);
		List<EntityKidnapper> kidnappers = level.m_45976_(
			EntityKidnapper.class, searchBox
		);

		if (!kidnappers.isEmpty()) {
			RenmeVioMod.LOGGER.info(
				"[BlockMarker] WALL destroyed at {}, alerting {} kidnappers",
				breachPos.m_123344_(), kidnappers.size()
			);

			for (EntityKidnapper kidnapper : kidnappers) {
				kidnapper.onCellBreach(breachPos, cellId);
			}
		}
	}
}
