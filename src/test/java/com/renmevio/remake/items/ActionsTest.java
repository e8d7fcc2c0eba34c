package com.renmevio.remake.items;

import static com.renmevio.remake.items.CDSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.blocks.entity.MarkerBlockEntity;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.EntitySlaveTrader;
import com.renmevio.remake.items.base.*;
import com.renmevio.remake.personality.PersonalityType;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.util.KidnappedHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AnvilUpdateEvent;
import org.junit.jupiter.api.Test;

class ActionsTest extends GameTest {

    @Test
    void leadDoesNotEnslaveAFreePlayer() {
        ServerPlayer[] p = pair();
        give(p[0], p[1], new ItemStack(Items.f_42655_));
        assertFalse(PlayerBindState.getInstance(p[1]).isCaptive());
        assertEquals(1, p[0].m_21205_().m_41613_(), "lead kept");
    }

    @Test
    void anvilWithAPadlockMakesABondageItemLockable() {
        game();
        ItemStack gag = new ItemStack(ModItems.getGag(GagVariant.BALL_GAG));
        AnvilUpdateEvent event = new AnvilUpdateEvent(gag, new ItemStack(ModItems.PADLOCK.get()), "", 0, null);
        MinecraftForge.EVENT_BUS.post(event);
        assertTrue(((ItemGag) gag.m_41720_()).isLockable(event.getOutput()));
        assertFalse(((ItemGag) gag.m_41720_()).isLockable(gag), "input untouched");
        AnvilUpdateEvent again = new AnvilUpdateEvent(event.getOutput(), new ItemStack(ModItems.PADLOCK.get()), "", 0, null);
        MinecraftForge.EVENT_BUS.post(again);
        assertTrue(again.getOutput().m_41619_(), "already lockable: no recipe");
    }

    @Test
    void knifeCutsYourOwnBinds() {
        ServerPlayer p = tiedPair()[1];
        game().hold(p, new ItemStack(ModItems.getKnife(KnifeVariant.GOLDEN)));
        game().use(p);
        game().tick(20 * (PlayerBindState.getInstance(p).getCurrentBindResistance() / 12 + 2));
        assertFalse(PlayerBindState.getInstance(p).isRenmeVio());
    }

    @Test
    void ropeArrowBindsTheEntityItHits() {
        ServerPlayer[] p = pair();
        ModConfig.SERVER.ropeArrowBindChance.set(100);
        ItemStack ammo = new ItemStack(ModItems.ROPE_ARROW.get());
        AbstractArrow arrow = ((ItemRopeArrow) ammo.m_41720_()).m_6394_(game().level, ammo, p[0]);
        arrow.m_6686_(0, 0, 1, 1.5f, 0);
        game().level.m_7967_(arrow);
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
    void debugWandCyclesADamselsPersonalityAndPaddleWearsOut() {
        ServerPlayer op = pair()[0];
        EntityDamsel damsel = summonFacing(op, "damsel");
        PersonalityType before = damsel.getPersonalityState().getPersonality();
        give(op, damsel, new ItemStack(ModItems.DEBUG_WAND.get()));
        PersonalityType[] all = PersonalityType.values();
        assertEquals(all[(before.ordinal() + 1) % all.length], damsel.getPersonalityState().getPersonality());
        give(op, damsel, new ItemStack(ModItems.PADDLE.get()));
        assertEquals(1, op.m_21205_().m_41773_());
        damsel.m_146870_();
    }

    @Test
    void adminWandRightClickCyclesTheMarkerType() {
        ServerPlayer op = pair()[0];
        ItemStack wand = new ItemStack(ModItems.ADMIN_WAND.get());
        game().hold(op, wand);
        var before = ItemAdminWand.getCurrentType(op.m_21205_());
        game().use(op);
        assertNotEquals(before, ItemAdminWand.getCurrentType(op.m_21205_()));
    }

    @Test
    void slaveTraderWarnsPlayersWithoutAToken() {
        ServerPlayer p = pair()[0];
        EntitySlaveTrader trader = summonFacing(p, "slave_trader");
        p.m_150109_().m_36054_(new ItemStack(ModItems.TOKEN.get()));
        assertFalse(trader.isSuitableTarget(p), "token holders are not attacked");
        game().useOn(p, trader);
        assertTrue(messages(p).isEmpty(), "token holder gets the trade screen, no warning");
        p.m_150109_().m_6211_();
        game().useOn(p, trader);
        assertFalse(messages(p).isEmpty(), "warned");
        trader.m_146870_();
    }
}
