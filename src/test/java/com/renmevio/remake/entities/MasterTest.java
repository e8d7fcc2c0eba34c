/*
 * Tests the master NPC and its pet player. masterOf runs the mastertest command and returns the
 * master within 5 blocks that reports the player as its pet. Tests push the master into a state
 * with setMasterState and tick until the effect appears: a task, following, a food bowl, an
 * inspection, the request menu or a conversation. The loops re-set the state each round because
 * the master can drift into another state between checks. After each test, the client-side calls
 * undo what the request-menu test leaves on the client's player.
 */
package com.renmevio.remake.entities;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.dialogue.conversation.ConversationManager;
import com.renmevio.remake.entities.ai.master.MasterState;
import com.renmevio.remake.state.PlayerBindState;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MasterTest extends NpcTestSupport {

    @AfterEach
    void closeScreen() {
        game().minecraft.m_91152_(null);
        game().player.m_20260_(false);
    }

    static EntityMaster masterOf(ServerPlayer pet) {
        run(pet, "/renmevio mastertest");
        // Throws AssertionError when no master within 5 blocks claims the player.
        for (Entity e : game().near(pet, 5)) if (e instanceof EntityMaster m && m.isPetPlayer(pet)) return m;
        throw new AssertionError("no master for " + pet.m_7755_().getString());
    }

    @Test
    void masterAssignsItsPetATaskAndFollowsThePet() {
        ServerPlayer pet = playerAtOwnRow("Pet", true);
        EntityMaster master = masterOf(pet);
        assertTrue(PlayerBindState.getInstance(pet).hasCollar());
        pet.clearReceivedMessages();
        // Up to 20 rounds of 20 ticks, with TASK_ASSIGN forced back each round.
        for (int i = 0; i < 20 && !master.hasActiveTask(); i++) { // a running observe goal keeps the look flag a while
            if (master.getMasterState() != MasterState.TASK_ASSIGN) master.setMasterState(MasterState.TASK_ASSIGN);
            game().tick(20);
        }
        assertTrue(master.hasActiveTask(), "task given");
        assertTrue(joined(pet).contains(master.getDamselName()), joined(pet));

        game().tick(60); // the assignment ends; the next random task waits for its cooldown
        // The task is cleared and FOLLOWING is set by hand, so the follow check does not wait for
        // the next task's cooldown.
        master.clearActiveTask();
        master.setMasterState(MasterState.FOLLOWING);
        pet.m_6021_(pet.m_20185_() + 12, 64, pet.m_20189_());
        // The pet is 12 blocks away. Up to 15 rounds of 20 ticks are allowed for the gap to fall
        // below 6.
        for (int i = 0; i < 15 && master.m_20270_(pet) >= 6; i++) { // it may drift to observing between checks
            if (master.getMasterState() != MasterState.FOLLOWING) master.setMasterState(MasterState.FOLLOWING);
            game().tick(20);
        }
        assertTrue(master.m_20270_(pet) < 6, "master followed: " + master.m_20270_(pet) + " " + master.getMasterState());
    }

    @Test
    void masterTakesBackItsFoodBowlButNotABlockThePetPutInItsPlace() {
        ServerPlayer pet = playerAtOwnRow("Pet", true);
        EntityMaster master = masterOf(pet);
        pet.m_36324_().m_38705_(5); // hungry: the master places a food bowl
        BlockPos bowl = null;
        // Up to 300 ticks for the placed bowl's position to appear, with FOLLOWING kept set.
        for (int i = 0; i < 30 && (bowl = master.getPlaceBlockGoal().getPlacedBlockPos()) == null; i++) {
            if (master.getMasterState() != MasterState.FOLLOWING) master.setMasterState(MasterState.FOLLOWING);
            game().tick(10);
        }
        assertNotNull(bowl, "bowl placed");
        game().level.m_7731_(bowl, Blocks.f_50652_.m_49966_(), 3); // the pet broke the bowl and set a block there
        // Full hunger lets the master retrieve the bowl. The block put at that spot must stay, so
        // only the master's own bowl is taken.
        pet.m_36324_().m_38705_(20);
        for (int i = 0; i < 30 && master.getPlaceBlockGoal().getPlacedBlockPos() != null; i++) game().tick(10);
        assertNull(master.getPlaceBlockGoal().getPlacedBlockPos(), "bowl retrieved");
        assertSame(Blocks.f_50652_, game().level.m_8055_(bowl).m_60734_());
    }

    @Test
    void inspectionStartedFarFromThePetScansItsInventoryOnArrival() {
        ServerPlayer pet = playerAtOwnRow("Pet", true);
        EntityMaster master = masterOf(pet);
        pet.m_150109_().m_36054_(new ItemStack(Items.f_42383_)); // iron sword: contraband
        // Moving the pet 15 blocks away starts the inspection far from it. The loop ends when the
        // state leaves INSPECT or after 300 ticks.
        pet.m_6021_(pet.m_20185_() + 15, 64, pet.m_20189_());
        master.setMasterState(MasterState.INSPECT);
        for (int i = 0; i < 30 && master.getMasterState() == MasterState.INSPECT; i++) game().tick(10);
        assertEquals(0, pet.m_150109_().m_18947_(Items.f_42383_), "sword confiscated");
    }

    @Test
    void petAsksTheMasterToBeTiedThroughTheRequestMenu() {
        // The client's own player is needed because the check reads the client screen and clicks
        // its button.
        ServerPlayer dev = game().player;
        dev.m_6021_(5000.5, 64, 200.5 + 60 * nextZ++);
        EntityMaster master = masterOf(dev);
        try {
            dev.m_20260_(true);
            game().hold(dev, net.minecraft.world.item.ItemStack.f_41583_);
            game().useOn(dev, master);
            assertTrue(game().screen().get(0).contains("PetRequestScreen"), "" + game().screen());
            assertTrue(game().click("Tie me up"), "" + game().screen());
            assertTrue(PlayerBindState.getInstance(dev).isRenmeVio());
        } finally {
            // Freeing the pet, removing the master and untying run even on failure, so later tests
            // get the client's player untied.
            master.freePet(dev);
            master.m_146870_();
            PlayerBindState.getInstance(dev).untie(false);
        }
    }

    @Test
    void sneakClickOnAStrangersMasterOpensAConversationThatEndsWhenWalkingAway() {
        ServerPlayer op = playerAtOwnRow("Op", true);
        // A master summoned directly has no tie to the op, so the click reaches it as a stranger's
        // master.
        EntityMaster master = summon(op, "master", 2);
        op.m_20260_(true);
        game().useOn(op, master);
        assertNotNull(ConversationManager.getConversationState(op));
        // Moved 20 blocks away, the op must lose the conversation within 21 ticks.
        op.m_6021_(op.m_20185_() - 20, 64, op.m_20189_());
        game().tick(21);
        assertNull(ConversationManager.getConversationState(op));
    }
}
