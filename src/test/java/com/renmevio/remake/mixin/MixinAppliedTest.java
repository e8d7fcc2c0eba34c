package com.renmevio.remake.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.client.state.PetBedClientState;
import com.renmevio.remake.state.IPlayerLeashAccess;
import com.renmevio.remake.state.PlayerBindState;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The mod's mixins are woven into the stand-in (by the stand-in's mixin agent, as Forge's loader would). */
class MixinAppliedTest extends GameTest {

    @Test
    void serverPlayerGetsLeashAccessAndCanBeEnslavedAndFreed() {
        ServerPlayer master = newPlayer("Master", true);
        ServerPlayer target = newPlayer("Slave", false);
        IPlayerLeashAccess access = assertInstanceOf(IPlayerLeashAccess.class, target);
        assertFalse(access.renmevio$isLeashed());

        run(master, "/renmevio enslave " + target.m_7755_().getString());
        assertTrue(PlayerBindState.getInstance(target).isCaptive(), joined(master));

        run(master, "/renmevio free " + target.m_7755_().getString());
        assertFalse(PlayerBindState.getInstance(target).isCaptive(), joined(master));
    }

    @Test
    void isSleepingInjectHidesPetBedSleepOnTheClient() {
        LocalPlayer local = game().minecraft.f_91074_;
        local.m_21250_(new BlockPos(0, 64, 0));
        try {
            assertTrue(local.m_5803_());
            PetBedClientState.set(local.m_20148_(), (byte) 2, 0F);
            assertFalse(local.m_5803_(), "the HEAD inject cancels with false");
        } finally {
            PetBedClientState.set(local.m_20148_(), (byte) 0, 0F);
            local.m_21251_();
        }
    }
}
