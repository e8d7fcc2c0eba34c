/*
 * Exercises the /renmevio social commands on fresh players placed near x 1060: blocking and
 * private messages, the global NoRP announcement and its cooldown, and the per-player talk area
 * that limits /me and ordinary chat. Each test places players with at, builds command text with
 * name, and compares the exact replies from run, colour codes included. Clearing a player's
 * received messages before the action under test keeps earlier output out of messages and joined.
 */
package com.renmevio.remake.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmevio.remake.GameTest;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** J25-J27: blocking, RP chat tools, talk area (open to any player). */
class SocialCommandTest extends GameTest {

    /**
     * Moves the player to the given x and z at height 64 and returns the same player, so creation
     * and placement fit in one expression.
     */
    private static ServerPlayer at(ServerPlayer p, double x, double z) {
        p.teleportTo(p.serverLevel(), x, 64, z, 0, 0);
        return p;
    }

    private static String name(ServerPlayer p) {
        return p.m_7755_().getString();
    }

    @Test
    void blockedPlayersCannotPrivateMessageYou() {
        ServerPlayer alice = at(newPlayer("Alice", false), 1060.5, 0);
        ServerPlayer bob = at(newPlayer("Bob", false), 1060.5, 2);

        // Blocking yourself is refused with a plain reply before anything else is checked.
        assertEquals(List.of("You cannot block yourself"), run(alice, "/renmevio blockplayer " + name(alice)));
        assertEquals(List.of("§aBlocked " + name(bob)), run(alice, "/renmevio blockplayer " + name(bob)));
        assertEquals(List.of("§c" + name(alice) + " has blocked you"), run(bob, "/renmevio checkblocked " + name(alice)));
        assertEquals(List.of("§a" + name(bob) + " has not blocked you"), run(alice, "/renmevio checkblocked " + name(bob)));
        // Clears alice's messages so the empty check below sees only what bob's refused pm would
        // have delivered.
        alice.clearReceivedMessages();
        assertEquals(List.of("This player has blocked you"), run(bob, "/renmevio pm " + name(alice) + " hi there"));
        assertTrue(messages(alice).isEmpty());
        run(alice, "/renmevio pm " + name(bob) + " sorry");   // blocking is one way
        assertTrue(joined(bob).contains("[PM from " + name(alice) + "] sorry"));

        assertEquals(List.of("§aUnblocked " + name(bob)), run(alice, "/renmevio unblockplayer " + name(bob)));
        alice.clearReceivedMessages();
        // Once unblocked, the same pm gets through, and the sender's reply is the "PM to" echo.
        assertEquals(List.of("[PM to " + name(alice) + "] hi there"), run(bob, "/renmevio pm " + name(alice) + " hi there"));
        assertEquals(List.of("[PM from " + name(bob) + "] hi there"), messages(alice));
        // A second unblock gets the not-blocked reply rather than a success message.
        assertEquals(List.of(name(bob) + " is not blocked"), run(alice, "/renmevio unblockplayer " + name(bob)));
    }

    @Test
    void norpIsGlobalWithACooldown() {
        ServerPlayer caller = at(newPlayer("Caller", false), 1060.5, 10);
        // Far is 890 blocks from the caller, well beyond the talk-area limit of 100, so hearing
        // the announcement shows norp is not limited by distance.
        ServerPlayer far = at(newPlayer("Far", false), 1060.5, 900);
        far.clearReceivedMessages();
        run(caller, "/renmevio norp");
        assertEquals(List.of("[NoRP] " + name(caller) + " has announced non-consent to current RP"), messages(far));
        // The seconds are matched as 40 to 49 rather than an exact value, because the remaining
        // wait is computed when the second call runs.
        assertTrue(run(caller, "/renmevio norp").get(0).matches("Please wait 4[0-9] seconds before using /norp again"));
    }

    @Test
    void talkAreaLimitsMeActionsToNearbyPlayers() {
        ServerPlayer actor = at(newPlayer("Actor", false), 1060.5, 20);
        ServerPlayer near = at(newPlayer("Near", false), 1060.5, 25);
        ServerPlayer far = at(newPlayer("Far", false), 1060.5, 60);

        // Near is 5 blocks and Far 40 blocks from the actor, so a 10-block area includes only
        // Near.
        assertEquals(List.of("§aTalk area set to 10 blocks"), run(actor, "/renmevio talkarea 10"));
        assertEquals(List.of("Talk area: §e10 blocks"), run(actor, "/renmevio talkinfo"));
        near.clearReceivedMessages();
        far.clearReceivedMessages();
        run(actor, "/renmevio me waves");
        game().chat(actor, "hello");   // ordinary chat keeps to the talk area too
        assertEquals(List.of("* " + name(actor) + " waves", "<" + name(actor) + "> hello"), messages(near));
        assertTrue(messages(far).isEmpty());

        // With no number argument, talkarea switches the limit off and chat becomes global again.
        assertEquals(List.of("§aTalk area disabled (global chat)"), run(actor, "/renmevio talkarea"));
        run(actor, "/renmevio me bows");
        assertEquals(List.of("* " + name(actor) + " bows"), messages(far));
        assertFalse(run(actor, "/renmevio talkarea 101").isEmpty());   // out of 1-100: parser error
        // The rejected 101 leaves the earlier disabled setting unchanged.
        assertEquals(List.of("Talk area: §edisabled §7(global chat)"), run(actor, "/renmevio talkinfo"));
    }
}
