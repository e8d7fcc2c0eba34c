/*
 * Tests that place pet furniture by holding its item and using it on a stone floor, then use it as
 * players would through the same useOnBlock path. The cage tests cover the cage manager's occupant
 * state, the movement attribute, pinning the occupant to the centre, and removal of the parts when
 * the cage breaks. The bowl test follows the food the bowl holds and serves, and the bed test
 * follows the sit and sleep modes on the server and on the client state. The placing tests use x
 * 4000, 4010 and 4020 so their floors never meet, and the bed test restores the day time in
 * finally.
 */
package com.renmevio.remake.v2;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.client.state.PetBedClientState;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.v2.blocks.PetBedManager;
import com.renmevio.remake.v2.blocks.PetBowlBlockEntity;
import com.renmevio.remake.v2.blocks.PetCageBlock;
import com.renmevio.remake.v2.blocks.PetCageManager;
import com.renmevio.remake.v2.blocks.PetCagePartBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** V2 pet furniture placed from its items and used as players do (J139-J141). Section x = 4000, z = 100.. */
class PetFurnitureTest extends GameTest {

    private static ServerLevel level() { return game().level; }

    /** Stone floor at y 63 under pos, the player standing next to it. */
    private static BlockPos floor(ServerPlayer p, int x, int z) {
        // The floor is a 5 by 5 square of stone at y 63 centred on f, so the item used on f lands
        // at y 64.
        BlockPos f = new BlockPos(x, 63, z);
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++)
            level().m_7731_(f.m_7918_(dx, 0, dz), Blocks.f_50069_.m_49966_(), 3);
        // Puts the player at y 64, three blocks toward +z of the centre column.
        p.m_6021_(x + 0.5, 64, z + 3.5);
        return f;
    }

    /**
     * Uses the held item on the floor block and returns the block above it, where the placed
     * furniture is expected; the assertion fails the test at once if the use result does not pass
     * m_19077_.
     */
    private static BlockPos place(ServerPlayer p, BlockPos floor, net.minecraft.world.item.Item item) {
        game().hold(p, new ItemStack(item));
        assertTrue(game().useOnBlock(p, floor).m_19077_());
        return floor.m_7494_();
    }

    @Test
    void petCageCagesAndReleasesAPlayerAndGoesWithItsParts() {
        ServerPlayer pet = newPlayer("CagePet", false), master = newPlayer("CageMaster", false);
        BlockPos cage = place(pet, floor(pet, 4000, 100), V2Items.PET_CAGE.get());
        assertInstanceOf(PetCageBlock.class, level().m_8055_(cage).m_60734_());
        // The part positions depend on the facing the master got when placed, so it is read back
        // from the block state instead of being assumed.
        BlockPos[] parts = PetCageBlock.getPartPositions(cage, level().m_8055_(cage).m_61143_(PetCageBlock.FACING));
        assertEquals(17, parts.length);
        for (BlockPos part : parts) assertInstanceOf(PetCagePartBlock.class, level().m_8055_(part).m_60734_());

        game().hold(pet, ItemStack.f_41583_);
        // Using the cage empty-handed as its own player puts them in it.
        game().useOnBlock(pet, cage);
        assertTrue(PetCageManager.isInCage(pet));
        // While caged the attribute is zero to within 1e-6; after release it must be above zero
        // again.
        assertEquals(0.0, pet.m_21133_(Attributes.f_22279_), 1e-6);
        // Moves the pet 3 blocks east of the cage, and one tick later the cage has pulled them
        // back to its centre x, cage x + 0.5.
        pet.m_6021_(cage.m_123341_() + 3.5, 64, cage.m_123343_() + 0.5);
        game().tick(1);
        assertEquals(cage.m_123341_() + 0.5, pet.m_20185_(), 1e-6, "held at the cage centre");

        game().useOnBlock(pet, cage); // the occupant cannot open it
        assertTrue(PetCageManager.isInCage(pet));
        // Another player's use opens the cage and releases the occupant.
        game().useOnBlock(master, cage);
        assertFalse(PetCageManager.isInCage(pet));
        assertTrue(pet.m_21133_(Attributes.f_22279_) > 0);

        // Re-enters, then breaks the master without drops; the manager must forget the occupant
        // and every part position must then pass m_60795_.
        game().useOnBlock(pet, cage);
        level().m_46961_(cage, false);
        assertFalse(PetCageManager.isInCage(pet), "breaking the cage frees its occupant");
        for (BlockPos part : parts) assertTrue(level().m_8055_(part).m_60795_());
    }

    @Test
    void cageCollisionIsFloorBarsAndRoofCutPerCell() {
        BlockPos m = new BlockPos(0, 0, 0);
        // With the master, facing and queried cell all at the origin, the shape is the master
        // cell's floor plate, whose bottom lies 1/16 (0.0625) below the cell.
        net.minecraft.world.phys.AABB centre = PetCageBlock.computeCageCollision(m, Direction.NORTH, m).m_83215_();
        assertEquals(-0.0625, centre.f_82289_, 1e-9, "the floor plate hangs under the master");
        assertEquals(0.0, centre.f_82292_, 1e-9, "no bars inside the cage");
        // The corner cell is one up, one east and one south of the master; its shape is a list of
        // boxes, searched for the bars on its outer faces.
        java.util.List<net.minecraft.world.phys.AABB> corner = PetCageBlock.computeCageCollision(m, Direction.EAST, new BlockPos(1, 1, 1)).m_83299_();
        // The cell straight above the master has only the roof, whose bottom is 1/16 below the
        // cell top: 1.0 - 0.0625 = 0.9375.
        assertEquals(1.0 - 0.0625, PetCageBlock.computeCageCollision(m, Direction.EAST, new BlockPos(0, 1, 0)).m_83215_().f_82289_, 1e-9, "only the roof above the centre");
        assertTrue(corner.stream().anyMatch(b -> b.f_82288_ == 0.875 && b.f_82289_ == 0 && b.f_82292_ == 1), "bars on the +X side of a corner: " + corner);
        assertTrue(corner.stream().anyMatch(b -> b.f_82290_ == 0.875 && b.f_82289_ == 0), "and on its +Z side");
        // Three cells east of the master lies outside the cage, so its shape must have no boxes.
        assertTrue(PetCageBlock.computeCageCollision(m, Direction.NORTH, new BlockPos(3, 0, 0)).m_83281_(), "nothing outside");
    }

    @Test
    void filledPetBowlFeedsAPetCollaredPlayer() {
        ServerPlayer pet = newPlayer("BowlPet", false), master = newPlayer("BowlMaster", false);
        BlockPos bowlPos = place(master, floor(master, 4010, 100), V2Items.PET_BOWL.get());
        PetBowlBlockEntity bowl = (PetBowlBlockEntity) level().m_7702_(bowlPos);
        game().hold(master, new ItemStack(Items.f_42406_, 2)); // bread, nutrition 5
        game().useOnBlock(master, bowlPos);
        // Filling uses one bread of the two: the bowl holds 5 and one bread stays in the master's
        // hand.
        assertEquals(5, bowl.getFood());
        assertEquals(1, master.m_21205_().m_41613_());

        // The pet wears a collar tagged petPlayMode true before eating from the bowl.
        ItemStack collar = new ItemStack(ModItems.CLASSIC_COLLAR.get());
        collar.m_41784_().m_128379_("petPlayMode", true);
        PlayerBindState.getInstance(pet).putCollarOn(collar);
        // Food is set to 10 so each gain can be read: one serving of 4 gives 14 and leaves 1 in
        // the bowl, and the second use takes that 1 for 15.
        pet.m_36324_().m_38705_(10);
        pet.m_6021_(bowlPos.m_123341_() + 0.5, 64, bowlPos.m_123343_() + 1.5);

        game().hold(pet, ItemStack.f_41583_);
        game().useOnBlock(pet, bowlPos);
        assertEquals(14, pet.m_36324_().m_38702_(), "one serving of 4");
        assertEquals(1, bowl.getFood());
        game().useOnBlock(pet, bowlPos);
        assertEquals(15, pet.m_36324_().m_38702_());
        assertTrue(bowl.isEmpty());
        pet.clearReceivedMessages();
        // Using an empty bowl leaves food at 15.
        game().useOnBlock(pet, bowlPos);
        assertEquals(15, pet.m_36324_().m_38702_());
    }

    @Test
    void petBedSitsThenSleepsItsPlayerAndLetsThemUp() {
        ServerPlayer pet = newPlayer("BedPet", false);
        BlockPos bed = place(pet, floor(pet, 4020, 100), V2Items.PET_BED.get());
        game().player.m_6021_(4020.5, 64, 104.5); // Dev stands by: his client is sent the pet
        game().tick(1);
        // The level's time is saved so finally can put it back, whatever the assertions do.
        long time = level().m_46468_();
        try {
            // At 6000 a second use keeps the pet sitting, so this time counts as day.
            level().setDayTimeValue(6000);
            game().hold(pet, ItemStack.f_41583_);
            game().useOnBlock(pet, bed);
            assertEquals(PetBedManager.MODE_SIT, PetBedManager.getMode(pet));
            assertEquals(PetBedManager.MODE_SIT, PetBedClientState.get(pet.m_20148_()), "synced to the client");
            game().useOnBlock(pet, bed); // by day: stays sitting
            assertEquals(PetBedManager.MODE_SIT, PetBedManager.getMode(pet));

            // At 18000 a use while sitting turns sit into sleep, and the player is sleeping.
            level().setDayTimeValue(18000);
            game().useOnBlock(pet, bed);
            assertEquals(PetBedManager.MODE_SLEEP, PetBedManager.getMode(pet));
            assertTrue(pet.m_5803_());
            // Two ticks of night must not wake the sleeper.
            game().tick(2);
            assertEquals(PetBedManager.MODE_SLEEP, PetBedManager.getMode(pet));

            game().command(game().player, "/time set 1000"); // day wakes the sleeper
            game().tick(1);
            assertFalse(pet.m_5803_());
            // Waking resets the mode to none, both in the manager and in the client state the
            // bystander receives.
            assertEquals(PetBedManager.MODE_NONE, PetBedManager.getMode(pet));
            assertEquals(PetBedManager.MODE_NONE, PetBedClientState.get(pet.m_20148_()));

            game().useOnBlock(pet, bed);
            // Moving 2 blocks east of the bed ends the sitting within one tick.
            pet.m_6021_(bed.m_123341_() + 2.5, 64, bed.m_123343_() + 0.5); // walks off
            game().tick(1);
            assertEquals(PetBedManager.MODE_NONE, PetBedManager.getMode(pet));

            game().useOnBlock(pet, bed);
            // The bed must be released on logout; the next player's floor call relays stone only
            // at y 63, so the bed at y 64 stays in place.
            game().logout(pet); // leaves while sitting: the bed is free for the next
            ServerPlayer next = newPlayer("BedNext", false);
            floor(next, 4020, 100);
            game().hold(next, ItemStack.f_41583_);
            game().useOnBlock(next, bed);
            assertEquals(PetBedManager.MODE_SIT, PetBedManager.getMode(next), "one who left holds no bed");
        } finally {
            level().setDayTimeValue(time);
        }
    }
}
