/*
 * Checks the camp NPCs: the merchant's trade screen, the slave trader's token check, the maid's
 * following and defence of her trader, and the labor guard's prisoner duty. Tests that need a
 * screen use the game's own client player, moved by clientPlayer to a fresh spot along z using the
 * shared nextZ counter. closeScreen shuts any open screen after each test, so the next test starts
 * with none.
 */
package com.renmevio.remake.entities;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.prison.LaborRecord;
import com.renmevio.remake.prison.PrisonerManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CampNpcTest extends NpcTestSupport {

    /** Screens open only on the one client, whose player is the game's own; it is moved to this section's area. */
    static ServerPlayer clientPlayer() {
        ServerPlayer dev = game().player;
        // Each call moves the player 60 blocks further along z, for example z 320.5 when nextZ is
        // 2.
        dev.m_6021_(5000.5, 64, 200.5 + 60 * nextZ++);
        // Empties the inventory so held items and counted stacks start from nothing.
        dev.m_150109_().m_6211_();
        return dev;
    }

    @AfterEach
    void closeScreen() {
        game().minecraft.m_91152_(null);
    }

    @Test
    void merchantSellsTheSelectedTradeForGold() {
        ServerPlayer dev = clientPlayer();
        EntityKidnapperMerchant merchant = summon(dev, "kidnapper_merchant", 2);
        MerchantTrade trade = merchant.getTrades().get(0);
        game().hold(dev, new ItemStack(Items.f_42417_, 64));
        game().useOn(dev, merchant);
        assertTrue(game().screen().get(0).contains("MerchantTradingScreen"), "" + game().screen());
        // The click with an empty label has to select the trade before Buy can complete it.
        assertTrue(game().click(""), "trade selected");
        assertTrue(game().click("Buy"), "" + game().screen());
        assertTrue(dev.m_150109_().m_18947_(trade.getItem().m_41720_()) > 0, "bought " + trade.getItem());
        // Fewer than the 64 held items remain, so the purchase took its price.
        assertTrue(dev.m_150109_().m_18947_(Items.f_42417_) < 64);
    }

    @Test
    void slaveTraderWarnsPlayersWithoutATokenAndTradesWithTokenHolders() {
        ServerPlayer dev = clientPlayer();
        EntitySlaveTrader trader = summon(dev, "slave_trader", 2);
        game().useOn(dev, trader);
        assertTrue(joined(dev).contains("You don't have a trader token"));
        // Without a token only the warning is sent, and no screen opens.
        assertNull(game().screen());
        // Adding a token to the inventory is enough for the next use to open the trading screen.
        dev.m_150109_().m_36054_(new ItemStack(ModItems.TOKEN.get()));
        game().useOn(dev, trader);
        assertTrue(game().screen().get(0).contains("SlaveTraderScreen"), "" + game().screen());
        assertNull(trader.m_5448_(), "token holder not attacked");
    }

    @Test
    void maidJoinsHerTraderFollowsAndDefendsHer() {
        ServerPlayer op = playerAtOwnRow("Op", true);
        EntitySlaveTrader trader = summon(op, "slave_trader", 4);
        EntityMaid maid = summon(op, "maid", 18);
        // Counting distinct goal classes against all goals checks that no goal class was added
        // twice.
        assertEquals(maid.f_21345_.m_148105_().size(), maid.f_21345_.m_148105_().stream().map(g -> g.m_26015_().getClass()).distinct().count(),
            "each goal registered once");
        // The op steps 20 blocks away, so after 200 ticks the maid is near her trader and not near
        // the op.
        op.m_6021_(op.m_20185_() - 20, 64, op.m_20189_());
        game().tick(200);
        assertSame(trader, maid.getMasterTrader());
        assertTrue(maid.m_20270_(trader) < 10, "maid near trader: " + maid.m_20270_(trader));
        op.m_6021_(trader.m_20185_() - 2, 64, trader.m_20189_());
        game().attack(op, trader);
        game().tick(10);
        // Within 10 ticks of the attack the maid targets the attacker, and 60 ticks later the op
        // is the entity she has struck.
        assertSame(op, maid.m_5448_());
        game().tick(60);
        assertSame(op, maid.m_21214_(), "the maid strikes the attacker");
    }

    @Test
    void laborGuardFollowsItsPrisonerAndTellsHimTheTask() {
        ServerPlayer prisoner = playerAtOwnRow("Prisoner", false);
        ServerPlayer op = playerAtOwnRow("Op", true);
        op.m_6021_(prisoner.m_20185_(), 64, prisoner.m_20189_() + 20);
        EntityLaborGuard guard = summon(op, "labor_guard", 0);
        LaborRecord record = PrisonerManager.get(game().level).getLaborRecord(prisoner.m_20148_());
        record.setGuardId(guard.m_20148_());
        // The record is put into the working phase at the current game time before the guard is
        // tied to the prisoner.
        record.setPhase(LaborRecord.WorkPhase.WORKING, game().level.m_46467_());
        guard.setPrisonerUUID(prisoner.m_20148_());
        game().tick(120);
        assertTrue(guard.m_6084_());
        assertTrue(guard.m_20270_(prisoner) < 8, "guard followed: " + guard.m_20270_(prisoner));
        game().useOn(prisoner, guard);
        assertTrue(joined(prisoner).contains("Get to work!"), joined(prisoner));
        guard.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK); // the guard's chunk unloads
        // After the unload, the record still holds the guard's id and no release message is sent.
        assertEquals(guard.m_20148_(), record.getGuardId(), "an unloaded guard still guards");
        assertFalse(joined(prisoner).contains("You are free!"), joined(prisoner));
    }
}
