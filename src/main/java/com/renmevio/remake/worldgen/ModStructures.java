/*
 * Holds two deferred registers in the renmevio namespace. The first holds four structure types,
 * each a lambda returning its structure's codec. The second holds two piece types that rebuild
 * saved pieces from NBT. Both registers must be attached to the mod event bus before any
 * RegistryObject here can be resolved. KidnapperOutpostStructure reads KIDNAPPER_OUTPOST to report
 * its type.
 */
package com.renmevio.remake.worldgen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Structure types registry for RenmeVioMod worldgen
 */
public class ModStructures {

    /**
     * Every structure type here is registered under the "renmevio" namespace, for example
     * renmevio:kidnapper_outpost.
     */
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.f_256938_, "renmevio");

    /**
     * Piece types let pieces saved with a chunk be read back; each entry maps a context and
     * compound tag to a new piece.
     */
    public static final DeferredRegister<StructurePieceType> STRUCTURE_PIECE_TYPES =
            DeferredRegister.create(Registries.f_256786_, "renmevio");

    // Structure types
    public static final RegistryObject<StructureType<KidnapperCampStructure>> KIDNAPPER_CAMP =
            STRUCTURE_TYPES.register("kidnapper_camp", () -> () -> KidnapperCampStructure.CODEC);

    /**
     * The outpost gets its own type even though it builds a KidnapperCampPiece.
     */
    public static final RegistryObject<StructureType<KidnapperOutpostStructure>> KIDNAPPER_OUTPOST =
            STRUCTURE_TYPES.register("kidnapper_outpost", () -> () -> KidnapperOutpostStructure.CODEC);

    public static final RegistryObject<StructureType<KidnapperFortressStructure>> KIDNAPPER_FORTRESS =
            STRUCTURE_TYPES.register("kidnapper_fortress", () -> () -> KidnapperFortressStructure.CODEC);

    public static final RegistryObject<StructureType<HangingCageStructure>> HANGING_CAGE =
            STRUCTURE_TYPES.register("hanging_cage", () -> () -> HangingCageStructure.CODEC);

    // Structure piece types
    public static final RegistryObject<StructurePieceType> CAMP_PIECE =
            STRUCTURE_PIECE_TYPES.register("camp_piece",
                    () -> (context, tag) -> new KidnapperCampPiece(context.f_226956_(), tag));

    /**
     * Unlike the camp piece, the hanging cage piece is rebuilt from the tag alone and takes
     * nothing from the context.
     */
    public static final RegistryObject<StructurePieceType> HANGING_CAGE_PIECE =
            STRUCTURE_PIECE_TYPES.register("hanging_cage_piece",
                    () -> (context, tag) -> new HangingCagePiece(tag));
}
