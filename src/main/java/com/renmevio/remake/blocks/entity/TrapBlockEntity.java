package com.renmevio.remake.blocks.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * BlockEntity pour le Piege Ligotage (Rope Trap).
 *
 * Etend BondageItemBlockEntity pour le stockage et la synchronisation des items d'entrave.
 */
public class TrapBlockEntity extends BondageItemBlockEntity {

    /**
     * Matches the two-argument factory that ModBlockEntities registers for the trap type.
     */
    public TrapBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TRAP.get(), pos, state);
    }

    /**
     * Passes offModeItemsVisible on to BondageItemBlockEntity unchanged.
     */
    public TrapBlockEntity(BlockPos pos, BlockState state, boolean offModeItemsVisible) {
        super(ModBlockEntities.TRAP.get(), pos, state, offModeItemsVisible);
    }
}
