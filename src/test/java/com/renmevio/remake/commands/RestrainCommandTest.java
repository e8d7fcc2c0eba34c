package com.renmevio.remake.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.state.PlayerBindState;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class RestrainCommandTest extends GameTest {

    @Test
    void opTiesAndUntiesAPlayer() {
        ServerPlayer op = newPlayer("Op", true);
        ServerPlayer target = newPlayer("Target", false);
        String name = target.m_7755_().getString();

        assertTrue(String.join("\n", run(op, "/renmevio tie " + name)).contains("tied up"));
        assertTrue(PlayerBindState.getInstance(target).isRenmeVio());

        run(op, "/renmevio untie " + name);
        assertFalse(PlayerBindState.getInstance(target).isRenmeVio());
    }
}
