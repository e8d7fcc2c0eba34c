package com.renmevio.remake.blocks.entity;

import com.renmevio.remake.blocks.ModBlocks;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registre des BlockEntities du mod RenmeVio!.
 */
public class ModBlockEntities {
    /**
     * Entries exist only once this register is attached to the mod event bus, and "renmevio" is the
     * namespace of every id below. Saved block entities are looked up by these ids, so renaming
     * one breaks placed blocks in existing worlds. Each type is valid on exactly one block,
     * fetched inside its supplier, so ModBlocks must already be registered. The null passed when
     * building means no data-fixer type.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "renmevio");

    /**
     * BlockEntity pour le Piege Ligotage (Rope Trap).
     * Stocke les items d'entrave du piège.
     */
    public static final RegistryObject<BlockEntityType<TrapBlockEntity>> TRAP =
        BLOCK_ENTITIES.register("trap", () ->
            BlockEntityType.Builder.m_155273_(TrapBlockEntity::new, ModBlocks.ROPE_TRAP.get()).m_58966_(null));

    /**
     * BlockEntity pour la Kidnap Bomb.
     * Stocke les items d'entrave de la bombe.
     */
    public static final RegistryObject<BlockEntityType<KidnapBombBlockEntity>> KIDNAP_BOMB =
        BLOCK_ENTITIES.register("kidnap_bomb", () ->
            BlockEntityType.Builder.m_155273_(KidnapBombBlockEntity::new, ModBlocks.KIDNAP_BOMB.get()).m_58966_(null));

    /**
     * BlockEntity pour le Coffre Piégé (Trapped Chest).
     * Extends ChestBlockEntity avec RenmeVio! bondage item storage.
     */
    public static final RegistryObject<BlockEntityType<TrappedChestBlockEntity>> TRAPPED_CHEST =
        BLOCK_ENTITIES.register("trapped_chest", () ->
            BlockEntityType.Builder.m_155273_(TrappedChestBlockEntity::new, ModBlocks.TRAPPED_CHEST.get()).m_58966_(null));

    /**
     * BlockEntity pour le Marqueur (Marker Block).
     */
    public static final RegistryObject<BlockEntityType<MarkerBlockEntity>> MARKER =
        BLOCK_ENTITIES.register("marker", () ->
            BlockEntityType.Builder.m_155273_(MarkerBlockEntity::new, ModBlocks.MARKER.get()).m_58966_(null));

    /**
     * BlockEntity pour la Porte en Fer Trélissée.
     * Stocke les données de verrouillage (UUID de la clef).
     */
    public static final RegistryObject<BlockEntityType<IronBarDoorBlockEntity>> IRON_BAR_DOOR =
        BLOCK_ENTITIES.register("iron_bar_door", () ->
            BlockEntityType.Builder.m_155273_(IronBarDoorBlockEntity::new, ModBlocks.IRON_BAR_DOOR.get()).m_58966_(null));

    /**
     * BlockEntity pour le Cell Core.
     */
    public static final RegistryObject<BlockEntityType<CellCoreBlockEntity>> CELL_CORE =
        BLOCK_ENTITIES.register("cell_core", () ->
            BlockEntityType.Builder.m_155273_(CellCoreBlockEntity::new, ModBlocks.CELL_CORE.get()).m_58966_(null));
}
