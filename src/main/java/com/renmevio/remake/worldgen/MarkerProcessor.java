package com.renmevio.remake.worldgen;

import com.mojang.serialization.Codec;
import com.renmevio.remake.blocks.ModBlocks;
import com.renmevio.remake.cells.MarkerType;
import com.renmevio.remake.core.RenmeVioMod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

/**
 * MarkerProcessor - Template processor for structure markers
 *
 * The processor remaps the cellIds stored in the template to new random UUIDs, so that
 * each generated structure gets its own cells.
 *
 * - Cell Core blocks: cellId remapped, runtime positions removed, offsets rotated
 * - Structure markers: cellId removed
 * - Other markers with a cellId: cellId remapped to the same new UUID as their Cell Core,
 *   cellPositions offsets rotated
 * - Markers without a cellId: pass through unchanged
 */
public class MarkerProcessor extends StructureProcessor {

	/**
	 * Codec.unit builds instances with an empty map. Mappings last as long as the instance, so any
	 * placements sharing one instance also share the UUIDs it has assigned.
	 */
	public static final Codec<MarkerProcessor> CODEC = Codec.unit(MarkerProcessor::new);

	// Map from old cellId to new unique cellId (per generation)
	private final Map<UUID, UUID> cellIdMappings = new HashMap<>();

	@Nullable
	@Override
	public StructureTemplate.StructureBlockInfo m_7382_(
			LevelReader level,
			BlockPos offset,
			BlockPos pos,
			StructureTemplate.StructureBlockInfo blockInfo,
			StructureTemplate.StructureBlockInfo relativeBlockInfo,
			StructurePlaceSettings settings
	) {
		// Process Cell Core blocks to generate coherent IDs
		if (relativeBlockInfo.f_74676_().m_60713_(ModBlocks.CELL_CORE.get())) {
			// The Cell Core is checked before the marker filter. It is not a marker block, so the
			// filter would pass it through untouched.
			return processCellCore(relativeBlockInfo, settings);
		}

		// Only process renmevio:marker blocks below
		if (!relativeBlockInfo.f_74676_().m_60713_(ModBlocks.MARKER.get())) {
			return relativeBlockInfo;
		}

		CompoundTag nbt = relativeBlockInfo.f_74677_();
		if (nbt == null) {
			// A marker with no block entity data has no cellId to remap and passes through
			// unchanged.
			return relativeBlockInfo;
		}

		// Get the marker type
		MarkerType markerType = MarkerType.WALL;
		// A missing markerType is treated as WALL.
		if (nbt.m_128441_("markerType")) {
			markerType = MarkerType.fromString(nbt.m_128461_("markerType"));
		}

		// Structure markers generate their own ID
		// -> Remove the existing cellId so a new one is generated
		if (markerType.isStructureMarker()) {
			// The template's own tag is never edited, because later placements read it again.
			CompoundTag newNbt = nbt.m_6426_(); // Deep copy
			newNbt.m_128473_("cellId"); // Remove cellId
			return new StructureTemplate.StructureBlockInfo(relativeBlockInfo.f_74675_(), relativeBlockInfo.f_74676_(), newNbt);
		}

		// Other markers (CELL, etc.): reuse the existing cellId
		// If the cellId is already mapped, use the mapped version
		if (nbt.m_128441_("cellId")) {
			UUID oldCellId = nbt.m_128342_("cellId");
			UUID newCellId;

			// Cell Cores and markers share this map. A marker and its core from the same template
			// cell get the same new UUID, whichever is processed first.
			if (cellIdMappings.containsKey(oldCellId)) {
				newCellId = cellIdMappings.get(oldCellId);
			} else {
				// New cellId, generate mapping (unique per generation)
				newCellId = UUID.randomUUID();
				cellIdMappings.put(oldCellId, newCellId);
			}

			CompoundTag newNbt = nbt.m_6426_(); // Deep copy
			newNbt.m_128362_("cellId", newCellId); // Update cellId

			// Rotate cellPositions offsets (a CompoundTag of role -> list of BlockPos
			// offsets). Without this, a rotated structure produces offsets pointing
			// in the wrong direction.
			if (newNbt.m_128441_("cellPositions")) {
				CompoundTag cellPositions = newNbt.m_128469_("cellPositions");
				CompoundTag rotatedPositions = new CompoundTag();

				for (String key : cellPositions.m_128431_()) {
					// Entries are read as compound tags, one per offset.
					net.minecraft.nbt.ListTag posList = cellPositions.m_128437_(key, 10);
					net.minecraft.nbt.ListTag rotatedList = new net.minecraft.nbt.ListTag();

					for (int i = 0; i < posList.size(); i++) {
						// Parse offset as relative to origin (0,0,0 in template space)
						BlockPos posOffset = net.minecraft.nbt.NbtUtils.m_129239_(posList.m_128728_(i));
						// Rotate the offset
						BlockPos rotated = posOffset.m_7954_(settings.m_74404_());
						rotatedList.add(net.minecraft.nbt.NbtUtils.m_129224_(rotated));
					}

					rotatedPositions.m_128365_(key, rotatedList);
				}

				// The whole compound is replaced. Role keys are kept and every list is rebuilt.
				newNbt.m_128365_("cellPositions", rotatedPositions);
				// This logs at info once for each marker that has cellPositions. Only the first 8
				// characters of the UUID are shown.
				RenmeVioMod.LOGGER.info("[MarkerProcessor] Rotated cellPositions for cell {}, rotation={}",
						newCellId.toString().substring(0, 8), settings.m_74404_());
			}

			return new StructureTemplate.StructureBlockInfo(relativeBlockInfo.f_74675_(), relativeBlockInfo.f_74676_(), newNbt);
		}

		// Default behavior: return without modification
		return relativeBlockInfo;
	}

	/**
	 * Process Cell Core blocks (cellId remapping and rotation).
	 * Cell Core stores offsets (spawnOffset, deliveryOffset) relative to the block origin.
	 * We must rotate these offsets so they point correctly in the rotated structure.
	 *
	 * @param blockInfo Cell Core block
	 * @param settings Placement settings for rotation
	 * @return Updated Cell Core block
	 */
	private StructureTemplate.StructureBlockInfo processCellCore(StructureTemplate.StructureBlockInfo blockInfo, StructurePlaceSettings settings) {
		CompoundTag nbt = blockInfo.f_74677_();
		// A core without a cellId is left unchanged and adds no mapping.
		if (nbt == null || !nbt.m_128441_("cellId")) {
			return blockInfo;
		}

		UUID oldCellId = nbt.m_128342_("cellId");
		UUID newCellId;

		if (cellIdMappings.containsKey(oldCellId)) {
			newCellId = cellIdMappings.get(oldCellId);
		} else {
			// Generate a new ID for this generation
			newCellId = UUID.randomUUID();
			cellIdMappings.put(oldCellId, newCellId);
		}

		// Prepare the updated NBT
		CompoundTag newNbt = nbt.m_6426_();
		newNbt.m_128362_("cellId", newCellId);

		// Remove runtime positions
		newNbt.m_128473_("spawnPoint");
		newNbt.m_128473_("deliveryPoint");

		// Handle rotation of position offsets
		// These offsets are relative to the block in the template.
		// When the structure is rotated, the offset must also be rotated.
		rotateOffset(newNbt, "spawnOffset", settings);
		rotateOffset(newNbt, "deliveryOffset", settings);

		// Waypoints turn the same way as cellPositions, about the template origin, with their
		// order kept.
		if (newNbt.m_128441_("pathWaypointOffsets")) {
			// List of positions
			net.minecraft.nbt.ListTag list = newNbt.m_128437_("pathWaypointOffsets", 10);
			net.minecraft.nbt.ListTag rotated = new net.minecraft.nbt.ListTag();
			for (int i = 0; i < list.size(); i++) {
				BlockPos offset = net.minecraft.nbt.NbtUtils.m_129239_(list.m_128728_(i));
				rotated.add(net.minecraft.nbt.NbtUtils.m_129224_(offset.m_7954_(settings.m_74404_())));
			}
			newNbt.m_128365_("pathWaypointOffsets", rotated);
		}

		RenmeVioMod.LOGGER.debug("[MarkerProcessor] Remapped Cell Core cellId {} -> {} at {}, rotation={}",
				oldCellId.toString().substring(0, 8), newCellId.toString().substring(0, 8),
				blockInfo.f_74675_().m_123344_(), settings.m_74404_());

		return new StructureTemplate.StructureBlockInfo(blockInfo.f_74675_(), blockInfo.f_74676_(), newNbt);
	}

	/**
	 * Helper to rotate a BlockPos offset stored in NBT.
	 */
	private static void rotateOffset(CompoundTag nbt, String key, StructurePlaceSettings settings) {
		// An absent key is left absent.
		if (nbt.m_128441_(key)) {
			// Offsets are relative to origin (0,0,0) in template space
			BlockPos offset = net.minecraft.nbt.NbtUtils.m_129239_(nbt.m_128469_(key));
			BlockPos rotated = offset.m_7954_(settings.m_74404_());
			nbt.m_128365_(key, net.minecraft.nbt.NbtUtils.m_129224_(rotated));
		}
	}

	@Override
	protected StructureProcessorType<?> m_6953_() {
		// This must be the type registered with MarkerProcessor.CODEC.
		return ModProcessors.MARKER_PROCESSOR.get();
	}
}
