/*
 * Sets up a trader's camp in the live server and runs the maid's prisoner handling on game ticks.
 * camp spawns a trader and a maid, registers them as a camp in CampOwnership and builds a
 * camp-owned 3 by 3 cell. imprisoned then ties, collars and imprisons a player through
 * PrisonerService. Tests tick in steps of about 200 because the maid's goals only act every 100 of
 * their ticks. Most tests escape their prisoner in a finally block so the player is not left
 * captive for later tests.
 */
package com.renmevio.remake.prison;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.cells.CampOwnership;
import com.renmevio.remake.cells.CellCoreTest;
import com.renmevio.remake.cells.CellDataV2;
import com.renmevio.remake.cells.CellOwnerType;
import com.renmevio.remake.cells.CellRegistryV2;
import com.renmevio.remake.entities.EntityMaid;
import com.renmevio.remake.entities.EntitySlaveTrader;
import com.renmevio.remake.entities.ModEntities;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.labor.LaborTask;
import com.renmevio.remake.prison.service.PrisonerService;
import com.renmevio.remake.state.PlayerBindState;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A trader's camp with its maid and a camp cell at x = 4300.. (J105-J108): the maid's goals run on game ticks. */
class PrisonCampTest extends GameTest {

    /**
     * Camp id and the three objects linked to it, returned together so tests can reach each.
     */
    record Camp(UUID id, EntitySlaveTrader trader, EntityMaid maid, CellDataV2 cell) {}

    static ServerLevel level() { return game().level; }

    /**
     * x0 offsets everything: trader at x0 + 40.5, z 140.5; maid at x0 + 6.5, z 102.5; camp origin
     * at (x0, 64, 100); cell built at x0, z 100. game() runs first so level() has a level to
     * return.
     */
    static Camp camp(int x0) {
        game();
        EntitySlaveTrader trader = ModEntities.SLAVE_TRADER.get().m_20615_(level());
        trader.m_6034_(x0 + 40.5, 64, 140.5);
        level().m_7967_(trader);
        EntityMaid maid = ModEntities.MAID.get().m_20615_(level());
        maid.m_6034_(x0 + 6.5, 64, 102.5);
        level().m_7967_(maid);
        UUID id = UUID.randomUUID();
        // The camp is registered with both ids before the trader and maid are linked to it.
        CampOwnership.get(level()).registerCamp(id, trader.m_20148_(), maid.m_20148_(), new BlockPos(x0, 64, 100));
        trader.setCampUUID(id);
        maid.setMasterTraderUUID(trader.m_20148_());
        BlockPos core = CellCoreTest.room(x0, 100, 3, 3);
        CellCoreTest.placeCore(game().player, core);
        CellDataV2 cell = CellCoreTest.cellAt(core);
        cell.setOwnerType(CellOwnerType.CAMP);
        cell.setOwnerId(id);
        // Indexed only after owner type and id are set, so the cell is listed under this camp.
        CellRegistryV2.get(level()).updateCampIndex(cell, game().player.m_20148_());
        return new Camp(id, trader, maid, cell);
    }

    /** A tied player, collared by the trader (as its kidnappers do) and imprisoned in the camp cell. */
    static ServerPlayer imprisoned(Camp camp, ServerPlayer p, ItemStack... carried) {
        // Carried stacks go in before imprisonment, so the maid has valuables to confiscate.
        for (ItemStack stack : carried) p.m_150109_().m_36054_(stack);
        // Placed 2 blocks east of the cell core, inside the room.
        p.m_6021_(camp.cell.getCorePos().m_123341_() + 2.5, 64, camp.cell.getCorePos().m_123343_() + 0.5);
        run(game().player, "/renmevio tie " + p.m_7755_().getString());
        ItemStack collar = new ItemStack(ModItems.CLASSIC_COLLAR.get());
        ((ItemCollar) collar.m_41720_()).addOwner(collar, camp.trader.m_20148_(), "Trader");
        PlayerBindState.getInstance(p).putCollarOn(collar);
        // imprison returns false when refused; the helper fails the test at once then.
        assertTrue(PrisonerService.get().imprison(level(), p, camp.trader, camp.id, camp.cell));
        return p;
    }

    @Test
    void maidConfiscatesValuablesSetsTheRansomAndTakesThePrisonerToLabor() {
        Camp camp = camp(4600);
        BlockPos chest = new BlockPos(4596, 64, 100);
        level().m_46597_(chest, Blocks.f_50087_.m_49966_());
        CampOwnership.get(level()).getCamp(camp.id).addLootChestPosition(chest);
        ServerPlayer prisoner = imprisoned(camp, game().player, new ItemStack(Items.f_42415_, 2)); // Dev, with diamonds
        PrisonerManager manager = PrisonerManager.get(level());
        try {
            assertEquals(PrisonerState.IMPRISONED, manager.getState(prisoner.m_20148_()));

            game().tick(201); // the maid's goals check every 100 of their ticks
            LaborTask task = manager.getLaborRecord(prisoner.m_20148_()).getTask();
            // The HUD must show the task and its progress at 0 of the quota.
            assertTrue(game().hud().containsAll(java.util.List.of(task.getDescription(), "0/" + task.getQuota())), "the labour HUD: " + game().hud());
            assertTrue(joined(prisoner).contains("Your valuables have been confiscated."));
            assertEquals(0, prisoner.m_150109_().m_18947_(Items.f_42415_));
            assertEquals(2, ((Container) level().m_7702_(chest)).m_18947_(Items.f_42415_), "kept in the camp chest");
            RansomRecord ransom = manager.getRansomRecord(prisoner.m_20148_());
            assertTrue(ransom.getTotalDebt() >= 10, "two diamonds are worth 10");
            assertTrue(joined(prisoner).contains("Your debt: " + ransom.getTotalDebt() + " emeralds"));
            assertTrue(joined(prisoner).contains("Task assigned: "));
            assertTrue(manager.getLaborRecord(prisoner.m_20148_()).hasTask());

            // The next 200 ticks give the maid time to fetch him out to work.
            game().tick(200);
            assertEquals(PrisonerState.WORKING, manager.getState(prisoner.m_20148_()), "extracted by the maid");
            assertEquals(LaborRecord.WorkPhase.WORKING, manager.getLaborRecord(prisoner.m_20148_()).getPhase());
            LaborRecord labor = manager.getLaborRecord(prisoner.m_20148_());
            // Quota 32 of cobblestone, so one mined stone block counts as 1.
            labor.setTask(task = new LaborTask(Items.f_42594_, 32, 8, null)); // bring cobblestone: mined stone drops it
            BlockPos stone = prisoner.m_20183_().m_122029_();
            level().m_46597_(stone, Blocks.f_50069_.m_49966_());
            game().hold(prisoner, new ItemStack(Items.f_42427_));
            prisoner.f_8941_.m_9280_(stone); // mined (the guard beside him takes the crosshair)
            game().tick(200);
            assertEquals(1, task.getProgress());
            assertTrue(game().hud().contains("1/32"), "and its progress: " + game().hud());

            // 31 more makes 32, the quota. The loop then ticks in steps of 100, up to 6000 ticks,
            // until the maid has him back resting.
            prisoner.m_150109_().m_36054_(new ItemStack(Items.f_42594_, 31));
            for (int i = 0; i < 60 && labor.getPhase() != LaborRecord.WorkPhase.RESTING; i++) game().tick(100);
            assertEquals(LaborRecord.WorkPhase.RESTING, labor.getPhase(), "returned by the maid");
            assertFalse(game().hud().contains("32/32"), "and the labour HUD cleared: " + game().hud());
        } finally {
            // Dev is shared with other tests, so he is escaped, untied and moved back to the
            // origin.
            PrisonerService.get().escape(level(), prisoner.m_20148_(), "test over");
            PlayerBindState.getInstance(prisoner).untie(false);
            prisoner.m_6021_(0.5, 64, 0.5);
        }
    }

    @Test
    void aPrisonerWhoAsksTheComingMaidForWorkIsNotExtractedTwice() {
        Camp camp = camp(4300);
        ServerPlayer prisoner = imprisoned(camp, newPlayer("Eager", false));
        try {
            game().tick(201); // a task is assigned and the maid sets off to fetch him
            LaborRecord labor = PrisonerManager.get(level()).getLaborRecord(prisoner.m_20148_());
            game().sneak(prisoner, true);
            game().useOn(prisoner, camp.maid); // he asks for his tools before she is there
            game().sneak(prisoner, false);
            assertEquals(PrisonerState.WORKING, PrisonerManager.get(level()).getState(prisoner.m_20148_()));
            assertEquals(8, prisoner.m_150109_().m_18947_(Items.f_42406_));

            game().tick(200); // the maid reaches the cell
            assertEquals(8, prisoner.m_150109_().m_18947_(Items.f_42406_), "no second set of supplies");
            assertTrue(labor.getBondageSnapshot().m_128441_("BindItem"), "his ropes stay recorded");
        } finally {
            PrisonerService.get().escape(level(), prisoner.m_20148_(), "test over");
        }
    }

    @Test
    void withoutACampChestTheValuablesStayWithThePrisoner() {
        Camp camp = camp(4500);
        ServerPlayer prisoner = imprisoned(camp, newPlayer("Carrier", false), new ItemStack(Items.f_42415_, 2));
        try {
            game().tick(201);
            assertNotNull(PrisonerManager.get(level()).getRansomRecord(prisoner.m_20148_()), "initialized");
            assertEquals(2, prisoner.m_150109_().m_18947_(Items.f_42415_));
        } finally {
            PrisonerService.get().escape(level(), prisoner.m_20148_(), "test over");
        }
    }

    @Test
    void paidDebtReleasesThePrisonerWhoseProtectionThenRunsOut() {
        Camp camp = camp(4800);
        ServerPlayer prisoner = imprisoned(camp, newPlayer("Debtor", false));
        PrisonerManager manager = PrisonerManager.get(level());
        game().tick(201);
        RansomRecord ransom = manager.getRansomRecord(prisoner.m_20148_());
        String name = prisoner.m_7755_().getString();
        assertTrue(run(game().player, "/renmevio debt " + name).get(0).contains("Remaining: " + ransom.getTotalDebt()));
        run(game().player, "/renmevio debt " + name + " remove " + ransom.getTotalDebt());
        assertTrue(ransom.isPaid());

        manager.getLaborRecord(prisoner.m_20148_()).reset(); // back in the cell from work, as MaidReturnGoal leaves it
        prisoner.clearReceivedMessages();
        game().tick(200);
        assertTrue(joined(prisoner).contains("Your debt is paid. You are FREE!"));
        assertEquals(PrisonerState.PROTECTED, manager.getState(prisoner.m_20148_()));
        assertFalse(camp.cell.hasPrisoner(prisoner.m_20148_()));

        // Game time is moved forward rather than ticked through, which stands for 6000 ticks
        // passing.
        level().setGameTime(level().m_46467_() + 6000);
        game().tick(100); // CaptivityTickHandler
        assertEquals(PrisonerState.FREE, manager.getState(prisoner.m_20148_()));
    }

    @Test
    void aPrisonerLongInTheCellEscapesOnlyOnceOfflineForTheTimeout() {
        Camp camp = camp(4500);
        ServerPlayer prisoner = imprisoned(camp, newPlayer("Sleeper", false));
        level().setGameTime(level().m_46467_() + PrisonerService.OFFLINE_TIMEOUT_TICKS); // 30 minutes in the cell, online
        game().tick(100);
        game().logout(prisoner);
        game().tick(100);
        assertTrue(PrisonerManager.get(level()).getState(prisoner.m_20148_()).isCaptive(), "100 ticks offline are no timeout");
        level().setGameTime(level().m_46467_() + PrisonerService.OFFLINE_TIMEOUT_TICKS);
        game().tick(100);
        assertFalse(PrisonerManager.get(level()).getState(prisoner.m_20148_()).isCaptive(), "30 minutes offline are");
    }

    @Test
    void campDiesWithItsTraderAndFreesItsPrisoners() {
        Camp camp = camp(4700);
        ServerPlayer prisoner = imprisoned(camp, newPlayer("CampPrisoner", false));
        // 1000 damage kills the trader. After one tick the camp is dead, the prisoner is no longer
        // imprisoned and the camp's cell is gone from the registry.
        camp.trader.m_6469_(camp.trader.m_269291_().m_269341_(), 1000f);
        game().tick(1);
        assertFalse(camp.trader.m_6084_());
        assertFalse(CampOwnership.get(level()).getCamp(camp.id).isAlive());
        assertFalse(PrisonerManager.get(level()).getState(prisoner.m_20148_()).isImprisoned());
        assertNull(CellRegistryV2.get(level()).getCell(camp.cell.getId()), "the camp's cells go");
    }
}
