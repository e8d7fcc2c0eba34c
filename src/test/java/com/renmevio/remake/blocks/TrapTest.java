/*
 * Each test loads or places a trap block the way a player would, springs it by stepping on it,
 * opening it or lighting it, and checks which players end up restrained and what is left of the
 * block. The static lane counter gives every test its own 7x7 stone floor, and placeLoaded is the
 * shared setup that places a block on it and loads a rope bind and a cloth gag into it.
 */
package com.renmevio.remake.blocks;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.GagVariant;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Traps loaded and sprung as players do (J109-J111). Section x = 6000, z = 100.. */
class TrapTest extends GameTest {
    private static int lane;

    private static ServerLevel level() { return game().level; }

    /** A stone floor at y 63 on a lane of its own; the player stands 3 blocks south of its centre. */
    private static BlockPos floor(ServerPlayer p) {
        // Lanes start at z 100 and step by 20, so floors of different tests never overlap.
        BlockPos f = new BlockPos(6000, 63, 100 + 20 * lane++);
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++)
            level().m_7731_(f.m_7918_(dx, 0, dz), Blocks.f_50069_.m_49966_(), 3);
        p.m_6021_(f.m_123341_() + 0.5, 64, f.m_123343_() + 3.5);
        return f;
    }

    /** Places the block item on top of pos, then loads a rope bind and a cloth gag into it. */
    private static BlockPos placeLoaded(ServerPlayer p, BlockPos on, net.minecraft.world.level.block.Block block) {
        game().hold(p, new ItemStack(block));
        assertTrue(game().useOnBlock(p, on).m_19077_());
        BlockPos placed = on.m_7494_();
        assertSame(block, level().m_8055_(placed).m_60734_());
        // The rope bind and then the cloth gag are each used on the placed block while held, which
        // loads them into it.
        for (ItemStack s : new ItemStack[] {new ItemStack(ModItems.getBind(BindVariant.ROPES)),
                new ItemStack(ModItems.getGag(GagVariant.CLOTH_GAG))}) {
            game().hold(p, s);
            game().useOnBlock(p, placed);
        }
        // Leave the hand empty so that later uses of the block by this player are not item uses.
        game().hold(p, ItemStack.f_41583_);
        return placed;
    }

    private static I_Kidnapped state(ServerPlayer p) { return KidnappedHelper.getKidnappedState(p); }

    @Test
    void steppingOnALoadedRopeTrapRestrainsAndConsumesIt() {
        ServerPlayer setter = newPlayer("TrapSetter", false), victim = newPlayer("TrapVictim", false);
        BlockPos trap = placeLoaded(setter, floor(setter), ModBlocks.ROPE_TRAP.get());
        assertTrue(joined(setter).contains("Item loaded into trap"));
        // The setter stands on the floor's south edge, 3 blocks away, so the trap must not catch
        // them.
        assertFalse(state(setter).isRenmeVio(), "the setter stands beside it");

        // The victim's feet are put inside the trap's own cell, at its centre.
        victim.m_6021_(trap.m_123341_() + 0.5, trap.m_123342_(), trap.m_123343_() + 0.5);
        game().tick(2);
        assertTrue(state(victim).isRenmeVio());
        assertTrue(state(victim).isGagged());
        // The block is air after it fires, so it can catch only once.
        assertTrue(level().m_8055_(trap).m_60795_(), "single use");
    }

    @Test
    void ropeTrapNeedsASturdyBlockBelow() {
        ServerPlayer p = newPlayer("TrapAir", false);
        BlockPos f = floor(p);
        // Both the floor's centre block and the block below it become air, leaving no support
        // where the trap would go.
        level().m_7731_(f, Blocks.f_50016_.m_49966_(), 3);
        level().m_7731_(f.m_7495_(), Blocks.f_50016_.m_49966_(), 3);
        game().hold(p, new ItemStack(ModBlocks.ROPE_TRAP.get()));
        // The use targets the air block below f; a placement would put the trap at f, which must
        // stay air.
        game().useOnBlock(p, f.m_7495_());
        assertTrue(level().m_8055_(f).m_60795_(), "no trap on air");
    }

    @Test
    void openingALoadedTrappedChestRestrainsOnlyTheFirstPlayer() {
        ServerPlayer setter = newPlayer("ChestSetter", false), first = newPlayer("ChestFirst", false),
                second = newPlayer("ChestSecond", false);
        BlockPos chest = placeLoaded(setter, floor(setter), ModBlocks.TRAPPED_CHEST.get());
        game().useOnBlock(first, chest);
        assertTrue(state(first).isRenmeVio());
        assertTrue(joined(first).contains("You fell into a trap!"));
        // The second player opens the same chest after the first was caught, and stays free.
        game().useOnBlock(second, chest);
        assertFalse(state(second).isRenmeVio(), "the trap was emptied");
    }

    @Test
    void aLitKidnapBombRestrainsTheEntitiesAroundIt() {
        ServerPlayer setter = newPlayer("BombSetter", false), near = newPlayer("BombNear", false),
                far = newPlayer("BombFar", false);
        BlockPos bomb = placeLoaded(setter, floor(setter), ModBlocks.KIDNAP_BOMB.get());
        // near stands one block east of the bomb, far 40 blocks east, and the setter stays 3
        // blocks south on the floor edge.
        near.m_6021_(bomb.m_123341_() + 1.5, 64, bomb.m_123343_() + 0.5);
        far.m_6021_(bomb.m_123341_() + 40.5, 64, bomb.m_123343_() + 0.5);
        game().hold(setter, new ItemStack(Items.f_42409_));
        game().useOnBlock(setter, bomb);
        assertTrue(level().m_8055_(bomb).m_60795_(), "the block becomes a lit bomb");
        // 100 ticks give the lit bomb time to go off before the checks.
        game().tick(100);
        assertTrue(state(near).isRenmeVio());
        assertTrue(state(near).isGagged());
        // The setter is within the radius too, so the bomb restrains whoever lit it along with the
        // others.
        assertTrue(state(setter).isRenmeVio(), "the igniter stood within the radius");
        assertFalse(state(far).isRenmeVio());
    }
}
