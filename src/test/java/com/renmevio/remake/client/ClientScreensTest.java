/*
 * Exercises the mod's key mappings and client screens in one running game, with the client player
 * Dev acting. Each test presses a key or uses an item, clicks a button by its label, and then
 * checks both that the expected packet shows in the channel log as sent client to server and that
 * server state changed. Setup before each test moves Dev to x 3000.5, closes any screen, and
 * clears the log and the rate limiter's record for Dev. Teardown closes the screen, unties Dev and
 * resyncs the inventory, so no test starts with an earlier test's screen, packets or binds.
 */
package com.renmevio.remake.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.items.ModItems;
import com.renmevio.remake.items.base.AdjustmentHelper;
import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.bounty.BountyManager;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ItemStack;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.PacketRateLimiter;
import com.renmevio.remake.network.item.PacketAdjustItem;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.items.base.BondageItemType;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J77-J79, J82: the mod's key mappings open its screens, whose buttons send the mod's packets. Uses Dev (the client). */
class ClientScreensTest extends GameTest {
    /**
     * Set before each test from the game's client player.
     */
    ServerPlayer dev;

    @BeforeEach
    void atThreeThousand() {
        dev = game().player;
        dev.m_6021_(3000.5, 64, 0.5);
        // Closes any screen an earlier test left open.
        Minecraft.m_91087_().m_91152_(null);
        ModNetwork.CHANNEL.clearLog();
        PacketRateLimiter.cleanup(dev.m_20148_()); // each test clicks as a fresh user would, not within the same second
    }

    @AfterEach
    void release() {
        Minecraft.m_91087_().m_91152_(null);
        PlayerBindState.getInstance(dev).untie(false);
        com.renmevio.remake.network.sync.SyncManager.syncInventory(dev);
    }

    static String screen() {
        return String.join("\n", game().screen());
    }

    static boolean sent(String packet) {
        // A log line counts when it starts with the packet name followed by " C->S".
        return ModNetwork.CHANNEL.getLog().stream().anyMatch(l -> l.startsWith(packet + " C->S"));
    }

    @Test
    void keysSendTightenAndForceSeatAndBountyKeyOpensTheBoard() {
        assertTrue(game().key("tighten"));
        assertTrue(sent("PacketTighten"));
        game().key("force_seat");
        game().tick(1);
        // One press of force_seat must have logged exactly two of these packets once a tick has
        // passed.
        assertEquals(2, ModNetwork.CHANNEL.getLog().stream().filter(l -> l.startsWith("PacketForceSeatModifier C->S")).count());

        game().key("bounties");
        assertTrue(sent("PacketRequestBounties"));
        assertTrue(screen().startsWith("[screen BountyListScreen] Bounties"));
    }

    @Test
    void adjustmentScreenMovesTheGagThroughThePacket() {
        run(dev, "/renmevio gag Dev");
        game().key("adjustment_screen");
        assertTrue(screen().startsWith("[screen AdjustmentScreen]"));
        // From an unadjusted gag, one click of +0.25 leaves the adjustment at 0.25.
        assertTrue(game().click("+0.25"));
        assertTrue(sent("PacketAdjustItem"));
        assertEquals(0.25f, AdjustmentHelper.getAdjustment(PlayerBindState.getInstance(dev).getCurrentGag()), 1e-4);
    }

    @Test
    void adjustItemPacketRejectsNaNAndOutOfRangeValues() {
        run(dev, "/renmevio gag Dev");
        // NaN, 6 and an infinite second value each leave the gag with no adjustment, while -1.5
        // below is accepted and stored as is.
        ModNetwork.sendToServer(new PacketAdjustItem(BondageItemType.GAG, Float.NaN, 1f));
        ModNetwork.sendToServer(new PacketAdjustItem(BondageItemType.GAG, 6f, 1f));
        ModNetwork.sendToServer(new PacketAdjustItem(BondageItemType.GAG, 1f, Float.POSITIVE_INFINITY));
        assertFalse(AdjustmentHelper.hasAdjustment(PlayerBindState.getInstance(dev).getCurrentGag()));
        ModNetwork.sendToServer(new PacketAdjustItem(BondageItemType.GAG, -1.5f, 1f));
        assertEquals(-1.5f, AdjustmentHelper.getAdjustment(PlayerBindState.getInstance(dev).getCurrentGag()), 1e-4);
    }

    @Test
    void inventoryScreenRemovesOwnItemOnlyWhenUntied() {
        run(dev, "/renmevio gag Dev");
        run(dev, "/renmevio tie Dev");
        game().key("bondage_inventory");
        game().tick(1);
        // While Dev is tied, no row offers the X remove button.
        assertFalse(screen().lines().anyMatch(l -> l.trim().equals("X")));
        // Only the bind comes off; the gag stays, and the sync lets the screen show an X for it.
        PlayerBindState.getInstance(dev).takeBindOff();
        com.renmevio.remake.network.sync.SyncManager.syncInventory(dev);
        game().tick(1);
        assertTrue(screen().contains("Cloth Gag"));
        assertTrue(game().click("X"));
        assertTrue(sent("PacketRemoveSelfItem"));
        assertFalse(PlayerBindState.getInstance(dev).isGagged());
    }

    @Test
    void slaveManagementShocksAndAdjustsAnOwnedSlave() {
        ServerPlayer slave = newPlayer("Slave", false);
        slave.m_6021_(3000.5, 64, -49.5); // 50 blocks: not a captive, found within the range of 100
        ItemStack collar = new ItemStack(ModItems.SHOCK_COLLAR.get());
        ((ItemCollar) collar.m_41720_()).addOwner(collar, dev);
        PlayerBindState.getInstance(slave).putCollarOn(collar);
        run(dev, "/renmevio gag " + slave.m_7755_().getString());

        game().key("slave_management");
        assertTrue(screen().contains(slave.m_7755_().getString()));
        // Health before the shock, compared with health after it.
        float hp = slave.m_21223_();
        assertTrue(game().click("Shock"));
        assertTrue(sent("PacketSlaveAction"));
        assertTrue(slave.m_21223_() < hp);
        assertTrue(joined(dev).contains("Shocked " + slave.m_7755_().getString() + "!")
            && joined(slave).contains("You've been shocked! (Remote shock from Dev)"), joined(dev) + joined(slave));
        game().tick(1); // his health reaches the client's copy of him
        // Drawn as a whole percentage of max health; for example 18 of 20 shows as 90%.
        assertTrue(screen().contains(String.format("%.0f%%", slave.m_21223_() / slave.m_21233_() * 100)), screen());

        assertTrue(game().click("Adjust"));
        assertTrue(screen().startsWith("[screen RemoteAdjustmentScreen]"));
        game().click("+0.25");
        assertTrue(sent("PacketAdjustRemote"));
        assertEquals(0.25f, AdjustmentHelper.getAdjustment(PlayerBindState.getInstance(slave).getCurrentGag()), 1e-4);

        // Free shows for a captive the client sees as captive: a damsel (the client has no copy of another player's captor)
        game().level.m_6249_(null, dev.m_20191_().m_82400_(16), e -> e instanceof EntityDamsel).forEach(e -> e.m_146870_());
        run(dev, "/renmevio npc spawn damsel");
        run(dev, "/renmevio npc tie");
        EntityDamsel damsel = (EntityDamsel) game().level.m_6249_(null, dev.m_20191_().m_82400_(16), e -> e instanceof EntityDamsel).get(0);
        ItemStack damselCollar = new ItemStack(ModItems.CLASSIC_COLLAR.get());
        ((ItemCollar) damselCollar.m_41720_()).addOwner(damselCollar, dev);
        damsel.putCollarOn(damselCollar);
        // Must succeed before the Free button can act on her.
        assertTrue(damsel.getCapturedBy(PlayerBindState.getInstance(dev).getCaptorManager()));
        game().tick(1); // her copy on the client gets the collar and the leash
        Minecraft.m_91087_().m_91152_(null);
        game().key("slave_management");
        game().click("Free");
        assertFalse(damsel.isCaptive() || damsel.m_21523_(), "freed: no longer captive nor leashed");
        // Removed so that later tests don't find her.
        damsel.m_146870_();
    }

    @Test
    void masterKeyScreenCyclesBindModeAndRemovesTheSlavesBind() {
        ServerPlayer slave = newPlayer("Keyed", false);
        // Puts him 2 blocks east of Dev.
        slave.m_6021_(3002.5, 64, 0.5);
        game().tick(1); // the client is sent him
        ItemStack collar = new ItemStack(ModItems.CLASSIC_COLLAR.get());
        ((ItemCollar) collar.m_41720_()).addOwner(collar, dev);
        PlayerBindState.getInstance(slave).putCollarOn(collar);
        run(dev, "/renmevio tie " + slave.m_7755_().getString());

        game().hold(dev, new ItemStack(ModItems.MASTER_KEY.get()));
        game().useOn(dev, slave);
        assertTrue(screen().startsWith("[screen SlaveItemManagementScreen]"));
        // The Full button cycles the mode; the mode it must end in is ARMS.
        game().click("Full");
        assertTrue(sent("PacketCycleBindMode"));
        assertEquals(BindMode.ARMS, ItemBind.getBindMode(PlayerBindState.getInstance(slave).getCurrentBind()));
        game().click("Remove");
        assertTrue(sent("PacketSlaveItemManage"));
        // isRenmeVio must turn false once the bind is removed.
        assertFalse(PlayerBindState.getInstance(slave).isRenmeVio());
    }

    @Test
    void bountyBoardListsABountyAndItsCreatorDeletesIt() {
        ServerPlayer target = newPlayer("Wanted", false);
        // Three of the item are held as the reward for the bounty command.
        game().hold(dev, new ItemStack(Items.f_42616_, 3));
        run(dev, "/renmevio bounty " + target.m_7755_().getString());
        game().hold(dev, ItemStack.f_41583_);
        // Counted after creation, so the delete can be checked as one fewer.
        int before = BountyManager.get(game().level).getBounties(game().level).size();

        game().key("bounties");
        assertTrue(screen().contains(target.m_7755_().getString()), screen());
        assertTrue(game().click(target.m_7755_().getString()));
        assertTrue(game().click("Delete"));
        assertTrue(sent("PacketDeleteBounty"));
        assertEquals(before - 1, BountyManager.get(game().level).getBounties(game().level).size());
    }
}
