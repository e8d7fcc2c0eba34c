/*
 * Checks the tool items one right-click or attack at a time on server-side players from CDSupport.
 * pair() places two fresh players in a new lane, tiedPair() ties the second one by an op's
 * command, and collared() adds a collar put on by the first player. Each test gives an item with
 * give() or uses it with game().use(). It then checks the item's stored flags, PlayerBindState, or
 * the target's health, effects and chat. Sneaking is switched on just before a use and off right
 * after it, because a sneak-use picks a second action on the master key, shock collar and shocker
 * controller.
 */
package com.renmevio.remake.items;

import static com.renmevio.remake.items.CDSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.items.base.*;
import com.renmevio.remake.state.PlayerBindState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class ToolItemsTest extends GameTest {

    /** A tied pair whose target wears a collar of the given kind put on by the first player. */
    static ServerPlayer[] collared(ItemStack collar) {
        // The target is tied first, so every collared test starts with a second player who is both
        // tied and collared.
        ServerPlayer[] p = tiedPair();
        give(p[0], p[1], collar);
        return p;
    }

    @Test
    void collarKeyClaimsTheCollaredTarget() {
        ServerPlayer[] p = collared(new ItemStack(ModItems.CLASSIC_COLLAR.get()));
        ItemStack key = new ItemStack(ModItems.COLLAR_KEY.get());
        // Giving the key to the collared target claims it: the stack in the first player's hand
        // now names that player as owner and the second as target.
        give(p[0], p[1], key);
        ItemKey item = (ItemKey) key.m_41720_();
        assertTrue(item.isOwner(p[0].m_21205_(), p[0]));
        assertTrue(item.isTarget(p[0].m_21205_(), p[1]));
        ServerPlayer other = newPlayer("Other", false);
        // The other player stands 2 blocks from the target, on the opposite side from the owner,
        // so both players reach the same target.
        other.m_7678_(2000.5, 64, p[1].m_20189_() - 2, 0, 0);
        // A copy of the owner's key used by someone else is refused with an "own this key"
        // message; the joined chat is shown if the check fails.
        give(other, p[1], p[0].m_21205_().m_41777_());
        assertTrue(joined(other).contains("own this key"), joined(other));
        run(p[0], "/renmevio key public");   // a public key may be used by any player
        // Old messages are cleared so the next check sees only the reply to the second try.
        other.clearReceivedMessages();
        give(other, p[1], p[0].m_21205_().m_41777_());
        assertFalse(joined(other).contains("own this key"), joined(other));
    }

    @Test
    void masterKeySneakUseUnlocksEveryRestraint() {
        ServerPlayer[] p = tiedPair();
        ItemStack gag = new ItemStack(ModItems.getGag(GagVariant.BALL_GAG));
        ((ItemGag) gag.m_41720_()).setLocked(gag, true);
        give(p[0], p[1], gag);
        give(p[0], p[1], new ItemStack(ModItems.CLASSIC_COLLAR.get()));
        // Sneaking while using the master key selects the unlock-everything action; sneaking is
        // cleared right after so later uses are plain ones.
        p[0].m_20260_(true);
        give(p[0], p[1], new ItemStack(ModItems.MASTER_KEY.get()));
        p[0].m_20260_(false);
        // Only the gag is checked, because it is the one restraint set up here as locked.
        ItemStack worn = PlayerBindState.getInstance(p[1]).getCurrentGag();
        assertFalse(((ItemGag) worn.m_41720_()).isLocked(worn));
    }

    @Test
    void shockCollarModeToggleAndAutoShock() {
        ServerPlayer p = pair()[0];
        ItemStack collar = new ItemStack(ModItems.SHOCK_COLLAR.get());
        game().hold(p, collar);
        // A sneak-use with the shock collar in hand switches it to public, which is read back from
        // the held stack.
        p.m_20260_(true);
        game().use(p);
        p.m_20260_(false);
        assertTrue(((ItemShockCollar) collar.m_41720_()).isPublic(p.m_21205_()));

        // A second, separate tied pair is made in a new lane for the auto collar.
        ServerPlayer[] q = collared(new ItemStack(ModItems.SHOCK_COLLAR_AUTO.get()));
        int interval = ((ItemShockCollarAuto) ModItems.SHOCK_COLLAR_AUTO.get()).getInterval();
        float health = q[1].m_21223_();
        // The test waits for the collar's own interval plus 40 ticks, which allows at least one
        // full cycle; for example, an interval of 100 means a 140-tick wait.
        game().tick(interval + 40);
        assertTrue(q[1].m_21223_() < health, "auto shock collar shocked its wearer");
    }

    @Test
    void shockerControllerClaimsThenShocksTheTarget() {
        ServerPlayer[] p = collared(new ItemStack(ModItems.SHOCK_COLLAR.get()));
        // Giving the controller to the shock-collared target claims it; a plain use then shocks
        // that target from 2 blocks away, and the user's chat is shown if health did not drop.
        give(p[0], p[1], new ItemStack(ModItems.SHOCKER_CONTROLLER.get()));
        float health = p[1].m_21223_();
        game().use(p[0]);
        assertTrue(p[1].m_21223_() < health, joined(p[0]));
        // A sneak-use switches the controller to broadcast, which is read from the held stack.
        p[0].m_20260_(true);
        game().use(p[0]);
        p[0].m_20260_(false);
        assertTrue(((ItemShockerController) p[0].m_21205_().m_41720_()).isBroadcastEnabled(p[0].m_21205_()));
    }

    @Test
    void gpsLocatorReportsDistanceToATrackedCollar() {
        ServerPlayer[] p = collared(new ItemStack(ModItems.GPS_COLLAR.get()));
        // The locator is claimed on the GPS-collared target 2 blocks away, so the reply must
        // contain "2m". Messages are cleared first so only the use's reply is read.
        give(p[0], p[1], new ItemStack(ModItems.GPS_LOCATOR.get()));
        p[0].clearReceivedMessages();
        game().use(p[0]);
        assertTrue(joined(p[0]).contains("2m"), joined(p[0]));
    }

    @Test
    void chloroformSoaksTheRagWhichKnocksOut() {
        ServerPlayer[] p = pair();
        ItemStack rag = new ItemStack(ModItems.RAG.get());
        // The rag goes in the off hand so one use of the bottle in the main hand can soak it.
        p[0].m_21008_(InteractionHand.OFF_HAND, rag);
        game().hold(p[0], new ItemStack(ModItems.CHLOROFORM_BOTTLE.get()));
        game().use(p[0]);
        assertTrue(ItemRag.isWet(rag));
        // Soaking costs one point of the bottle's damage, which the message counts as one of its
        // nine uses.
        assertEquals(1, p[0].m_21205_().m_41773_(), "one of nine uses spent");
        give(p[0], p[1], rag);
        assertTrue(p[1].m_21023_(MobEffects.f_19597_) && p[1].m_21023_(MobEffects.f_19610_));
        // the knock-out lasts the configured ticks, on players and damsels alike
        net.minecraft.world.entity.LivingEntity damsel = summonFacing(p[0], "damsel");
        // The same wet rag is then given to a summoned damsel, so both a player and an NPC carry
        // the effect whose duration is compared with the config.
        give(p[0], damsel, rag);
        for (var e : new net.minecraft.world.entity.LivingEntity[] {p[1], damsel})
            assertEquals(ModConfig.SERVER.chloroformEffectDuration.get(), e.m_21124_(MobEffects.f_19599_).m_19557_());
    }

    @Test
    void whipHurtsACaptiveAndLowersBindResistance() {
        ServerPlayer[] p = tiedPair();
        PlayerBindState s = PlayerBindState.getInstance(p[1]);
        int resistance = s.getCurrentBindResistance();
        give(p[0], p[1], new ItemStack(ModItems.WHIP.get()));
        // The whip removes exactly the configured amount of resistance; for example, a bind at 100
        // with a decrease of 10 drops to 90.
        assertEquals(resistance - ModConfig.SERVER.whipResistanceDecrease.get(), s.getCurrentBindResistance());
        // Fresh players start at 20 health, so any hurt leaves less than 20.
        assertTrue(p[1].m_21223_() < 20);
    }

    @Test
    void taserHitDoesExtraDamageAndStuns() {
        ServerPlayer[] p = pair();
        game().hold(p[0], new ItemStack(ModItems.TASER.get()));
        game().attack(p[0], p[1]);
        // From 20 health, the taser hit must leave exactly 14, a loss of 6.
        assertEquals(14, p[1].m_21223_(), 0.01);
        assertTrue(p[1].m_21023_(MobEffects.f_19597_) && p[1].m_21023_(MobEffects.f_19613_));
    }
}
