/*
 * Lets the holder act on a collared kidnapped target when right-clicking it. KidnappedHelper
 * resolves the target's state; a target with no state passes, and one without a collar fails with
 * an error. On the server side, a sneaking use unlocks every locked restraint slot through
 * unlockAllRestraints and reports the count. On the client side, a non-sneaking use opens the
 * management screen for the target's UUID. Once the collar check passes, every branch returns
 * SUCCESS.
 */
package com.renmevio.remake.items;

import com.renmevio.remake.client.gui.screens.SlaveItemManagementScreen;
import com.renmevio.remake.core.SystemMessageManager;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;
import com.renmevio.remake.util.RenmeVioSounds;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

public class ItemMasterKey extends Item {

    public ItemMasterKey() {
        super(
            new Item.Properties()
                .m_41487_(8) // Max 8 items in stack
        );
    }

    @Override
    public InteractionResult m_6880_(
        ItemStack stack,
        Player player,
        LivingEntity target,
        InteractionHand hand
    ) {
        // Check if target is a kidnapped player or NPC using unified API
        var targetState = KidnappedHelper.getKidnappedState(target);

        // A null state means KidnappedHelper found no kidnapped state for this entity, so the key
        // does nothing and the interaction passes.
        if (targetState == null) {
            return InteractionResult.PASS;
        }

        // Check if target has a collar (required for Master Key usage)
        if (!targetState.hasCollar()) {
            // The collar check runs on both sides, but the error is sent only when f_46443_ is
            // false, so the player sees it once.
            if (!player.m_9236_().f_46443_) {
                SystemMessageManager.sendToPlayer(
                    player,
                    SystemMessageManager.MessageCategory.ERROR,
                    "Target is not wearing a collar!"
                );
            }
            return InteractionResult.FAIL;
        }

        if (!player.m_9236_().f_46443_) {
            // Sneaking selects the quick unlock; without sneaking the server does nothing and
            // leaves the work to the client screen.
            if (player.m_6144_()) {
                // Sneak + right-click: quick unlock all restraints
                int unlocked = unlockAllRestraints(targetState, target);

                // With zero unlocked, no sound plays and the player is told that nothing was
                // locked.
                if (unlocked > 0) {
                    RenmeVioSounds.playUnlockSound(target);

                    SystemMessageManager.sendToPlayer(
                        player,
                        SystemMessageManager.MessageCategory.INFO,
                        "Unlocked " +
                            unlocked +
                            " restraint(s) on " +
                            target.m_7755_().getString()
                    );

                    RenmeVioMod.LOGGER.info(
                        "[ItemMasterKey] {} quick-unlocked {} restraints on {}",
                        player.m_7755_().getString(),
                        unlocked,
                        target.m_7755_().getString()
                    );
                } else {
                    SystemMessageManager.sendToPlayer(
                        player,
                        SystemMessageManager.MessageCategory.INFO,
                        "No locked restraints found"
                    );
                }

                return InteractionResult.SUCCESS;
            } else {
                // A server-side non-sneaking use still reports SUCCESS while the client opens the
                // screen.
                return InteractionResult.SUCCESS;
            }
        }

        // Client, normal right-click: open Slave Management Screen
        if (!player.m_6144_()) {
            // A client-side sneaking use skips this screen but still returns SUCCESS.
            openSlaveManagementScreen(target.m_20148_(), stack);
        }

        return InteractionResult.SUCCESS;
    }

    /**
     * Open the Slave Management Screen on the client.
     * Separated to avoid loading GUI classes on the server.
     */
    @OnlyIn(
        Dist.CLIENT
    )
    private void openSlaveManagementScreen(
        UUID targetUUID,
        ItemStack keyStack
    ) {
        // The screen gets the key stack and hasKey set to true.
        Minecraft.m_91087_().m_91152_(
            new SlaveItemManagementScreen(
                targetUUID,
                keyStack,
                true // hasKey: true for master key
            )
        );
    }

    /**
     * Unlock all locked restraints on a kidnapped state/entity.
     *
     * @param targetState The kidnapped state interface
     * @param target The target entity
     * @return Number of restraints unlocked
     */
    private int unlockAllRestraints(I_Kidnapped targetState, LivingEntity target) {
        // Checks six slots in a fixed order: bind, gag, blindfold, earplugs, collar, mittens. Each
        // locked item adds one to the count. For example, a locked gag and a locked collar, where
        // only the gag's item drops its lock, return 2 and drop one padlock.
        int unlocked = 0;

        // Check bind
        ItemStack bind = targetState.getCurrentBind();
        // Empty slots, items that are not ILockable, and items that are not locked are skipped
        // without counting.
        if (!bind.m_41619_() && bind.m_41720_() instanceof ILockable lockableBind && lockableBind.isLocked(bind)) {
            // Clearing the key UUID to null is how the item becomes unlocked here.
            lockableBind.setLockedByKeyUUID(bind, null);
            unlocked++;
            // The padlock drop is decided per item, so one call can drop several padlocks.
            if (lockableBind.dropLockOnUnlock()) {
                dropPadlock(targetState);
            }
        }

        // Check gag
        ItemStack gag = targetState.getCurrentGag();
        if (!gag.m_41619_() && gag.m_41720_() instanceof ILockable lockableGag && lockableGag.isLocked(gag)) {
            lockableGag.setLockedByKeyUUID(gag, null);
            unlocked++;
            if (lockableGag.dropLockOnUnlock()) {
                dropPadlock(targetState);
            }
        }

        // Check blindfold
        ItemStack blindfold = targetState.getCurrentBlindfold();
        if (!blindfold.m_41619_() && blindfold.m_41720_() instanceof ILockable lockableBlindfold && lockableBlindfold.isLocked(blindfold)) {
            lockableBlindfold.setLockedByKeyUUID(blindfold, null);
            unlocked++;
            if (lockableBlindfold.dropLockOnUnlock()) {
                dropPadlock(targetState);
            }
        }

        // Check earplugs
        ItemStack earplugs = targetState.getCurrentEarplugs();
        if (!earplugs.m_41619_() && earplugs.m_41720_() instanceof ILockable lockableEarplugs && lockableEarplugs.isLocked(earplugs)) {
            lockableEarplugs.setLockedByKeyUUID(earplugs, null);
            unlocked++;
            if (lockableEarplugs.dropLockOnUnlock()) {
                dropPadlock(targetState);
            }
        }

        // Check collar
        ItemStack collar = targetState.getCurrentCollar();
        // The collar is unlocked like the others, even though wearing it is what allowed the key
        // to be used.
        if (!collar.m_41619_() && collar.m_41720_() instanceof ILockable lockableCollar && lockableCollar.isLocked(collar)) {
            lockableCollar.setLockedByKeyUUID(collar, null);
            unlocked++;
            if (lockableCollar.dropLockOnUnlock()) {
                dropPadlock(targetState);
            }
        }

        // Check mittens
        ItemStack mittens = targetState.getCurrentMittens();
        if (!mittens.m_41619_() && mittens.m_41720_() instanceof ILockable lockableMittens && lockableMittens.isLocked(mittens)) {
            lockableMittens.setLockedByKeyUUID(mittens, null);
            unlocked++;
            if (lockableMittens.dropLockOnUnlock()) {
                dropPadlock(targetState);
            }
        }

        return unlocked;
    }

    /**
     * Drop a padlock item via the kidnapped state.
     */
    private void dropPadlock(I_Kidnapped targetState) {
        // Each call creates one new padlock stack, separate from the restraint's own stack.
        ItemStack padlock = new ItemStack(ModItems.PADLOCK.get());
        // The kidnapped state decides where and how the padlock is dropped.
        targetState.kidnappedDropItem(padlock);
    }
}
