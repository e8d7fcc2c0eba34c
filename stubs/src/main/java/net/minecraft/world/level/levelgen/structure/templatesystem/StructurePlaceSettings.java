// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings): only what the mod uses.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Keeps only mirror, rotation, pivot, bounding box and processors; the game's class also holds
 * settings such as entity ignoring, liquid keeping and a random source, which this stub lacks.
 */
public class StructurePlaceSettings {
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    private BlockPos rotationPivot = BlockPos.f_121853_;
    @Nullable
    private BoundingBox boundingBox;
    private final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings() {}

    /** setMirror */
    public StructurePlaceSettings m_74377_(Mirror mirror) { this.mirror = mirror; return this; }

    /** setRotation */
    public StructurePlaceSettings m_74379_(Rotation rotation) { this.rotation = rotation; return this; }

    /** setRotationPivot */
    public StructurePlaceSettings m_74385_(BlockPos pivot) { this.rotationPivot = pivot; return this; }

    /** setBoundingBox */
    public StructurePlaceSettings m_74381_(BoundingBox box) { this.boundingBox = box; return this; }

    /** addProcessor */
    public StructurePlaceSettings m_74383_(StructureProcessor processor) { this.processors.add(processor); return this; }

    /** getMirror */
    public Mirror m_74401_() { return mirror; }

    /** getRotation */
    public Rotation m_74404_() { return rotation; }

    /** getRotationPivot */
    public BlockPos m_74407_() { return rotationPivot; }

    /** getBoundingBox */
    @Nullable
    public BoundingBox m_74409_() { return boundingBox; }

    /** getProcessors */
    public List<StructureProcessor> m_74411_() { return processors; }
}
