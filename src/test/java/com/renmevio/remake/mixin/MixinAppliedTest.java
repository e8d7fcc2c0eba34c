/*
 * Checks two client mixins directly on the local player. Setting the pet-bed client state must
 * make the sleeping check return false. Wearing a DOGBINDER bind must put the camera 0.6 below the
 * position read from the local player. Each test undoes its change in a finally block, so a failed
 * check still leaves the local player as it was for later tests.
 */
package com.renmevio.remake.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmevio.remake.GameTest;
import com.renmevio.remake.client.state.PetBedClientState;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

/** J146: the client sleeping mixin hides pet-bed sleep; the camera mixin lowers a dog-pose player's view (the other mixins are covered by the jobs they serve). */
class MixinAppliedTest extends GameTest {

    @Test
    void isSleepingInjectHidesPetBedSleepOnTheClient() {
        LocalPlayer local = game().minecraft.f_91074_;
        local.m_21250_(new BlockPos(0, 64, 0));
        try {
            // The call just above makes the check true first, so the later false can only come
            // from the pet-bed state.
            assertTrue(local.m_5803_());
            // The state is set for this player's UUID and reset with 0 in the finally block.
            PetBedClientState.set(local.m_20148_(), (byte) 2, 0F);
            assertFalse(local.m_5803_(), "the HEAD inject cancels with false");
        } finally {
            PetBedClientState.set(local.m_20148_(), (byte) 0, 0F);
            local.m_21251_();
        }
    }

    @Test
    void cameraSetupLowersTheViewOfADogPosePlayer() {
        net.minecraft.server.level.ServerPlayer dev = game().player;
        com.renmevio.remake.state.PlayerBindState state = com.renmevio.remake.state.PlayerBindState.getInstance(dev);
        try {
            state.putBindOn(new net.minecraft.world.item.ItemStack(com.renmevio.remake.items.ModItems.getBind(com.renmevio.remake.items.base.BindVariant.DOGBINDER)));
            // The bind is put on the server side, so the inventory is synced and one tick is run
            // before the client camera can show it.
            com.renmevio.remake.network.sync.SyncManager.syncInventory(dev);
            game().tick(1);
            LocalPlayer local = game().minecraft.f_91074_;
            // The camera's y must lie 0.6 below the local player's y from m_146892_, within 1e-6.
            org.junit.jupiter.api.Assertions.assertEquals(local.m_146892_().f_82480_ - 0.6, game().minecraft.getMainCamera().m_90583_().f_82480_, 1e-6);
        } finally {
            // untie(false) and a second sync bring the client's copy of Dev back to unbound for
            // later tests.
            state.untie(false);
            com.renmevio.remake.network.sync.SyncManager.syncInventory(dev);
        }
    }
}
