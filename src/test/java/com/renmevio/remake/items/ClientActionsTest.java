/*
 * Drives restraint actions through the local client's player, Dev, instead of calling server code
 * directly. Each test places Dev with dev(z) on its own row at x = 2000, gives items or runs
 * commands, then presses keys or uses items through game(). It then checks PlayerBindState or the
 * open screen. The rows run from z 60 to 92, so the tests' setups stay apart. freeDev() after
 * every test clears screens, held keys, restraints and inventory, so no state carries into the
 * next test.
 */
package com.renmevio.remake.items;

import static com.renmevio.remake.items.CDSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.items.base.*;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.util.KidnappedHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Restraint jobs driven through the local client (Dev): held attack, keys Left Alt and T, client-side item use. */
class ClientActionsTest extends GameTest {

    /**
     * Calls game() before the first test so the shared game instance exists before dev() and
     * freeDev() use it.
     */
    @BeforeAll
    static void start() { game(); }

    /**
     * Runs after every test, whether it passed or failed, so the next test starts with Dev untied,
     * ungagged, without mittens or a knife target, with an empty inventory and no screen or held
     * key.
     */
    @AfterEach
    void free() { freeDev(); }

    @Test
    void holdingAttackWithABindTiesYourself() {
        ServerPlayer dev = dev(60);
        devHolds(bind(BindVariant.ROPES));
        // Attack is held for 110 ticks, and the condition always returns false. TyingTest shows
        // that tying another player takes more than 50 ticks of use and finishes within 110.
        game().hold("key.attack", 110, () -> false);
        assertTrue(PlayerBindState.getInstance(dev).isRenmeVio());
        // The rope stack held a single item, so a finished tie must leave the held stack empty.
        assertTrue(dev.m_21205_().m_41619_(), "bind used up");
    }

    @Test
    void holdingAttackWithAGagGagsYourself() {
        ServerPlayer dev = dev(64);
        // A stack of two gags lets the test tell whether the whole stack or a single gag was put
        // on: only one should be worn.
        devHolds(new ItemStack(ModItems.getGag(GagVariant.CLOTH_GAG), 2));
        // Two ticks of attack are enough to put on a gag, unlike the 110 a bind is given above.
        game().hold("key.attack", 2, () -> false);
        assertTrue(PlayerBindState.getInstance(dev).isGagged());
        assertEquals(1, PlayerBindState.getInstance(dev).getCurrentGag().m_41613_(), "one gag worn");
    }

    @Test
    void tightenKeyRestoresTheBindResistanceOfTheTiedPlayerLookedAt() {
        ServerPlayer dev = dev(68);
        ServerPlayer tied = newPlayer("Tied", false);
        tied.m_7678_(2000.5, 64, 70, 180, 0);
        // The rope resistance rule is set to 250 before tying, so the new bind starts at 250,
        // which the next check confirms.
        game().command(dev, "/gamerule resistanceRope 250");
        game().command(dev, "/renmevio tie " + tied.m_7755_().getString());
        PlayerBindState s = PlayerBindState.getInstance(tied);
        assertEquals(250, s.getCurrentBindResistance(), "binds read the rope resistance rule");
        // Resistance is dropped to 1 so the tighten key has something visible to restore.
        s.setCurrentBindResistance(1);
        // Dev stands at z 68 facing forward, and the tied player stands 2 blocks ahead at z 70, so
        // the tied player is the one Dev looks at.
        game().key("tighten");
        // The rule is changed to 100 only after tightening, so a value of 250 proves it was stored
        // on the bind when tightened and not read live from the rule.
        game().command(dev, "/gamerule resistanceRope 100");
        assertEquals(250, s.getCurrentBindResistance());
    }

    @Test
    void tiedRiderCannotDismountForceSeatKeyPullsThemOffAsYourCaptiveAndSeatsThemAgain() {
        ServerPlayer dev = dev(74);
        ServerPlayer rider = newPlayer("Rider", false);
        ArmorStand mount = new ArmorStand(EntityType.f_20529_, game().level);
        mount.m_6034_(2000.5, 64, 76);
        game().level.m_7967_(mount);
        rider.m_7998_(mount, true);
        // Before tying, one tick of sneaking dismounts the rider; this gives the normal behaviour
        // that the tied case is compared with.
        game().sneak(rider, true);
        game().tick(1);
        assertNull(rider.m_20202_(), "sneaking dismounts");
        rider.m_7998_(mount, true);
        game().command(dev, "/renmevio tie " + rider.m_7755_().getString());
        game().sneak(rider, true);
        game().tick(1);
        assertSame(mount, rider.m_20202_(), "a tied rider cannot dismount");

        // The force-seat mapping is pressed directly and stays down through both uses below; only
        // freeDev() releases it.
        KeyMapping.byName("key.renmevio.force_seat").m_7249_(true);
        game().tick(1);
        // With the key down, using the mount pulls the rider off and makes them Dev's captive,
        // instead of a plain dismount.
        game().useOn(dev, mount);
        game().tick(1);
        assertNull(rider.m_20202_());
        assertSame(PlayerBindState.getInstance(dev).getCaptorManager(), PlayerBindState.getInstance(rider).getCaptor(), "kept as captive");

        // A second use, with the key still down, seats the captive on the same mount again.
        game().useOn(dev, mount);
        assertSame(mount, rider.m_20202_(), "your tied captive is seated");
    }

    @Test
    void heldMovementKeysWalkSprintAndClimbALadderButNotWithLegsBound() {
        // Places a four-block column at z 92 from y 64 to 67, with a second block kind behind it
        // at z 93, forming the ladder the test climbs.
        for (int y = 64; y < 68; y++) {
            game().level.m_7731_(new BlockPos(2000, y, 92), Blocks.f_50155_.m_49966_(), 3);
            game().level.m_7731_(new BlockPos(2000, y, 93), Blocks.f_50069_.m_49966_(), 3);
        }
        ServerPlayer dev = dev(88.5);
        // This option key is set down before walking and held through the forward hold; the first
        // check expects it to leave Dev sprinting.
        game().minecraft.f_91066_.f_92091_.m_7249_(true);
        game().hold("key.forward", 30, () -> false);
        assertTrue(dev.m_20142_(), "sprinting");
        // Dev starts at z 88.5, so passing z 92 and rising above y 65 means Dev reached the column
        // and climbed it within 30 ticks.
        assertTrue(dev.m_20189_() > 92 && dev.m_20186_() > 65, "ran to the ladder and climbed: " + dev);

        // dev() puts Dev back at the start row and releases keys, so the bound run starts from the
        // same point.
        dev = dev(88.5);
        game().command(dev, "/renmevio tie Dev");
        game().minecraft.f_91066_.f_92091_.m_7249_(true);
        game().hold("key.forward", 30, () -> false);
        // With legs bound, Dev must stay short of z 90, less than 1.5 blocks from the start.
        assertTrue(dev.m_20189_() < 90, "a tenth of the walk: " + dev);
        // Dev is moved to the foot of the ladder, so the climb check does not depend on first
        // walking there.
        dev.m_6021_(2000.5, 64, 92.5);
        game().hold("key.forward", 30, () -> false);
        assertEquals(64, dev.m_20186_(), 0.01, "no climbing");
    }

    @Test
    void lockpickUseOpensTheChoiceScreenButNotWithMittens() {
        ServerPlayer dev = dev(80);
        ItemStack gag = new ItemStack(ModItems.getGag(GagVariant.BALL_GAG));
        ((ItemGag) gag.m_41720_()).setLocked(gag, true);
        PlayerBindState.getInstance(dev).putGagOn(gag);
        ItemStack pick = new ItemStack(ModItems.LOCKPICK.get());
        devHolds(pick);
        // One tick lets the inventory sync give the client its copy of the pick before the
        // client-side use.
        game().tick(1);
        game().use(dev);
        assertTrue(String.valueOf(game().screen()).contains("StruggleChoiceScreen"));
        // The choice screen is closed so the second use starts with no screen open.
        game().minecraft.m_91152_(null);
        // With mittens on, the same use must leave no screen open.
        PlayerBindState.getInstance(dev).putMittensOn(new ItemStack(ModItems.getMittens(MittensVariant.LEATHER)));
        game().tick(1);
        game().use(dev);
        assertNull(game().screen());
    }

    @Test
    void commandWandOnYourCollaredDamselOpensItsScreen() {
        ServerPlayer dev = dev(86);
        EntityDamsel damsel = summonFacing(dev, "damsel");
        I_Kidnapped state = KidnappedHelper.getKidnappedState(damsel);
        // The damsel is tied first; the collar is then given by right-clicking, which makes it the
        // collared damsel the wand acts on.
        state.putBindOn(bind(BindVariant.ROPES));
        give(dev, damsel, new ItemStack(ModItems.CLASSIC_COLLAR.get()));
        give(dev, damsel, new ItemStack(ModItems.COMMAND_WAND.get()));
        assertTrue(String.valueOf(game().screen()).contains("CommandWandScreen"), String.valueOf(game().screen()));
        // The summoned damsel is dealt with at the end, since freeDev() only resets Dev.
        damsel.m_146870_();
    }
}
