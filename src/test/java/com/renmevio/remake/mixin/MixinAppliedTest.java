package com.renmevio.remake.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.client.state.PetBedClientState;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** J146: the client sleeping mixin hides pet-bed sleep (the other mixins are covered by the jobs they serve). */
class MixinAppliedTest extends GameTest {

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
