/*
 * Checks the iron bar door as a part of a cell. The first test builds a room with the door in its
 * east wall, then walks through opening by hand, locking with a collar key, a second collar key
 * being refused and the master key unlocking it. The second wires a lever beside a free-standing
 * door and checks that a lock overrides the lever. Only the first test uses CellCoreTest's room
 * and placement helpers, and it places the door before the core so the new cell lists it.
 */
package com.renmevio.remake.cells;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.blocks.ModBlocks;
import com.renmevio.remake.items.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import org.junit.jupiter.api.Test;

/** J103: iron bar door in a cell wall at x = 4400, locked by a collar key, refused to hands, opened by the master key; a lever's at z = 120. */
class CellDoorTest extends GameTest {

    @Test
    void ironBarDoorIsACellWallThatKeysLockAndUnlock() {
        ServerLevel level = game().level;
        ServerPlayer jailer = newPlayer("Jailer", false);
        BlockPos core = CellCoreTest.room(4400, 100, 3, 3);
        // (4404, 64, 102) lies in the room's east wall at x0 + w + 1; it and the block above are
        // opened for the two halves of the door.
        BlockPos door = new BlockPos(4404, 64, 102);
        level.m_7731_(door, Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(door.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        // Stands the jailer east of the door, outside the room.
        jailer.m_6021_(4406.5, 64, 102.5);
        game().hold(jailer, new ItemStack(ModBlocks.IRON_BAR_DOOR.get()));
        game().useOnBlock(jailer, door.m_7495_());
        assertInstanceOf(DoorBlock.class, level.m_8055_(door.m_7494_()).m_60734_(), "both halves placed");
        // The core goes in after the door, so the cell is defined with the door already in its
        // wall.
        CellCoreTest.placeCore(jailer, core);
        assertTrue(CellCoreTest.cellAt(core).getDoors().contains(door));

        jailer.m_6021_(4406.5, 64, 102.5);
        game().hold(jailer, ItemStack.f_41583_);
        game().useOnBlock(jailer, door);
        assertTrue(level.m_8055_(door).m_61143_(DoorBlock.f_52727_), "opened by hand");
        // The door is shut again before it is locked, as the check at the next closed-door test
        // expects.
        game().useOnBlock(jailer, door);

        ItemStack key = new ItemStack(ModItems.COLLAR_KEY.get());
        game().hold(jailer, key);
        // Using the collar key locks the door, so the empty-hand use on its upper half is refused.
        game().useOnBlock(jailer, door);
        game().hold(jailer, ItemStack.f_41583_);
        jailer.clearReceivedMessages();
        game().useOnBlock(jailer, door.m_7494_());
        assertFalse(level.m_8055_(door).m_61143_(DoorBlock.f_52727_));
        assertTrue(joined(jailer).contains("This door is locked"));

        // A fresh collar key stack is refused with a doesn't-fit message.
        game().hold(jailer, new ItemStack(ModItems.COLLAR_KEY.get()));
        jailer.clearReceivedMessages();
        game().useOnBlock(jailer, door);
        assertTrue(joined(jailer).contains("doesn't fit"));

        // The master key opens the lock, so the empty hand after it opens the door again.
        game().hold(jailer, new ItemStack(ModItems.MASTER_KEY.get()));
        game().useOnBlock(jailer, door);
        game().hold(jailer, ItemStack.f_41583_);
        game().useOnBlock(jailer, door);
        assertTrue(level.m_8055_(door).m_61143_(DoorBlock.f_52727_), "unlocked by the master key");
    }

    @Test
    void leverOpensAndClosesAnUnlockedDoorButNotALockedOne() {
        ServerLevel level = game().level;
        ServerPlayer wirer = newPlayer("Wirer", false);
        // The lever is one block east of the door at x 4401, and z 120 keeps it away from the
        // first test's room.
        BlockPos door = new BlockPos(4400, 64, 120), lever = door.m_122029_();
        wirer.m_6021_(4400.5, 64, 122.5);
        game().hold(wirer, new ItemStack(ModBlocks.IRON_BAR_DOOR.get()));
        game().useOnBlock(wirer, door.m_7495_());
        level.m_7731_(lever, Blocks.f_50164_.m_49966_(), 3);
        game().hold(wirer, ItemStack.f_41583_);
        game().useOnBlock(wirer, lever);
        assertTrue(level.m_8055_(door).m_61143_(DoorBlock.f_52727_) && level.m_8055_(door.m_7494_()).m_61143_(DoorBlock.f_52727_), "lever on");
        game().useOnBlock(wirer, lever);
        // Turning the lever off must close the upper half too.
        assertFalse(level.m_8055_(door.m_7494_()).m_61143_(DoorBlock.f_52727_), "lever off");

        // Once the door is locked with a collar key, switching the lever on again no longer opens
        // it.
        game().hold(wirer, new ItemStack(ModItems.COLLAR_KEY.get()));
        game().useOnBlock(wirer, door);
        game().hold(wirer, ItemStack.f_41583_);
        game().useOnBlock(wirer, lever);
        assertFalse(level.m_8055_(door).m_61143_(DoorBlock.f_52727_), "a locked door ignores the lever");
    }
}
