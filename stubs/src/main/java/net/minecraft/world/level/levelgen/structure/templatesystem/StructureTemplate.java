// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate): a template's blocks read from
// structure NBT (size, palette with properties, blocks), placed with rotation/mirror and the processors.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public StructureTemplate() {}

    /** getSize */
    public Vec3i m_163801_() { return size; }

    /** Plain: adds a block at a template-relative position. */
    public void addBlock(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
        blocks.add(new StructureBlockInfo(pos, state, nbt));
        size = new Vec3i(Math.max(size.m_123341_(), pos.m_123341_() + 1), Math.max(size.m_123342_(), pos.m_123342_() + 1),
                Math.max(size.m_123343_(), pos.m_123343_() + 1));
    }

    /** load(tag): structure NBT as saved by structure blocks. */
    public void m_248062_(CompoundTag tag) {
        // Entities in the template are not read, whereas Minecraft loads them and places them with
        // the blocks.
        blocks.clear();
        ListTag sizeTag = tag.m_128437_("size", Tag.TAG_INT);
        size = sizeTag.size() == 3 ? new Vec3i(sizeTag.m_128763_(0), sizeTag.m_128763_(1), sizeTag.m_128763_(2)) : new Vec3i(0, 0, 0);
        ListTag paletteTag = tag.m_128437_("palette", Tag.TAG_COMPOUND);
        if (paletteTag.isEmpty() && tag.m_128441_("palettes")) {
            ListTag palettes = tag.m_128437_("palettes", Tag.TAG_LIST);
            // Only the first of several palettes is kept, whereas Minecraft keeps them all and
            // picks one at random for each placement.
            if (!palettes.isEmpty()) paletteTag = palettes.m_128744_(0);
        }
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) palette.add(readState(paletteTag.m_128728_(i)));
        ListTag blockList = tag.m_128437_("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag b = blockList.m_128728_(i);
            ListTag p = b.m_128437_("pos", Tag.TAG_INT);
            BlockPos pos = new BlockPos(p.m_128763_(0), p.m_128763_(1), p.m_128763_(2));
            int index = b.m_128451_("state");
            BlockState state = index >= 0 && index < palette.size() ? palette.get(index) : Blocks.f_50016_.m_49966_();
            CompoundTag nbt = b.m_128441_("nbt") ? b.m_128469_("nbt") : null;
            blocks.add(new StructureBlockInfo(pos, state, nbt));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static BlockState readState(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.m_128461_("Name"));
        Block block = id != null && BuiltInRegistries.BLOCK.containsKey(id) ? BuiltInRegistries.BLOCK.get(id) : Blocks.f_50016_;
        BlockState state = block.m_49966_();
        if (tag.m_128441_("Properties")) {
            CompoundTag props = tag.m_128469_("Properties");
            for (String key : props.m_128431_()) {
                Property prop = block.m_49965_().m_61081_(key);
                if (prop == null) continue;
                java.util.Optional value = prop.m_6215_(props.m_128461_(key));
                if (value.isPresent()) state = state.m_61124_(prop, (Comparable) value.get());
            }
        }
        return state;
    }

    /** calculateRelativePosition(settings, pos): mirror, then rotate about the settings' pivot. */
    public static BlockPos m_74593_(StructurePlaceSettings settings, BlockPos pos) {
        return transform(pos, settings.m_74401_(), settings.m_74404_(), settings.m_74407_());
    }

    private static BlockPos transform(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        if (mirror == Mirror.LEFT_RIGHT) z = -z;
        else if (mirror == Mirror.FRONT_BACK) x = -x;
        int px = pivot.m_123341_(), pz = pivot.m_123343_();
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            default -> new BlockPos(x, y, z);
        };
    }

    /** Turns a state's "facing" the way the template is rotated (mirror flips the axis first). */
    private static BlockState orient(BlockState state, Mirror mirror, Rotation rotation) {
        // Only horizontal direction properties turn here, whereas Minecraft asks each block to
        // mirror and rotate its own state, which also covers properties such as a sign's rotation
        // or a stair's shape.
        for (Property<?> p : state.m_61147_()) {
            if (p instanceof DirectionProperty dp) {
                Direction d = state.m_61143_(dp);
                if (d.m_122434_() != Direction.Axis.Y) {
                    if (mirror == Mirror.LEFT_RIGHT && d.m_122434_() == Direction.Axis.Z) d = d.m_122424_();
                    if (mirror == Mirror.FRONT_BACK && d.m_122434_() == Direction.Axis.X) d = d.m_122424_();
                    d = rotation.m_55954_(d);
                    if (dp.m_6908_().contains(d)) state = state.m_61124_(dp, d);
                }
            }
        }
        return state;
    }

    /** processBlockInfos: world-space infos after every processor (null results dropped). */
    public static List<StructureBlockInfo> m_278763_(ServerLevelAccessor level, BlockPos offset, BlockPos pivot,
            StructurePlaceSettings settings, List<StructureBlockInfo> infos) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo info : infos) {
            BlockPos world = m_74593_(settings, info.f_74675_()).m_121955_(offset);
            StructureBlockInfo current = new StructureBlockInfo(world, info.f_74676_(), info.f_74677_() == null ? null : info.f_74677_().m_6426_());
            for (StructureProcessor processor : settings.m_74411_()) {
                if (current == null) break;
                current = processor.m_7382_(level, offset, pivot, info, current, settings);
            }
            if (current != null) out.add(current);
        }
        return out;
    }

    /** placeInWorld(level, offset, pivot, settings, random, flags) */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings,
                             RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        BoundingBox box = settings.m_74409_();
        for (StructureBlockInfo info : m_278763_(level, offset, pivot, settings, blocks)) {
            if (box != null && !box.m_71051_(info.f_74675_())) continue;
            BlockState state = orient(info.f_74676_(), settings.m_74401_(), settings.m_74404_());
            // Placement here skips steps Minecraft takes around each block: liquids and
            // waterlogging are not handled, containers get no loot-table seed, neighbour shapes
            // are not updated afterwards and no entities are added.
            if (level.m_7731_(info.f_74675_(), state, flags) && info.f_74677_() != null) {
                BlockEntity be = level.m_7702_(info.f_74675_());
                if (be != null) {
                    CompoundTag nbt = info.f_74677_().m_6426_();
                    nbt.m_128405_("x", info.f_74675_().m_123341_());
                    nbt.m_128405_("y", info.f_74675_().m_123342_());
                    nbt.m_128405_("z", info.f_74675_().m_123343_());
                    be.m_142466_(nbt);
                }
            }
        }
        return true;
    }

    /** filterBlocks(offset, settings, block): world positions of the template's blocks of one kind. */
    public List<StructureBlockInfo> m_74603_(BlockPos offset, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (info.f_74676_().m_60713_(block)) {
                out.add(new StructureBlockInfo(m_74593_(settings, info.f_74675_()).m_121955_(offset), info.f_74676_(), info.f_74677_()));
            }
        }
        return out;
    }

    /** One block of a template: position, state and block-entity data. */
    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, @Nullable CompoundTag f_74677_) {
    }
}
