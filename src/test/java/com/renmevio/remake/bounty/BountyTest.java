/*
 * Drives the bounty commands end to end against a running game. players() builds a fresh client,
 * hunter, target and operator, and each test then issues commands, moves players and advances
 * ticks before checking messages, held diamonds and the list from BountyManager. The static lane
 * counter is shared by both tests, so their players never stand on the same spot in either run
 * order. The second test changes two game rules and writes 5 and 14400 back in a finally block,
 * even when an assertion fails.
 */
package com.renmevio.remake.bounty;

import static org.junit.jupiter.api.Assertions.*;

import com.renmevio.remake.GameTest;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Bounties posted by command, delivered by bringing the tied target on a lead (J116). Section x = 6000, z = 1200.. */
class BountyTest extends GameTest {
    /**
     * Only ever grows: the first call puts its players at z 1200.5, the second at 1240.5, and so
     * on.
     */
    private static int lane;

    /** client, hunter, target, op: on a lane of their own, the client holding 3 diamonds. */
    private static ServerPlayer[] players() {
        double z = 1200.5 + 40 * lane++;
        ServerPlayer[] p = {newPlayer("Client", false), newPlayer("Hunter", false), newPlayer("Target", false),
                newPlayer("BountyOp", true)};
        // The four x values passed are 6000.5 + 20 * i, from 6000.5 to 6060.5, all on this lane's
        // z.
        for (int i = 0; i < p.length; i++) p[i].m_6021_(6000.5 + 20 * i, 64, z);
        // Only index 0 gets the reward stack, and both tests treat p[0] as the client.
        game().hold(p[0], new ItemStack(Items.f_42415_, 3));
        return p;
    }

    private static String name(ServerPlayer p) { return p.m_7755_().getString(); }

    private static int diamonds(ServerPlayer p) { return p.m_150109_().m_18947_(Items.f_42415_); }

    @Test
    void bringingTheTiedTargetOnALeadToTheClientPaysTheHunter() {
        ServerPlayer[] p = players();
        ServerPlayer client = p[0], hunter = p[1], target = p[2];
        assertTrue(run(client, "/renmevio bounty " + name(target)).contains("Bounty created on " + name(target) + "!"));
        // The command takes one diamond from the held stack of 3, leaving 2.
        assertEquals(2, client.m_21205_().m_41613_(), "one diamond taken as the reward");
        assertTrue(joined(hunter).contains("[Bounty] " + name(client) + " has put a bounty on " + name(target) + "!"));

        run(p[3], "/renmevio tie " + name(target));
        target.m_6021_(hunter.m_20185_() + 1, 64, hunter.m_20189_());
        game().hold(hunter, new ItemStack(Items.f_42655_));
        game().useOn(hunter, target);
        // After this wait the hunter is about 20 blocks from the client, with the target one block
        // further, so no payout may happen yet.
        game().tick(40);
        assertEquals(0, diamonds(hunter), "still far from the client");

        hunter.m_6021_(client.m_20185_() + 2, 64, client.m_20189_());
        target.m_6021_(client.m_20185_() + 3, 64, client.m_20189_());
        // With the hunter 2 and the target 3 blocks from the client, 40 ticks are enough to pay
        // the single reward diamond and drop the bounty.
        game().tick(40);
        assertEquals(1, diamonds(hunter));
        assertTrue(joined(client).contains(name(hunter) + " delivered " + name(target) + " to " + name(client)));
        assertTrue(BountyManager.get(game().level).getBounties(game().level).stream().noneMatch(b -> b.isTarget(target.m_20148_())));
    }

    @Test
    void refusedBountiesAndAnExpiredRewardKeptForTheOfflineClientUntilLogin() {
        ServerPlayer[] p = players();
        ServerPlayer client = p[0], target = p[2];
        assertTrue(run(client, "/renmevio bounty " + name(client)).contains("You cannot put a bounty on yourself!"));
        assertTrue(run(target, "/renmevio bounty " + name(client)).contains("You must hold an item as the reward!"));

        // A duration of 0 makes each bounty expire at once, so the second bounty below is still
        // allowed under a limit of 1.
        run(p[3], "/gamerule maxBounties 1");
        run(p[3], "/gamerule bountyDuration 0");
        try {
            run(client, "/renmevio bounty " + name(target));
            assertTrue(run(client, "/renmevio bounty " + name(p[1])).contains("Bounty created on " + name(p[1]) + "!"), "the expired one counts not");
            // Two bounties took one diamond each from the 3, leaving 1.
            assertEquals(1, client.m_21205_().m_41613_());
            game().server.m_6846_().removePlayer(client);
            // The list is read while the client is away; at login the client then has 3 diamonds:
            // the 1 still held plus the 2 expired rewards.
            BountyManager.get(game().level).getBounties(game().level);
            ServerPlayer back = game().login(name(client), 0);
            assertEquals(3, diamonds(back), "expired while away: reward returned on login");
            assertTrue(joined(back).contains("Your expired bounty reward has been returned"));
        } finally {
            // Runs even after a failed assertion, so later tests see a limit of 5 and a duration
            // of 14400.
            run(p[3], "/gamerule maxBounties 5");
            run(p[3], "/gamerule bountyDuration 14400");
        }
    }
}
