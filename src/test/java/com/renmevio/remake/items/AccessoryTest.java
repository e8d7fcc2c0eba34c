/*
 * Checks how an accessory in one player's hand is put on another through CDSupport's give helper.
 * Gag, blindfold, earplugs and mittens need a tied target and use up one item from the stack,
 * while a second gag swaps out the worn one. A hood counts as a blindfold, a collar records its
 * user as owner, and clothes go on. A gagged target can be fed by another player but cannot start
 * eating alone. pair and tiedPair supply the user and target as index 0 and 1.
 */
package com.renmevio.remake.items;

import static com.renmevio.remake.items.CDSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.items.base.*;
import com.renmevio.remake.state.PlayerBindState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class AccessoryTest extends GameTest {

    @Test
    void gagBlindfoldEarplugsAndMittensGoOnATiedTargetOnly() {
        ServerPlayer[] free = pair();
        // The target is not tied, so the gag must not go on.
        give(free[0], free[1], new ItemStack(ModItems.getGag(GagVariant.BALL_GAG)));
        assertFalse(PlayerBindState.getInstance(free[1]).isGagged(), "not tied: nothing equipped");

        ServerPlayer[] p = tiedPair();
        PlayerBindState s = PlayerBindState.getInstance(p[1]);
        // The gag is given from a stack of two to show that only one item is worn.
        give(p[0], p[1], new ItemStack(ModItems.getGag(GagVariant.BALL_GAG), 2));
        assertEquals(1, s.getCurrentGag().m_41613_(), "one gag worn");
        give(p[0], p[1], new ItemStack(ModItems.getBlindfold(BlindfoldVariant.CLASSIC)));
        give(p[0], p[1], new ItemStack(ModItems.getEarplugs(EarplugsVariant.CLASSIC)));
        give(p[0], p[1], new ItemStack(ModItems.getMittens(MittensVariant.LEATHER)));
        assertTrue(s.isGagged() && s.isBlindfolded() && s.hasEarplugs() && s.hasMittens());
        // The blindfold, earplugs and mittens were single items, so the user's hand ends empty.
        assertTrue(p[0].m_21205_().m_41619_(), "item used up");
        // a second gag swaps the worn one and hands the old one back
        give(p[0], p[1], new ItemStack(ModItems.getGag(GagVariant.TAPE_GAG), 2));
        assertEquals(ModItems.getGag(GagVariant.TAPE_GAG), s.getCurrentGag().m_41720_());
        // The tape gag came from a stack of two, and still only one is worn after the swap.
        assertEquals(1, s.getCurrentGag().m_41613_(), "one gag worn");
    }

    @Test
    void hoodGoesOnAsABlindfold() {
        ServerPlayer[] p = tiedPair();
        give(p[0], p[1], new ItemStack(ModItems.HOOD.get()));
        PlayerBindState s = PlayerBindState.getInstance(p[1]);
        assertTrue(s.isBlindfolded());
    }

    @Test
    void collarMakesTheUserOwner() {
        ServerPlayer[] p = tiedPair();
        give(p[0], p[1], new ItemStack(ModItems.CLASSIC_COLLAR.get()));
        ItemStack collar = PlayerBindState.getInstance(p[1]).getCurrentCollar();
        // Ownership is read back from the worn stack through ItemCollar, and the user's hand must
        // be empty afterwards.
        assertTrue(((ItemCollar) collar.m_41720_()).isOwner(collar, p[0]));
        assertTrue(p[0].m_21205_().m_41619_());
    }

    @Test
    void clothesGoOnATiedTarget() {
        ServerPlayer[] p = tiedPair();
        give(p[0], p[1], new ItemStack(ModItems.CLOTHES.get()));
        assertTrue(PlayerBindState.getInstance(p[1]).hasClothes());
    }

    @Test
    void forceFeedingAGaggedPlayerFeedsThemButTheyCannotEatThemselves() {
        ServerPlayer[] p = tiedPair();
        give(p[0], p[1], new ItemStack(ModItems.getGag(GagVariant.CLOTH_GAG)));
        // The target's food level starts at 5, and its own use of the food must not start eating.
        p[1].m_36324_().m_38705_(5);
        game().hold(p[1], new ItemStack(Items.f_42406_));
        game().use(p[1]);
        assertFalse(p[1].m_6117_(), "gagged player cannot start eating");

        game().hold(p[0], new ItemStack(Items.f_42406_, 2));
        // The feeder holds use on the target for 110 ticks. That raises the food level from 5 to
        // 10 and uses one of the feeder's two items.
        holdUse(p[0], p[1], 110);
        assertEquals(10, p[1].m_36324_().m_38702_());
        assertEquals(1, p[0].m_21205_().m_41613_());
    }
}
