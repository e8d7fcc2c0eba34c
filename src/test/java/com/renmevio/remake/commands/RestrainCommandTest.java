/*
 * Checks the op restraint subcommands of /renmevio against the target's PlayerBindState. It covers
 * tying, putting each accessory on and taking it off, fullyrestrain with untie, enslave with free,
 * adjust offsets, and the refusals for non-ops and malformed commands. at places players on x
 * 1000.5 with a z per test. Each test fetches the state object once and reads it after each
 * command, so the assertions see every change made to that object.
 */
package com.renmevio.remake.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.items.base.AdjustmentHelper;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.state.IPlayerLeashAccess;
import com.renmevio.remake.state.PlayerBindState;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** J7-J10: op restraint commands, and their refusals (non-op, malformed). */
class RestrainCommandTest extends GameTest {

    private static ServerPlayer at(ServerPlayer p, double z) {
        // Puts every player on x 1000.5, y 64 with only z differing, so tests that use distinct z
        // values stay apart.
        p.teleportTo(p.serverLevel(), 1000.5, 64, z, 0, 0);
        return p;
    }

    @Test
    void opTiesAPlayer() {
        ServerPlayer op = at(newPlayer("Op", true), 0);
        ServerPlayer target = at(newPlayer("Target", false), 2);
        String name = target.m_7755_().getString();

        assertTrue(String.join("\n", run(op, "/renmevio tie " + name)).contains("tied up"));
        assertTrue(PlayerBindState.getInstance(target).isRenmeVio());
        // The target is told who tied him.
        assertTrue(joined(target).contains("tied you up"));
        // A second tie is refused with a reply naming the target.
        assertTrue(run(op, "/renmevio tie " + name).contains(name + " is already tied up"));
    }

    @Test
    void eachAccessoryGoesOnAndComesOffAndCollarOwnerIsTheExecutor() {
        ServerPlayer op = at(newPlayer("Op", true), 4);
        ServerPlayer target = at(newPlayer("Target", false), 6);
        String name = target.m_7755_().getString();
        PlayerBindState s = PlayerBindState.getInstance(target);

        // Each verb puts on one accessory; the matching removal commands below have names of their
        // own, such as ungag and unblind.
        for (String verb : new String[] {"gag", "blindfold", "collar", "putearplugs", "putclothes"}) {
            run(op, "/renmevio " + verb + " " + name);
        }
        assertTrue(s.isGagged() && s.isBlindfolded() && s.hasCollar() && s.hasEarplugs() && s.hasClothes());
        ItemStack collar = s.getCurrentCollar();
        // The op who ran collar is recorded as the collar's owner.
        assertTrue(((ItemCollar) collar.m_41720_()).isOwner(collar, op));

        run(op, "/renmevio ungag " + name);
        run(op, "/renmevio unblind " + name);
        run(op, "/renmevio takecollar " + name);
        run(op, "/renmevio takeearplugs " + name);
        run(op, "/renmevio takeclothes " + name);
        assertFalse(s.isGagged() || s.isBlindfolded() || s.hasCollar() || s.hasEarplugs() || s.hasClothes());
        // Removing a gag that is not on is refused.
        assertEquals(List.of(name + " is not gagged"), run(op, "/renmevio ungag " + name));
    }

    @Test
    void fullyRestrainThenUntieRemovesEverything() {
        ServerPlayer op = at(newPlayer("Op", true), 8);
        ServerPlayer target = at(newPlayer("Target", false), 10);
        String name = target.m_7755_().getString();
        PlayerBindState s = PlayerBindState.getInstance(target);

        // The five items are tie, gag, blindfold, collar and earplugs, the five checked next.
        assertTrue(String.join("\n", run(op, "/renmevio fullyrestrain " + name)).contains("5 items applied"));
        assertTrue(s.isRenmeVio() && s.isGagged() && s.isBlindfolded() && s.hasCollar() && s.hasEarplugs());

        run(op, "/renmevio untie " + name);
        assertFalse(s.isRenmeVio() || s.isGagged() || s.isBlindfolded() || s.hasCollar() || s.hasEarplugs());
        // A second untie finds nothing to remove.
        assertEquals(List.of(name + " is not restrained"), run(op, "/renmevio untie " + name));
        run(op, "/renmevio putearplugs " + name);
        run(op, "/renmevio untie " + name);
        // untie also removes earplugs when they are the only restraint.
        assertFalse(s.hasEarplugs(), "earplugs alone come off too");
    }

    @Test
    void enslaveFullyRestrainsAndTellsTheTarget() {
        ServerPlayer op = at(newPlayer("Op", true), 12);
        ServerPlayer target = at(newPlayer("Target", false), 14);
        String name = target.m_7755_().getString();
        PlayerBindState s = PlayerBindState.getInstance(target);

        // free before enslave is refused because the target is not captured yet.
        assertEquals(List.of(name + " is not captured"), run(op, "/renmevio free " + name));
        assertTrue(String.join("\n", run(op, "/renmevio enslave " + name)).contains("has been enslaved"));
        assertTrue(s.isRenmeVio() && s.isGagged() && s.isBlindfolded() && s.hasCollar() && s.hasEarplugs());
        assertTrue(joined(target).contains("enslaved by " + op.m_7755_().getString()));
        // The target's captor is the op's own captor manager instance, and the op also holds the
        // target's leash.
        assertSame(PlayerBindState.getInstance(op).getCaptorManager(), s.getCaptor());
        assertSame(op, ((IPlayerLeashAccess) target).renmevio$getLeashHolder());

        run(op, "/renmevio free " + name);
        // The op's chat is the failure message.
        assertFalse(s.isCaptive(), joined(op));
    }

    @Test
    void adjustSetsTheOffsetOnWornItemsOnly() {
        ServerPlayer op = at(newPlayer("Op", true), 16);
        ServerPlayer target = at(newPlayer("Target", false), 18);
        String name = target.m_7755_().getString();
        PlayerBindState s = PlayerBindState.getInstance(target);
        run(op, "/renmevio gag " + name);

        // all sets only items actually worn: the gag gets 2.5, and the empty blindfold slot stays
        // empty.
        run(op, "/renmevio adjust " + name + " all 2.5");
        assertEquals(2.5f, AdjustmentHelper.getAdjustment(s.getCurrentGag()));
        assertTrue(s.getCurrentBlindfold().m_41619_());

        assertEquals(List.of("Invalid type. Use: gag, blindfold, or all"), run(op, "/renmevio adjust " + name + " hat 1"));
        run(op, "/renmevio adjust " + name + " gag 5");   // above the argument's 4.0 bound: refused by the parser
        // Still 2.5, so the refused command changed nothing.
        assertEquals(2.5f, AdjustmentHelper.getAdjustment(s.getCurrentGag()));
    }

    @Test
    void nonOpIsRefusedOpCommandsAndMalformedCommandsGetAnError() {
        ServerPlayer player = at(newPlayer("Plain", false), 20);
        ServerPlayer other = at(newPlayer("Other", false), 22);
        String name = other.m_7755_().getString();

        // Run by a non-op, each of these must fail at parsing with an "Incorrect argument" or
        // "Unknown" reply.
        for (String cmd : new String[] {"tie", "gag", "enslave", "free", "debt", "returnstuff", "kidnapset", "npc kill",
                "collar info", "debug validate"}) {
            List<String> out = run(player, "/renmevio " + cmd + " " + name);
            assertFalse(out.isEmpty(), cmd);
            assertTrue(out.get(0).startsWith("Incorrect argument") || out.get(0).startsWith("Unknown"), cmd + ": " + out);
        }
        // None of the refused commands changed the other player.
        assertFalse(PlayerBindState.getInstance(other).isRenmeVio());
        // Exactly two lines: the error, then the command echoed up to the point where parsing
        // failed.
        assertEquals(List.of("Incorrect argument for command", "renmevio tie " + name + "<--[HERE]"), run(player, "/renmevio tie " + name));

        ServerPlayer op = at(newPlayer("Op", true), 24);
        // Without a player argument the command is incomplete.
        assertTrue(run(op, "/renmevio tie").get(0).startsWith("Unknown or incomplete command"));
        assertTrue(run(op, "/renmevio tie NoSuchPlayer").get(0).contains("No player was found"));
        // The amount argument has a lower bound of 0, so -3 fails at parse time.
        assertTrue(run(op, "/renmevio debt " + name + " add -3").get(0).contains("Integer must not be less than 0"));
        // An unknown subcommand is reported as an incorrect argument.
        assertTrue(run(op, "/renmevio frobnicate").get(0).startsWith("Incorrect argument"));
    }
}
