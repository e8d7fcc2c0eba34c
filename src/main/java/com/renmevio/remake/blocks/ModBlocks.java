/*
 * Registers the mod's blocks and their item forms through two Forge DeferredRegister instances in
 * the renmevio namespace. Each RegistryObject field is created when the class loads, but the
 * suppliers it holds run only when the registers fire. That is why block references inside item
 * and stair suppliers go through get(). Ordinary blocks get a BlockItem, door subclasses get a
 * DoubleHighBlockItem, and MARKER gets no item at all.
 */
package com.renmevio.remake.blocks;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
	/**
	 * Blocks and block items share the renmevio namespace, and each item takes its block's name.
	 */
	public static final DeferredRegister<Block> BLOCKS =
		DeferredRegister.create(ForgeRegistries.BLOCKS, "renmevio");
	public static final DeferredRegister<Item> BLOCK_ITEMS =
		DeferredRegister.create(ForgeRegistries.ITEMS, "renmevio");

	// Padded block family
	private static BlockBehaviour.Properties paddedProperties() {
		// Each padded block calls this separately, so the block, slab and stairs all share the
		// same colour, strength and sound values.
		return Block.Properties.m_284310_()
			.m_284180_(net.minecraft.world.level.material.MapColor.f_283930_)
			.m_60913_(0.9f, 45f)
			.m_60918_(net.minecraft.world.level.block.SoundType.f_56745_);
	}

	public static final RegistryObject<Block> PADDED_BLOCK = registerBlock("padded_block", () -> new Block(paddedProperties()));
	public static final RegistryObject<Block> PADDED_SLAB = registerBlock("padded_slab", () -> new net.minecraft.world.level.block.SlabBlock(paddedProperties()));
	/**
	 * The stairs take their base state from PADDED_BLOCK through a supplier, so PADDED_BLOCK is
	 * only read once the stairs are actually constructed.
	 */
	public static final RegistryObject<Block> PADDED_STAIRS = registerBlock("padded_stairs", () -> new net.minecraft.world.level.block.StairBlock(() -> PADDED_BLOCK.get().m_49966_(), paddedProperties()));

	// Utility blocks
	public static final RegistryObject<Block> ROPE_TRAP = registerBlock("rope_trap", BlockRopeTrap::new);
	public static final RegistryObject<Block> KIDNAP_BOMB = registerBlock("kidnap_bomb", BlockKidnapBomb::new);
	public static final RegistryObject<Block> TRAPPED_CHEST = registerBlock("trapped_chest", BlockTrappedChest::new);
	public static final RegistryObject<BlockCellDoor> CELL_DOOR = registerDoorBlock("cell_door", BlockCellDoor::new);
	/**
	 * MARKER uses registerBlockNoItem, so no item form exists for it.
	 */
	public static final RegistryObject<Block> MARKER = registerBlockNoItem("marker", BlockMarker::new);
	public static final RegistryObject<BlockIronBarDoor> IRON_BAR_DOOR = registerDoorBlock("iron_bar_door", BlockIronBarDoor::new);
	public static final RegistryObject<Block> CELL_CORE = registerBlock("cell_core", BlockCellCore::new);

	// ==================== REGISTRATION HELPERS ====================

	private static <T extends Block> RegistryObject<T> registerBlock(String name, Supplier<T> blockSupplier) {
		// The block is registered first so the item supplier can refer to the returned
		// RegistryObject.
		RegistryObject<T> block = BLOCKS.register(name, blockSupplier);
		registerBlockItem(name, block);
		return block;
	}

	private static <T extends Block> void registerBlockItem(String name, RegistryObject<T> block) {
		// block.get() sits inside the supplier, so it is resolved only when the item is created,
		// after the block registry has run.
		BLOCK_ITEMS.register(name, () -> new net.minecraft.world.item.BlockItem(block.get(), new Item.Properties()));
	}

	/**
	 * Register a block WITHOUT an item form (invisible/system blocks).
	 */
	private static <T extends Block> RegistryObject<T> registerBlockNoItem(String name, Supplier<T> blockSupplier) {
		return BLOCKS.register(name, blockSupplier);
	}

	/**
	 * Register a DoorBlock subclass with a DoubleHighBlockItem,
	 * which handles double-block placement.
	 */
	private static <T extends DoorBlock> RegistryObject<T> registerDoorBlock(String name, Supplier<T> blockSupplier) {
		// The generic bound limits this helper to DoorBlock subclasses, and the typed
		// RegistryObject lets CELL_DOOR and IRON_BAR_DOOR keep their own classes.
		RegistryObject<T> block = BLOCKS.register(name, blockSupplier);
		BLOCK_ITEMS.register(name, () -> new net.minecraft.world.item.DoubleHighBlockItem(block.get(), new Item.Properties()));
		return block;
	}

}
