package com.renmevio.remake.blocks.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * BlockEntity pour la Kidnap Bomb.
 *
 * Étend BondageItemBlockEntity pour le stockage et la synchronisation des items
 * d'entrave.
 */
public class KidnapBombBlockEntity extends BondageItemBlockEntity {

    /**
     * Matches the two-argument factory that ModBlockEntities registers for the kidnap bomb type.
     */
    public KidnapBombBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.KIDNAP_BOMB.get(), pos, state);
    }

    /**
     * Passes offModeItemsVisible on to BondageItemBlockEntity unchanged.
     */
    public KidnapBombBlockEntity(BlockPos pos, BlockState state, boolean offModeItemsVisible) {
        super(ModBlockEntities.KIDNAP_BOMB.get(), pos, state, offModeItemsVisible);
    }
}
