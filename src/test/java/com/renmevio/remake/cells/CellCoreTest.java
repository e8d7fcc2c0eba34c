/*
 * Builds hollow stone rooms, places a cell core in a gap of each, and checks the cell the registry
 * makes for it: ownership, pet beds, the core's menu, refusal of bad rooms, breach and repair of
 * walls, and relinking a core to its cell. room, placeCore and cellAt are public static so the
 * door and screen tests build cells the same way. They must run in that order, since cellAt reads
 * the id from the block entity that placeCore leaves at the core position. Each test uses its own
 * x range so no two rooms touch.
 */
package com.renmevio.remake.cells;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.blocks.ModBlocks;
import com.renmevio.remake.blocks.entity.CellCoreBlockEntity;
import com.renmevio.remake.v2.V2Blocks;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Cell cores placed in stone rooms at x = 4100.. (section 4): J98 define, J99 menu, J100 breach and repair. */
public class CellCoreTest extends GameTest {

    static ServerLevel level() { return game().level; }

    /** A hollow stone box x0..x0+w+1, y 63..63+h+1, z0..z0+w+1 (interior w*h*w); the core gap left at its west wall. */
    public static BlockPos room(int x0, int z0, int w, int h) {
        // Covers the shell too: for w = 3, h = 3 that is 5 by 5 by 5 positions, of which the inner
        // 3 by 3 by 3, 27 blocks, are left hollow.
        for (int x = 0; x <= w + 1; x++) for (int y = 0; y <= h + 1; y++) for (int z = 0; z <= w + 1; z++) {
            boolean shell = x == 0 || y == 0 || z == 0 || x == w + 1 || y == h + 1 || z == w + 1;
            level().m_7731_(new BlockPos(x0 + x, 63 + y, z0 + z), (shell ? Blocks.f_50069_ : Blocks.f_50016_).m_49966_(), 3);
        }
        // The core sits in the west wall at x0, at the middle z of the interior; for w = 3, h = 3
        // that is (x0, 65, z0 + 2).
        BlockPos core = new BlockPos(x0, 64 + (h - 1) / 2, z0 + 1 + w / 2);
        // Opening this wall block makes the gap the core is placed into.
        level().m_7731_(core, Blocks.f_50016_.m_49966_(), 3);
        level().m_7731_(core.m_122024_(), Blocks.f_50069_.m_49966_(), 3); // buried: only the room side is open
        return core;
    }

    /** The player places a cell core in the gap by clicking the wall block under it; returns the messages. */
    public static String placeCore(ServerPlayer p, BlockPos core) {
        // Puts the player 2.5 blocks west of the core, outside the room, so the click below
        // reaches the wall block under the gap from outside.
        p.m_6021_(core.m_123341_() - 2.5, 64, core.m_123343_() + 0.5);
        game().hold(p, new ItemStack(ModBlocks.CELL_CORE.get()));
        // Cleared first so the returned text holds only what this placement produced.
        p.clearReceivedMessages();
        game().useOnBlock(p, core.m_7495_());
        return joined(p);
    }

    public static CellDataV2 cellAt(BlockPos core) {
        // Fails when no core block entity stands at the position, for example after a failed
        // placement.
        CellCoreBlockEntity be = (CellCoreBlockEntity) level().m_7702_(core);
        return CellRegistryV2.get(level()).getCell(be.getCellId());
    }

    @Test
    void placedCoreDefinesAnOwnedCellWhoseMenuSetsTheSpawn() {
        ServerPlayer owner = game().player, stranger = newPlayer("CellStranger", false);
        BlockPos core = room(4100, 100, 3, 3);
        // The bed is inside the interior (x 4101..4103, y 64..66, z 101..103) before the core goes
        // in, so the new cell lists it.
        level().m_7731_(new BlockPos(4102, 64, 102), V2Blocks.PET_BED.get().m_49966_(), 3);
        // 27 is the 3 by 3 by 3 interior of room(4100, 100, 3, 3).
        assertTrue(placeCore(owner, core).contains("Cell created: 27 interior blocks"));
        CellDataV2 cell = cellAt(core);
        assertTrue(cell.isOwnedBy(owner.m_20148_()));
        assertEquals(List.of(new BlockPos(4102, 64, 102)), cell.getPetBeds());

        // An empty hand on the core gives the stranger only a refusal, while the owner's use below
        // opens the menu.
        game().hold(stranger, ItemStack.f_41583_);
        game().useOnBlock(stranger, core);
        assertTrue(joined(stranger).contains("You do not own this cell."));

        game().hold(owner, ItemStack.f_41583_);
        game().useOnBlock(owner, core);
        game().tick(1);
        assertTrue(String.join("\n", game().screen()).contains("CellCoreScreen"));
        // After Set Spawn, the next block the owner uses picks the spawn.
        assertTrue(game().click("Set Spawn"));
        game().tick(1);
        game().useOnBlock(owner, new BlockPos(4102, 63, 101)); // the floor: spawn goes above it
        game().tick(1);
        // The same point must be stored both in the registry's cell and in the block entity.
        assertEquals(new BlockPos(4102, 64, 101), cell.getSpawnPoint());
        assertEquals(new BlockPos(4102, 64, 101), ((CellCoreBlockEntity) level().m_7702_(core)).getSpawnPoint());

        game().useOnBlock(owner, core);
        game().tick(1);
        assertTrue(game().click("Set Disguise"));
        // The lever stands outside the room at x 4098 and is refused for not being solid, per the
        // message checked below.
        BlockPos lever = new BlockPos(4098, 64, 103);
        level().m_7731_(lever, Blocks.f_50164_.m_49966_(), 3);
        owner.clearReceivedMessages();
        game().useOnBlock(owner, lever);
        assertTrue(joined(owner).contains("Only a solid block can disguise the Cell Core."), joined(owner));
        game().useOnBlock(owner, core.m_7495_()); // the stone wall
        assertTrue(joined(owner).contains("Disguise set to"), joined(owner));
    }

    @Test
    void coreRefusesOpenTinyOrHugeRooms() {
        ServerPlayer p = newPlayer("CellFail", false);
        BlockPos open = room(4120, 100, 3, 3);
        // Opening the east wall at (4124, 65, 102), opposite the core at (4120, 65, 102), makes
        // the room leak.
        level().m_7731_(new BlockPos(4124, 65, 102), Blocks.f_50016_.m_49966_(), 3); // hole opposite the core
        assertTrue(placeCore(p, open).contains("not enclosed"));
        assertTrue(level().m_8055_(open).m_60795_(), "a failed core is removed");

        // A 1 by 1 by 1 interior is refused as too small and a 13 by 3 by 13 one, 507 blocks, as
        // too large.
        assertTrue(placeCore(p, room(4140, 100, 1, 1)).contains("too small"));
        assertTrue(placeCore(p, room(4160, 100, 13, 3)).contains("too large"));
    }

    @Test
    void brokenWallsBreachAndCompromiseTheCellPlacedBlocksRepairAndBreakingTheCoreDropsIt() {
        ServerPlayer owner = newPlayer("BreachOwner", false), breaker = newPlayer("Breaker", false);
        BlockPos core = room(4200, 100, 1, 2); // 2 interior blocks, 10 walls around them
        placeCore(owner, core);
        CellDataV2 cell = cellAt(core);
        // Bounds the loop below: it may not take more breaks than there are walls.
        int walls = cell.getTotalWallCount();
        // room(4200, 100, 1, 2) has its east wall at x 4202 and its interior at z 101, y 64..65,
        // so this is the wall facing the core.
        BlockPos wall = new BlockPos(4202, 64, 101);
        assertTrue(cell.isWallBlock(wall));

        // Tied first, to show that a refused break leaves the cell state unchanged.
        game().command(game().player, "/renmevio tie " + breaker.m_7755_().getString());
        assertFalse(breaker.f_8941_.m_9280_(wall), "a tied player's break is cancelled");
        assertEquals(CellState.INTACT, cell.getState(), "a cancelled break is no breach");
        game().command(game().player, "/renmevio untie " + breaker.m_7755_().getString());
        owner.clearReceivedMessages();
        assertTrue(breaker.f_8941_.m_9280_(wall));
        assertEquals(CellState.BREACHED, cell.getState());
        assertFalse(messages(owner).isEmpty(), "the owner is told");
        game().hold(breaker, new ItemStack(ModBlocks.PADDED_BLOCK.get()));
        // Placing a padded block against the wall's lower neighbour fills the broken spot again,
        // and the cell is back to intact.
        game().useOnBlock(breaker, wall.m_7495_());
        assertEquals(CellState.INTACT, cell.getState());

        // Breaks walls not yet breached, skipping the core, until the breach percentage passes
        // 0.3; the i < walls check fails a run that would never get there.
        for (int i = 0; cell.getBreachPercentage() <= 0.3F; i++) {
            BlockPos w = cell.getWallBlocks().stream().filter(b -> !b.equals(core) && !cell.getBreachedPositions().contains(b)).findFirst().get();
            breaker.f_8941_.m_9280_(w);
            assertTrue(i < walls);
        }
        assertEquals(CellState.COMPROMISED, cell.getState());

        // Breaking the core itself removes its cell from the registry.
        breaker.f_8941_.m_9280_(core);
        assertNull(CellRegistryV2.get(level()).getCell(cell.getId()));
    }

    @Test
    void aCoreWhoseSavedCellIdIsGoneRelinksToTheCellAtItsPosition() {
        BlockPos core = room(4240, 100, 1, 2);
        placeCore(newPlayer("RelinkOwner", false), core);
        CellDataV2 cell = cellAt(core);
        CellCoreBlockEntity be = (CellCoreBlockEntity) level().m_7702_(core);
        be.setCellId(java.util.UUID.randomUUID()); // an id the registry no longer holds, as loaded from the chunk
        // onLoad must find the cell at the core's position and take its id again.
        be.onLoad();
        assertEquals(cell.getId(), be.getCellId());
    }
}
