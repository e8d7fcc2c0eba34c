package com.renmevio.remake.v2;

import com.renmevio.remake.v2.blocks.ObjBlockEntity;
import com.renmevio.remake.v2.blocks.PetBowlBlockEntity;
import com.renmevio.remake.v2.blocks.PetCageBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Block entity types of the v2 pet furniture. Every type produces an ObjBlockEntity (or a
 * subclass), since V2ClientSetup registers one ObjBlockRenderer for all three with raw casts.
 */
public class V2BlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "renmevio");

    public static final RegistryObject<BlockEntityType<PetBowlBlockEntity>> PET_BOWL =
        BLOCK_ENTITIES.register("pet_bowl", () ->
            BlockEntityType.Builder.m_155273_(PetBowlBlockEntity::new, V2Blocks.PET_BOWL.get()).m_58966_(null));

    /**
     * The bed keeps no data of its own, so it uses the plain ObjBlockEntity.
     */
    public static final RegistryObject<BlockEntityType<ObjBlockEntity>> PET_BED =
        BLOCK_ENTITIES.register("pet_bed", () ->
            BlockEntityType.Builder.m_155273_(V2BlockEntities::createPetBed, V2Blocks.PET_BED.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<PetCageBlockEntity>> PET_CAGE =
        BLOCK_ENTITIES.register("pet_cage", () ->
            BlockEntityType.Builder.m_155273_(PetCageBlockEntity::new, V2Blocks.PET_CAGE.get()).m_58966_(null));

    /**
     * Factory for the pet bed's block entity (PetBedBlock.newBlockEntity uses it too).
     */
    public static ObjBlockEntity createPetBed(BlockPos pos, BlockState state) {
        return new ObjBlockEntity(PET_BED.get(), pos, state, "pet_bed");
    }
}
