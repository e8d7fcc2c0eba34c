/*
 * Tests the rules behind escaping on two levels. ContinuousStruggleMiniGameState and
 * LockpickMiniGameState are built directly, then ticked with explicit tick numbers or picked by
 * hand. ItemLockpick.attemptPick and the legacy struggle key run through Dev, with config values
 * and game rules forced to fixed outcomes. These tests change the shared ModConfig.SERVER values
 * and the probabilityStruggle rule, so the @AfterEach method restores them after freeDev(). Later
 * tests then see the mini-game on, the default lockpick chances and a rule value of 40.
 */
package com.renmevio.remake.minigame;

import static com.renmevio.remake.items.CDSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.items.ItemLockpick;
import com.renmevio.remake.items.ItemLockpick.PickResult;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.*;
import com.renmevio.remake.minigame.ContinuousStruggleMiniGameState.TickResult;
import com.renmevio.remake.minigame.LockpickMiniGameState.PickAttemptResult;
import com.renmevio.remake.state.PlayerBindState;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules escaping rests on: struggle progress and shocks, lockpick outcomes, the legacy struggle paths. */
class EscapeRulesTest extends GameTest {

    @BeforeAll
    static void start() { game(); }

    @AfterEach
    void free() {
        freeDev();
        // Turns the mini-game back on after the legacy struggle test switched it off.
        ModConfig.SERVER.struggleMiniGameEnabled.set(true);
        ModConfig.ServerConfig v = ModConfig.SERVER;
        // Each lockpick chance goes back to its default, undoing the 0 and 100 settings in
        // lockpickRollOutcomes.
        v.lockpickSuccessChance.set(v.lockpickSuccessChance.getDefault());
        v.lockpickJamChance.set(v.lockpickJamChance.getDefault());
        v.lockpickBreakChance.set(v.lockpickBreakChance.getDefault());
        game().command(game().player, "/gamerule probabilityStruggle 40");
    }

    @Test
    void continuousStruggleProgressesOnlyOnTheShownKeyAndStopsWhileShocked() {
        // The session starts with 3 resistance, which the first check confirms.
        ContinuousStruggleMiniGameState s = new ContinuousStruggleMiniGameState(UUID.randomUUID(), 3, false, null, 2);
        int right = s.getCurrentDirectionIndex();
        // (right + 1) % 4 picks a different direction and wraps 3 to 0, so the wrong key is held.
        s.updateHeldDirection((right + 1) % 4, true);
        s.tick(1); s.tick(2);
        assertEquals(3, s.getCurrentResistance(), "wrong key: no progress");
        s.updateHeldDirection(right, true);
        // From tick 3, holding the right key gives NO_CHANGE and then RESISTANCE_UPDATE at tick 4,
        // so resistance falls from 3 to 2.
        assertEquals(TickResult.NO_CHANGE, s.tick(3));
        assertEquals(TickResult.RESISTANCE_UPDATE, s.tick(4));
        assertEquals(2, s.getCurrentResistance(), "2 ticks per resistance point");
        s.triggerShock();
        // After the shock, none of ticks 5 to 23 may change resistance, and tick 24, 20 ticks
        // after the shock, ends it.
        for (int i = 0; i < 19; i++) assertNotEquals(TickResult.RESISTANCE_UPDATE, s.tick(5 + i));
        assertEquals(TickResult.SHOCK_END, s.tick(24));
        assertEquals(2, s.getCurrentResistance(), "stunned: no progress, and the hold was reset");
        // The shock reset the hold, so the shown direction is held again; at 2 ticks a point, 4
        // more ticks clear the last 2 points.
        s.updateHeldDirection(s.getCurrentDirectionIndex(), true);
        for (int i = 0; i < 4; i++) s.tick(25 + i);
        assertEquals(ContinuousStruggleMiniGameState.State.ESCAPED, s.getState());
    }

    @Test
    void lockpickSessionMissesSpendUsesAndMoveTheSweetSpot() {
        LockpickMiniGameState s = new LockpickMiniGameState(UUID.randomUUID(), 1, 0.1f);
        float center = s.getSweetSpotCenter();
        // The position goes to whichever end of 0 to 1 is farther from the sweet spot, so the pick
        // misses wherever the center lies.
        s.setCurrentPosition(center > 0.5f ? 0f : 1f);
        assertEquals(PickAttemptResult.MISSED, s.attemptPick());
        assertEquals(4, s.getRemainingUses());
        // The center is read again before each try because a miss moves the sweet spot; after 1
        // plus 3 misses, the fifth try returns OUT_OF_PICKS, so the session starts with 5 uses.
        for (int i = 0; i < 3; i++) { s.setCurrentPosition(s.getSweetSpotCenter() > 0.5f ? 0f : 1f); s.attemptPick(); }
        s.setCurrentPosition(s.getSweetSpotCenter() > 0.5f ? 0f : 1f);
        assertEquals(PickAttemptResult.OUT_OF_PICKS, s.attemptPick());
        assertTrue(s.isComplete() && !s.isSuccess());

        LockpickMiniGameState hit = new LockpickMiniGameState(UUID.randomUUID(), 1, 0.1f);
        hit.setCurrentPosition(hit.getSweetSpotCenter());
        // A pick exactly on the center succeeds, and the next try only reports that the session is
        // complete.
        assertEquals(PickAttemptResult.SUCCESS, hit.attemptPick());
        assertEquals(PickAttemptResult.SESSION_COMPLETE, hit.attemptPick());
    }

    /** Dev wears a locked gag and carries a lockpick. */
    private static ItemStack lockedGagAndPick(double z) {
        ServerPlayer dev = dev(z);
        ItemStack gag = new ItemStack(ModItems.getGag(GagVariant.BALL_GAG));
        ((ItemGag) gag.m_41720_()).setLocked(gag, true);
        PlayerBindState.getInstance(dev).putGagOn(gag);
        // The pick goes in inventory slot 0, where lockpickRollOutcomes reads it back.
        dev.m_150109_().m_6836_(0, new ItemStack(ModItems.LOCKPICK.get()));
        // Returns the gag as PlayerBindState now holds it, which the test passes to attemptPick
        // and checks afterwards.
        return PlayerBindState.getInstance(dev).getCurrentGag();
    }

    @Test
    void lockpickRollOutcomes() {
        ItemStack gag = lockedGagAndPick(94);
        ServerPlayer dev = game().player;
        PlayerBindState s = PlayerBindState.getInstance(dev);
        ItemStack pick = dev.m_150109_().m_8020_(0);
        ItemGag item = (ItemGag) gag.m_41720_();
        // With success at 0, jam at 0 and break at 100, the roll can only break the pick; the jam
        // chance takes a double, while the other two take ints.
        ModConfig.SERVER.lockpickSuccessChance.set(0);
        ModConfig.SERVER.lockpickJamChance.set(0.0);
        ModConfig.SERVER.lockpickBreakChance.set(100);
        assertEquals(PickResult.BROKE, ItemLockpick.attemptPick(dev, s, pick, gag, BondageItemType.GAG));
        assertTrue(pick.m_41619_(), "a broken pick is gone");
        // A new pick stands in for the broken one; it is only passed to attemptPick and never put
        // in the inventory.
        pick = new ItemStack(ModItems.LOCKPICK.get());
        ModConfig.SERVER.lockpickJamChance.set(100.0);
        // Jam is now 100 while break is still 100, yet JAMMED comes back, so the jam outcome takes
        // precedence over breaking.
        assertEquals(PickResult.JAMMED, ItemLockpick.attemptPick(dev, s, pick, gag, BondageItemType.GAG));
        assertTrue(item.isJammed(gag) && item.isLocked(gag));
        // Once the lock is jammed, the next try is refused before any roll.
        assertEquals(PickResult.BLOCKED_JAMMED, ItemLockpick.attemptPick(dev, s, pick, gag, BondageItemType.GAG));
        s.putMittensOn(new ItemStack(ModItems.getMittens(MittensVariant.LEATHER)));
        // The lock is still jammed, yet mittens are reported, so mittens are checked before the
        // jam.
        assertEquals(PickResult.BLOCKED_MITTENS, ItemLockpick.attemptPick(dev, s, pick, gag, BondageItemType.GAG));
    }

    @Test
    void legacyStruggleWhenTheMiniGameIsOffLowersTheBindResistance() {
        ServerPlayer dev = dev(98);
        ModConfig.SERVER.struggleMiniGameEnabled.set(false);
        // A struggle probability of 100 makes the legacy struggle always succeed, so one key press
        // must lower the resistance.
        game().command(dev, "/gamerule probabilityStruggle 100");
        game().command(dev, "/renmevio tie Dev");
        // Two ticks let the tie reach the client before the key press.
        game().tick(2);
        PlayerBindState s = PlayerBindState.getInstance(dev);
        int before = s.getCurrentBindResistance();
        game().key("struggle");
        // With the mini-game off, the struggle key must open no screen.
        assertNull(game().screen());
        assertTrue(s.getCurrentBindResistance() < before, before + " -> " + s.getCurrentBindResistance());
    }
}
