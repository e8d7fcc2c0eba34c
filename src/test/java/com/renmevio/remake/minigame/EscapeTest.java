/*
 * Runs escapes as Dev through real client input. The struggle key opens a screen, buttons are
 * clicked by their labels, and direction keys are held on the client. Results are read from
 * MiniGameSessionManager's sessions and from PlayerBindState. lockedGag() is the shared setup for
 * the choice-screen tests. The continuous struggle tests set struggleContinuousRate to 1 for their
 * run and back to 20 at the end.
 */
package com.renmevio.remake.minigame;

import static org.junit.jupiter.api.Assertions.*;

import static com.renmevio.remake.items.CDSupport.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.GagVariant;
import com.renmevio.remake.items.base.ItemGag;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.client.gui.screens.LockpickMiniGameScreen;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.KnifeVariant;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Escaping as the local client's player (Dev): key R, the screens it opens, and the server state they change. */
class EscapeTest extends GameTest {
    /**
     * Indexed by getCurrentDirectionIndex(), 0 to 3, so this order must match the session's own
     * direction order.
     */
    private static final String[] DIRECTION_KEYS = {"key.forward", "key.left", "key.back", "key.right"};

    @BeforeAll
    static void start() { game(); }

    @AfterEach
    void free() { freeDev(); }

    /** Holds the direction the open struggle screen asks for, at about game speed (the server rate-limits packets). */
    private static void holdShownDirection(ContinuousStruggleMiniGameState session, int ticks) throws InterruptedException {
        // The loop stops early once the session is no longer active, so a tick count is only an
        // upper bound.
        for (int i = 0; i < ticks && session.isActive(); i++) {
            // All keys are released first so that, when the shown direction changes, only the new
            // one is down.
            KeyMapping.releaseAll();
            KeyMapping.byName(DIRECTION_KEYS[session.getCurrentDirectionIndex()]).m_7249_(true);
            game().tick(1);
            // A 20 ms sleep per tick keeps the client's key packets near game speed, under the
            // server's per-second limit.
            Thread.sleep(20);
        }
    }

    @Test
    void struggleKeyOpensTheMiniGameAndHoldingTheShownKeyFrees() throws InterruptedException {
        ServerPlayer dev = dev(20);
        // The rate is 1 for this test and set back to 20 at its end; the checks expect some
        // progress within 40 ticks and freedom within 200 more.
        game().command(dev, "/gamerule struggleContinuousRate 1");
        game().command(dev, "/renmevio tie Dev");
        game().tick(2);
        game().key("struggle");
        assertTrue(game().screen().toString().contains("Hold"), String.valueOf(game().screen()));
        // The session is looked up by Dev's UUID once the screen has opened.
        ContinuousStruggleMiniGameState session = MiniGameSessionManager.getInstance().getContinuousStruggleSession(dev.m_20148_());
        holdShownDirection(session, 40);
        // After 40 ticks some resistance must be gone, but not all of it.
        assertTrue(session.getCurrentResistance() < session.getMaxResistance());
        holdShownDirection(session, 200);
        assertFalse(PlayerBindState.getInstance(dev).isRenmeVio());
        game().command(dev, "/gamerule struggleContinuousRate 20");
    }

    /** Dev wears a locked ball gag and carries the given tools (the server's inventory, synced to the client's). */
    private static PlayerBindState lockedGag(double z, ItemStack... tools) {
        ServerPlayer dev = dev(z);
        ItemStack gag = new ItemStack(ModItems.getGag(GagVariant.BALL_GAG));
        ((ItemGag) gag.m_41720_()).setLockable(gag, true);
        ((ItemGag) gag.m_41720_()).setLocked(gag, true);
        PlayerBindState.getInstance(dev).putGagOn(gag);
        // Tools fill inventory slots from 0 in the order given.
        for (int i = 0; i < tools.length; i++) dev.m_150109_().m_6836_(i, tools[i]);
        game().tick(2);
        // With a locked gag worn, the struggle key must open the choice screen.
        game().key("struggle");
        assertTrue(String.valueOf(game().screen()).contains("StruggleChoiceScreen"));
        return PlayerBindState.getInstance(dev);
    }

    @Test
    void choiceScreenStruggleRemovesALockedAccessory() throws InterruptedException {
        PlayerBindState s = lockedGag(30);
        game().command(game().player, "/gamerule struggleContinuousRate 1");
        assertTrue(game().click("Struggle"));
        assertTrue(String.valueOf(game().screen()).contains("ContinuousStruggleMiniGameScreen"));
        // Up to 400 ticks are allowed; holding ends sooner once the session stops.
        holdShownDirection(MiniGameSessionManager.getInstance().getContinuousStruggleSession(s.getPlayerUUID()), 400);
        game().command(game().player, "/gamerule struggleContinuousRate 20");
        assertFalse(s.isGagged());
    }

    @Test
    void lockpickInTheSweetSpotUnlocks() {
        PlayerBindState s = lockedGag(40, new ItemStack(ModItems.LOCKPICK.get()));
        assertTrue(game().click("Pick Lock"));
        Screen screen = game().minecraft.f_91080_;
        assertTrue(screen instanceof LockpickMiniGameScreen, String.valueOf(game().screen()));
        LockpickMiniGameState session = MiniGameSessionManager.getInstance().getLockpickSession(s.getPlayerUUID());
        // D is held when the sweet spot lies ahead of the position and A otherwise, for |delta| /
        // 0.015 ticks rounded; for example, delta -0.3 gives A for 20 ticks, after which the key
        // is released and space tries the pick.
        float delta = session.getSweetSpotCenter() - session.getCurrentPosition();
        int key = delta > 0 ? 68 : 65; // D or A
        screen.m_7933_(key, 0, 0);
        game().tick(Math.round(Math.abs(delta) / 0.015f));
        screen.m_7920_(key, 0, 0);
        screen.m_7933_(32, 0, 0); // space: try the pick
        ItemStack gag = s.getCurrentGag();
        assertFalse(((ItemGag) gag.m_41720_()).isLocked(gag));
    }

    @Test
    void choosingTheKnifeTargetThenCuttingWearsTheLockDown() {
        PlayerBindState s = lockedGag(50, new ItemStack(ModItems.getKnife(KnifeVariant.GOLDEN)));
        ItemStack gag = s.getCurrentGag();
        int before = ((ItemGag) gag.m_41720_()).getCurrentLockResistance(gag);
        assertTrue(game().click("Cut"));
        // Clicking Cut only sets the gag as the knife's target; the cutting happens while use is
        // held.
        assertEquals(BondageItemType.GAG, s.getKnifeCutTarget());
        game().hold("key.use", 42, () -> false);
        // Holding use for 42 ticks must take exactly 2 × 12 = 24 from the lock resistance and add
        // 24 damage to the knife.
        assertEquals(before - 2 * 12, ((ItemGag) gag.m_41720_()).getCurrentLockResistance(gag));
        assertEquals(2 * 12, game().player.m_21205_().m_41773_(), "knife durability spent");
    }
}
