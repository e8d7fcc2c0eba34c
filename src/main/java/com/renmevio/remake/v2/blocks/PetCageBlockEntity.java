package com.renmevio.remake.v2.blocks;

import com.renmevio.remake.v2.V2BlockEntities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity of the pet cage master: the OBJ model of the whole cage and the occupant.
 *
 * The occupant is the UUID of the player PetCageManager holds in this cage. It is saved, but the
 * lock itself lives in PetCageManager's memory; PetCageBlock.use treats an occupant the manager
 * no longer holds here as stale.
 */
public class PetCageBlockEntity extends ObjBlockEntity {

    @Nullable
    private UUID occupant;

    public PetCageBlockEntity(BlockPos pos, BlockState state) {
        super(V2BlockEntities.PET_CAGE.get(), pos, state, "pet_cage");
    }

    @Nullable
    public UUID getOccupant() {
        return this.occupant;
    }

    public void setOccupant(@Nullable UUID occupant) {
        this.occupant = occupant;
        this.m_6596_();
    }

    /** Called by PetCageManager.releasePlayer. */
    public void clearOccupant() {
        if (this.occupant == null) return;
        this.occupant = null;
        this.m_6596_();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.occupant = tag.m_128403_("Occupant") ? tag.m_128342_("Occupant") : null;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (this.occupant != null) {
            tag.m_128362_("Occupant", this.occupant);
        }
    }
}
