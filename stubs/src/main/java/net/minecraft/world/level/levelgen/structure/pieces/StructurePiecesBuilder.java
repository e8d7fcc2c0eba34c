// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder): collects the pieces a structure lays out.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.levelgen.structure.StructurePiece;

public class StructurePiecesBuilder {
    private final List<StructurePiece> pieces = new ArrayList<>();

    public StructurePiecesBuilder() {}

    /** addPiece */
    public void m_142679_(StructurePiece piece) { pieces.add(piece); }

    /** Plain: the pieces added so far. */
    public List<StructurePiece> pieces() { return pieces; }
}
