/*
 * Tests server-side chat handling of gags and earplugs. Players are placed along x = 3000 at
 * chosen z values, and the gag and earplug commands are run from the client's player. The test
 * then compares what each listener received. The near player is 1 block from the talker, the
 * plugged one 2 and the far one 300, so the far player checks range and the plugged player checks
 * earplugs.
 */
package com.renmevio.remake.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmevio.remake.GameTest;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** J67 gag talk and J68 earplugs (server side). */
class ChatEventHandlerTest extends GameTest {

    static ServerPlayer at(String prefix, int z) {
        ServerPlayer p = newPlayer(prefix, false);
        p.m_6021_(3000.5, 64, z + 0.5);
        return p;
    }

    @Test
    void gaggedChatIsMuffledForNearbyListenersAndEarplugsHearNothing() {
        ServerPlayer talker = at("Gagged", 100), near = at("Near", 101), plugged = at("Plugged", 102), far = at("Far", 400);
        run(game().player, "/renmevio gag " + talker.m_7755_().getString());
        run(game().player, "/renmevio putearplugs " + plugged.m_7755_().getString());
        near.clearReceivedMessages(); plugged.clearReceivedMessages(); far.clearReceivedMessages();

        String said = "hello there my friend, please come over here and help me out"; // long: never every word through
        game().chat(talker, said);
        String heard = joined(near);
        // Near listeners get a line tagged with the talker's name but never the full sentence.
        assertTrue(heard.startsWith("<" + talker.m_7755_().getString() + "> "));
        assertFalse(heard.contains(said));
        assertEquals("", joined(plugged));
        assertEquals("", joined(far));
    }

    @Test
    void gaggedPlayerCannotWhisper() {
        ServerPlayer p = at("Whisper", 110);
        run(game().player, "/renmevio gag " + p.m_7755_().getString());
        // Formatting codes (§ and the character after it) are stripped from the command's reply
        // before comparing it with the refusal text.
        assertEquals("Mmmph! You can't use that command while gagged!", String.join("", run(p, "/msg Dev hi")).replaceAll("§.", ""));
    }
}
