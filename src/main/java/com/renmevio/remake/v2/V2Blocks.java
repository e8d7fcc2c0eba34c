package com.renmevio.remake.v2;

import com.renmevio.remake.v2.blocks.PetBedBlock;
import com.renmevio.remake.v2.blocks.PetBowlBlock;
import com.renmevio.remake.v2.blocks.PetCageBlock;
import com.renmevio.remake.v2.blocks.PetCagePartBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Blocks of the v2 (OBJ-rendered) pet furniture.
 *
 * A register of its own in the renmevio namespace, attached to the mod bus by RenmeVioMod.
 * The block items live in V2Items and the block entity types in V2BlockEntities.
 */
public class V2Blocks {

    public static final DeferredRegister<Block> BLOCKS =
        DeferredRegister.create(ForgeRegistries.BLOCKS, "renmevio");

    /**
     * Food bowl the Master places for a pet. No occlusion: the OBJ model is drawn by the BER.
     */
    public static final RegistryObject<PetBowlBlock> PET_BOWL = BLOCKS.register("pet_bowl", () ->
        new PetBowlBlock(
            BlockBehaviour.Properties.m_284310_()
                .m_60913_(1.0f, 3.0f)
                .m_60918_(SoundType.f_56742_)
                .m_60955_()
        ));

    /**
     * Pet bed. A soft cushion without collision (stepped into, like a carpet), so
     * BlockState.isSolid() stays false and the cell flood fill counts it as interior.
     */
    public static final RegistryObject<PetBedBlock> PET_BED = BLOCKS.register("pet_bed", () ->
        new PetBedBlock(
            BlockBehaviour.Properties.m_284310_()
                .m_60913_(0.8f, 0.8f)
                .m_60918_(SoundType.f_56745_)
                .m_60910_()
                .m_60955_()
        ));

    /**
     * Master block of the 3x3x2 pet cage. Its outline reaches past its own cell, hence the
     * dynamic shape.
     */
    public static final RegistryObject<PetCageBlock> PET_CAGE = BLOCKS.register("pet_cage", () ->
        new PetCageBlock(
            BlockBehaviour.Properties.m_284310_()
                .m_60913_(5.0f, 6.0f)
                .m_60918_(SoundType.f_56743_)
                .m_60955_()
                .m_60988_()
        ));

    /**
     * Invisible collision part of the cage. Its collision depends on the neighbouring master, so
     * the shape must not be cached per state (dynamic shape). It has no item.
     */
    public static final RegistryObject<PetCagePartBlock> PET_CAGE_PART = BLOCKS.register("pet_cage_part", () ->
        new PetCagePartBlock(
            BlockBehaviour.Properties.m_284310_()
                .m_60913_(5.0f, 6.0f)
                .m_60918_(SoundType.f_56743_)
                .m_60955_()
                .m_60988_()
        ));
}
