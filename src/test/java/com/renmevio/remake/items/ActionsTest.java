/*
 * Exercises the mod's tools and actions in a running game. The lead enslaves only a tied player
 * and an empty hand frees them; the leash pulls a captive along and fetches one from far away. An
 * anvil with a padlock makes a gag lockable, a knife cuts one's own binds and a rope arrow binds
 * what it hits. The guide needs Patchouli, the debug wand, paddle and whip work on a damsel's
 * personality and mood, and the admin wand places, removes and previews markers. Most tests use
 * CDSupport's pair, tiedPair and give. The anvil and preview tests borrow the dev player and hand
 * it back in a finally.
 */
package com.renmevio.remake.items;

import static com.renmevio.remake.items.CDSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.blocks.entity.MarkerBlockEntity;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.items.base.*;
import com.renmevio.remake.personality.PersonalityType;
import com.renmevio.remake.state.IPlayerLeashAccess;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.util.KidnappedHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import org.junit.jupiter.api.Test;

class ActionsTest extends GameTest {

    @Test
    void leadEnslavesOnlyATiedPlayerAndAnEmptyHandFrees() {
        // Both players start untied, so the lead does nothing and stays in the user's hand.
        ServerPlayer[] p = pair();
        PlayerBindState s = PlayerBindState.getInstance(p[1]);
        IPlayerLeashAccess leash = (IPlayerLeashAccess) p[1];
        give(p[0], p[1], new ItemStack(Items.f_42655_));
        assertFalse(s.isCaptive());
        assertEquals(1, p[0].m_21205_().m_41613_(), "lead kept");

        // A separate operator ties the target, so p[0] stays a plain player when it uses the lead.
        run(newPlayer("Op", true), "/renmevio tie " + p[1].m_7755_().getString());
        give(p[0], p[1], new ItemStack(Items.f_42655_));
        // After the lead, the target's captor is the giver's own captor manager and its leash
        // holder is the giver.
        assertSame(PlayerBindState.getInstance(p[0]).getCaptorManager(), s.getCaptor());
        assertSame(p[0], leash.renmevio$getLeashHolder());
        assertTrue(p[0].m_21205_().m_41619_(), "lead used");
        // The Forge bus returns true for a cancelled event, so the captive's attack on its own
        // leash proxy is refused.
        assertTrue(MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(p[1], leash.renmevio$getLeashProxy())), "proxy not attackable");

        // An empty hand used on the captive ends both the capture and the leash.
        give(p[0], p[1], ItemStack.f_41583_);
        assertFalse(s.isCaptive() || leash.renmevio$isLeashed());
    }

    @Test
    void leashPullsTheCaptiveTowardsItsHolderAndFetchesItFromFarAway() {
        ServerPlayer[] p = tiedPair();
        give(p[0], p[1], new ItemStack(Items.f_42655_));
        // Six blocks ahead along +z, one tick must give the captive a z velocity above 0.05.
        p[0].m_6021_(2000.5, 64, p[1].m_20189_() + 6);
        game().tick(1);
        assertTrue(p[1].m_20184_().f_82481_ > 0.05, "pulled along +z: " + p[1].m_20184_());
        // Fifteen blocks away, one tick must bring the captive to about 2 blocks from its holder,
        // within half a block.
        p[0].m_6021_(2000.5, 64, p[1].m_20189_() + 15);
        game().tick(1);
        assertEquals(2, p[0].m_20270_(p[1]), 0.5);
    }

    @Test
    void anvilWithAPadlockMakesABondageItemLockable() { // J41: an anvil placed, used, and the items put in its menu
        ServerPlayer dev = dev(420);
        try {
            BlockPos floor = new BlockPos(2002, 63, 420);
            devHolds(new ItemStack(Items.f_42146_));
            // The anvil is placed on the floor block, and the menu is then opened by using the
            // block above the floor.
            game().useOnBlock(dev, floor);
            dev.m_150109_().m_6836_(0, new ItemStack(ModItems.getGag(GagVariant.BALL_GAG)));
            dev.m_150109_().m_6836_(1, new ItemStack(ModItems.PADLOCK.get()));
            game().useOnBlock(dev, floor.m_7494_());
            // Shift-clicking menu slots 30 and 31 moves the gag and padlock into the anvil. The
            // result slot 2 must be lockable while input slot 0 is not.
            assertTrue(game().click("shift slot 30") && game().click("shift slot 31"), "gag and padlock into the anvil");
            ItemGag gag = (ItemGag) ModItems.getGag(GagVariant.BALL_GAG);
            net.minecraft.world.inventory.AbstractContainerMenu anvil = dev.f_36096_;
            assertTrue(gag.isLockable(anvil.m_38853_(2).m_7993_()));
            assertFalse(gag.isLockable(anvil.m_38853_(0).m_7993_()), "input untouched");
            game().click("shift slot 2");
            // The taken result lands in inventory slot 8.
            assertTrue(gag.isLockable(dev.m_150109_().m_8020_(8)), "taken: " + game().screen());
            dev.m_150109_().m_6836_(1, new ItemStack(ModItems.PADLOCK.get()));
            // A second round with the now lockable gag (slot 38) and a fresh padlock must leave
            // the result slot empty.
            assertTrue(game().click("shift slot 38") && game().click("shift slot 31"));
            assertTrue(anvil.m_38853_(2).m_7993_().m_41619_(), "already lockable: no recipe");
        } finally {
            freeDev();
        }
    }

    @Test
    void knifeCutsYourOwnBinds() {
        ServerPlayer p = tiedPair()[1];
        game().hold(p, new ItemStack(ModItems.getKnife(KnifeVariant.GOLDEN)));
        game().use(p);
        // Waits twenty ticks per 12 points of the bind's resistance, plus 2 spare seconds, with
        // integer division. A resistance of 120 gives 20 × (10 + 2) = 240 ticks.
        game().tick(20 * (PlayerBindState.getInstance(p).getCurrentBindResistance() / 12 + 2));
        assertFalse(PlayerBindState.getInstance(p).isRenmeVio());
    }

    @Test
    void ropeArrowBindsTheEntityItHits() {
        ServerPlayer[] p = pair();
        // The chance is set to 100 so the hit always binds, and it is set back to its default at
        // the end of the test.
        ModConfig.SERVER.ropeArrowBindChance.set(100);
        game().hold(p[0], new ItemStack(Items.f_42411_));
        p[0].m_150109_().m_36054_(new ItemStack(ModItems.ROPE_ARROW.get()));
        // The bow is drawn for 20 ticks, released, and then given 5 ticks for the arrow to reach
        // p[1].
        game().use(p[0]);
        game().tick(20);
        p[0].m_21253_(); // the bow let go of
        game().tick(5);
        assertTrue(PlayerBindState.getInstance(p[1]).isRenmeVio());
        ModConfig.SERVER.ropeArrowBindChance.set(ModConfig.SERVER.ropeArrowBindChance.getDefault());
    }

    @Test
    void guideNeedsPatchouli() {
        ServerPlayer p = pair()[0];
        game().hold(p, new ItemStack(ModItems.RENMEVIO_GUIDE.get()));
        game().use(p);
        assertTrue(joined(p).contains("Patchouli is not installed"));
    }

    @Test
    void debugWandCyclesADamselsPersonalityPaddleAndWhipDisciplineHer() {
        ServerPlayer op = pair()[0];
        EntityDamsel damsel = summonFacing(op, "damsel");
        PersonalityType before = damsel.getPersonalityState().getPersonality();
        give(op, damsel, new ItemStack(ModItems.DEBUG_WAND.get()));
        PersonalityType[] all = PersonalityType.values();
        // The wand moves the personality to the next enum constant, wrapping from the last to the
        // first through the modulo.
        assertEquals(all[(before.ordinal() + 1) % all.length], damsel.getPersonalityState().getPersonality());
        float mood = damsel.getPersonalityState().getMood();
        give(op, damsel, new ItemStack(ModItems.PADDLE.get()));
        // The paddle loses 1 durability and shifts mood by 5, and the whip by 15. Only the size of
        // the change is checked, not its sign.
        assertEquals(1, op.m_21205_().m_41773_());
        assertEquals(5, Math.abs(damsel.getPersonalityState().getMood() - mood), 0.01, "paddle discipline");
        mood = damsel.getPersonalityState().getMood();
        give(op, damsel, new ItemStack(ModItems.WHIP.get()));
        assertEquals(15, Math.abs(damsel.getPersonalityState().getMood() - mood), 0.01, "whip discipline");
        damsel.m_146870_();
    }

    @Test
    void adminWandRightClickCyclesTheMarkerTypeLeftClickPlacesItSneakLeftRemovesIt() {
        ServerPlayer op = pair()[0];
        ItemStack wand = new ItemStack(ModItems.ADMIN_WAND.get());
        game().hold(op, wand);
        var before = ItemAdminWand.getCurrentType(op.m_21205_());
        game().use(op);
        var type = ItemAdminWand.getCurrentType(op.m_21205_());
        assertNotEquals(before, type);

        // The floor is three blocks along x and one down from the op, and the marker goes in the
        // block above it.
        BlockPos floor = op.m_20183_().m_7918_(3, -1, 0), above = floor.m_7494_();
        game().level.m_7731_(floor, net.minecraft.world.level.block.Blocks.f_50069_.m_49966_(), 3);
        // A plain break with the wand returns false and keeps the floor, placing a marker of the
        // type chosen above. A break while sneaking removes the marker.
        assertFalse(op.f_8941_.m_9280_(floor), "the wand takes the break over");
        assertTrue(game().level.m_8055_(floor).m_60815_(), "floor kept");
        assertEquals(type, ((MarkerBlockEntity) game().level.m_7702_(above)).getMarkerType());
        op.m_20260_(true);
        op.f_8941_.m_9280_(floor);
        assertTrue(game().level.m_8055_(above).m_60795_(), joined(op));
        op.m_20260_(false);
    }

    @Test
    void heldAdminWandPreviewsItsMarkerWhereTheCrosshairIsEachFrame() { // J85: CellHighlightHandler, drawn by the frame
        ServerPlayer dev = dev(400);
        try {
            game().hold(dev, new ItemStack(ModItems.ADMIN_WAND.get()));
            game().aim(dev, null, new BlockPos(2002, 63, 400)); // a tick: the client's hand is synced, the crosshair on the floor
            // Draining before the tick clears anything left over, so the next count covers that
            // single frame.
            com.mojang.blaze3d.vertex.BufferUploader.drainDrawnVerticesForHost();
            game().tick(1);
            // One filled block is six faces of four vertices each, 6 × 4 = 24.
            assertEquals(24, com.mojang.blaze3d.vertex.BufferUploader.drainDrawnVerticesForHost(), "one filled block above it");
            game().hold(dev, ItemStack.f_41583_);
            // One tick lets the empty hand sync, and the drain after it clears that frame before
            // the frame that is counted.
            game().tick(1);
            com.mojang.blaze3d.vertex.BufferUploader.drainDrawnVerticesForHost();
            game().tick(1);
            assertEquals(0, com.mojang.blaze3d.vertex.BufferUploader.drainDrawnVerticesForHost(), "nothing without the wand");
        } finally {
            freeDev();
        }
    }
}
