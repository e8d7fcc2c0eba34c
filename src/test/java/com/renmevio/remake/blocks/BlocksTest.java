/*
 * Each test places the blocks through the game as a player would (held item used on a block,
 * dispenser behaviour, entity interaction) and then checks the resulting block, entity or bondage
 * state. Every test first calls floor, which gives it a 7x7 stone floor on its own lane and puts
 * the player at the floor's south edge, so tests never touch each other's blocks.
 */
package com.renmevio.remake.blocks;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.armorstand.ArmorStandBondageHelper;
import com.renmevio.remake.blocks.entity.MarkerBlockEntity;
import com.renmevio.remake.entities.EntityKidnapper;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.GagVariant;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.BlockSource;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Padded blocks, markers, dispensers and armor stands (J112-J115). Section x = 6000, z = 600.. */
class BlocksTest extends GameTest {
    /**
     * Lane counter shared by all tests in this class; each floor call takes the next lane, 30
     * blocks further along Z.
     */
    private static int lane;

    private static ServerLevel level() { return game().level; }

    /** A stone floor at y 63 on a lane of its own; the player stands 3 blocks south of its centre. */
    private static BlockPos floor(ServerPlayer p) {
        // Lanes start at z 600 and step by 30, so two 7-block floors never overlap.
        BlockPos f = new BlockPos(6000, 63, 600 + 30 * lane++);
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++)
            level().m_7731_(f.m_7918_(dx, 0, dz), Blocks.f_50069_.m_49966_(), 3);
        // The player is put at y 64, on top of the floor, in the centre of its southmost row (dz =
        // 3).
        p.m_6021_(f.m_123341_() + 0.5, 64, f.m_123343_() + 3.5);
        return f;
    }

    @Test
    void paddedBlocksArePlacedFromTheirItems() {
        ServerPlayer p = newPlayer("Padder", false);
        BlockPos f = floor(p);
        // Each block is placed on top of f, then f moves one block further; the floor reaches 3
        // blocks out from its centre, so the three steps stay on stone.
        for (var block : new net.minecraft.world.level.block.Block[] {ModBlocks.PADDED_BLOCK.get(),
                ModBlocks.PADDED_SLAB.get(), ModBlocks.PADDED_STAIRS.get()}) {
            game().hold(p, new ItemStack(block));
            // The placement must succeed and leave exactly that block in the cell above f.
            assertTrue(game().useOnBlock(p, f).m_19077_());
            assertSame(block, level().m_8055_(f.m_7494_()).m_60734_());
            f = f.m_122029_();
        }
    }

    @Test
    void aLoadedSpawnerMarkerSpawnsOneKidnapperOnlyOnce() {
        ServerPlayer p = newPlayer("Marker", false);
        BlockPos at = floor(p).m_7494_();
        BlockState state = ModBlocks.MARKER.get().m_49966_();
        CompoundTag saved = new CompoundTag();
        saved.m_128359_("markerType", "spawner");
        AABB around = new AABB(at).m_82400_(2);
        // The same marker is loaded twice: the second load reads the tag the first one wrote, so
        // any state the first load saved carries over.
        for (int load = 0; load < 2; load++) {
            // the marker's block entity is read from its saved tag and joins the level, as a chunk load does
            MarkerBlockEntity marker = new MarkerBlockEntity(at, state);
            marker.m_142466_(saved);
            level().m_7731_(at, state, 3);
            level().m_151523_(marker);
            game().tick(1);   // Forge runs onLoad of fresh block entities on the next tick
            // Keep what the marker now writes, so the next round loads from it rather than from
            // the original tag.
            saved = marker.m_187480_();
        }
        // Two loads still leave only one kidnapper within 2 blocks of the marker.
        assertEquals(1, level().m_45976_(EntityKidnapper.class, around).size());
    }

    @Test
    void aDispenserPutsBondageOnTheTiedPlayerInFrontAndDropsWhatNobodyCanWear() {
        ServerPlayer op = newPlayer("DispOp", true), victim = newPlayer("DispVictim", false);
        BlockPos at = floor(op).m_7494_();
        // The dispenser faces south; the victim is put in the cell right south of it (z + 1.5),
        // which is the cell it dispenses into.
        level().m_7731_(at, new DispenserBlock(BlockBehaviour.Properties.m_284310_()).m_49966_()
                .m_61124_(DispenserBlock.f_52659_, Direction.SOUTH), 3);
        BlockSource source = BlockSource.of(level(), at);
        victim.m_6021_(at.m_123341_() + 0.5, 64, at.m_123343_() + 1.5);
        I_Kidnapped state = KidnappedHelper.getKidnappedState(victim);

        ItemStack gags = new ItemStack(ModItems.getGag(GagVariant.CLOTH_GAG), 2);
        // The dispense behaviour is called directly with a stack of two gags; one gag is put on
        // the victim and the stack drops to 1.
        DispenserBlock.behaviorFor(gags).m_6115_(source, gags);
        assertTrue(state.isGagged());
        assertEquals(1, gags.m_41613_());
        DispenserBlock.behaviorFor(gags).m_6115_(source, gags);
        // The victim already wears a gag, so the second gag cannot be used and lands as the only
        // item entity near the dispenser.
        assertEquals(1, level().m_45976_(ItemEntity.class, new AABB(at).m_82400_(2)).size(), "already gagged: dropped");

        // ropes loaded in the dispenser, fired by a lever beside it
        ((net.minecraft.world.level.block.entity.DispenserBlockEntity) level().m_7702_(at)).m_6836_(0, new ItemStack(ModItems.getBind(BindVariant.ROPES)));
        level().m_7731_(at.m_122029_(), Blocks.f_50164_.m_49966_(), 3);
        game().useOnBlock(op, at.m_122029_());
        // The rope bind is dispensed only by the redstone path, when the op uses the lever and
        // powers the dispenser.
        assertTrue(state.isRenmeVio());
        ItemStack hood = new ItemStack(ModItems.HOOD.get());
        DispenserBlock.behaviorFor(hood).m_6115_(source, hood);
        assertTrue(state.isBlindfolded(), "the hood is put on as a blindfold");
    }

    @Test
    void anArmorStandWearsBondageItemsAndGivesThemBackOneByOne() {
        ServerPlayer p = newPlayer("Stander", true);
        BlockPos f = floor(p);
        // The stand is summoned at the centre of the floor's top face and found again within 2
        // blocks of it.
        run(p, "/summon minecraft:armor_stand " + (f.m_123341_() + 0.5) + " 64 " + (f.m_123343_() + 0.5));
        ArmorStand stand = level().m_45976_(ArmorStand.class, new AABB(f).m_82400_(2)).get(0);
        ItemStack ropes = new ItemStack(ModItems.getBind(BindVariant.ROPES)), gag = new ItemStack(ModItems.getGag(GagVariant.CLOTH_GAG));
        // Ropes and then the gag are each used on the stand from the main hand, filling its bind
        // and gag slots.
        game().hold(p, ropes);
        game().useOn(p, stand);
        game().hold(p, gag);
        game().useOn(p, stand);
        assertSame(ModItems.getBind(BindVariant.ROPES), ArmorStandBondageHelper.getStackInSlot(stand, BondageItemType.BIND).m_41720_());
        assertSame(ModItems.getGag(GagVariant.CLOTH_GAG), ArmorStandBondageHelper.getStackInSlot(stand, BondageItemType.GAG).m_41720_());

        game().hold(p, ItemStack.f_41583_);
        // m_20260_(true) is kept on across both empty-handed uses and cleared afterwards; each use
        // takes back one item.
        p.m_20260_(true);
        game().useOn(p, stand);
        assertTrue(ArmorStandBondageHelper.getStackInSlot(stand, BondageItemType.GAG).m_41619_(), "gag first");
        assertFalse(ArmorStandBondageHelper.getStackInSlot(stand, BondageItemType.BIND).m_41619_());
        p.m_150109_().setSelected(1);   // the gag came back into the held slot: hold an empty one again
        game().useOn(p, stand);
        p.m_20260_(false);
        assertFalse(ArmorStandBondageHelper.hasBondageItems(stand));
        // After the bind comes off too, the stand holds no bondage and the player holds exactly
        // one rope bind.
        assertEquals(1, p.m_150109_().m_18947_(ModItems.getBind(BindVariant.ROPES)));
    }
}
