// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext): only what the mod uses.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public record StructurePieceSerializationContext(StructureTemplateManager f_226956_) {
}
