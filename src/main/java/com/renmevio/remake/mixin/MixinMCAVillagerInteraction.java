package com.renmevio.remake.mixin;

import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.ItemKey;
import com.renmevio.remake.items.ItemMasterKey;
import com.renmevio.remake.items.base.IBondageItem;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.state.I_Kidnapped;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to enable leash and key interactions with MCA villagers.
 */
@Pseudo
@Mixin(targets = "forge.net.mca.entity.VillagerEntityMCA", remap = false)
public abstract class MixinMCAVillagerInteraction {


    /**
     * Intercept mobInteract to handle leash/key/unleash.
     */
    @Inject(method = "m_6071_", at = @At("HEAD"), cancellable = true, remap = false)
    private void renmevio$handleMobInteract(
        Player player,
        InteractionHand hand,
        CallbackInfoReturnable<InteractionResult> cir
    ) {
        // A non-null result cancels MCA's handler with that result. Null lets the original method
        // run.
        InteractionResult result = renmevio$handleInteraction(player, hand);
        if (result != null) {
            cir.setReturnValue(result);
        }
    }

    /**
     * Intercept interactAt (entity-specific interaction).
     */
    @Inject(method = "m_7111_", at = @At("HEAD"), cancellable = true, remap = false)
    private void renmevio$handleInteractAt(
        Player player,
        Vec3 vec,
        InteractionHand hand,
        CallbackInfoReturnable<InteractionResult> cir
    ) {
        // interactAt uses the same handler, so both entry points apply the same rules in the same
        // order.
        InteractionResult result = renmevio$handleInteraction(player, hand);
        if (result != null) {
            cir.setReturnValue(result);
        }
    }

    /**
     * Common interaction handler for leash/unleash/key.
     * @return InteractionResult if we handled it, null to continue to original method
     */
    @Unique
    private InteractionResult renmevio$handleInteraction(Player player, InteractionHand hand) {
        // capability may be null. Steps 1 and 5 still run, step 2 is refused by renmevio$canLeash,
        // and steps 3 and 4 are skipped.
        Mob mob = (Mob) (Object) this;
        I_Kidnapped capability = MCACompat.getKidnappedState(mob);

        ItemStack heldItem = player.m_21120_(hand);
        boolean isClientSide = player.m_9236_().f_46443_;

        // 1. If leashed and holding nothing, unleash
        if (mob.m_21523_() && heldItem.m_41619_()) {
            if (!isClientSide) {
                // Uses the same f_35937_ check as the item consumption in step 2.
                mob.m_21455_(true, !player.m_150110_().f_35937_);
                RenmeVioMod.LOGGER.debug("[MCA] Detached leash from villager");
            }
            return InteractionResult.m_19078_(isClientSide);
        }

        // 2. If not leashed and holding Leash item
        if (heldItem.m_150930_(Items.f_42655_) && !mob.m_21523_()) {
            // When leashing is refused, control falls through to the key and bondage checks rather
            // than returning.
            if (renmevio$canLeash(player, capability)) {
                if (!isClientSide) {
                    mob.m_21463_(player, true);
                    if (!player.m_150110_().f_35937_) {
                        heldItem.m_41774_(1);
                    }
                    RenmeVioMod.LOGGER.debug("[MCA] Attached leash to villager");
                }
                return InteractionResult.m_19078_(isClientSide);
            }
        }

        // 3. If has Collar AND holding Key/MasterKey - delegate
        if (capability != null && capability.hasCollar()) {
            // Keys are delegated only when a collar is present. Without one, a key click continues
            // to the later steps.
            if (heldItem.m_41720_() instanceof ItemKey key) {
                return key.m_6880_(heldItem, player, mob, hand);
            }
            if (heldItem.m_41720_() instanceof ItemMasterKey masterKey) {
                return masterKey.m_6880_(heldItem, player, mob, hand);
            }
        }

        // 4. If tied up AND crouching with empty hand, let shift-bondage handle it
        if (capability != null && capability.isRenmeVio() && heldItem.m_41619_() && player.m_6144_()) {
            // PASS is non-null, so MCA's own handler is cancelled here as well, and the caller
            // sees PASS.
            return InteractionResult.PASS;
        }

        // 5. Holding a RenmeVio bondage item - let it pass through to shift-bind
        if (heldItem.m_41720_() instanceof IBondageItem) {
            // Also cancels MCA's handler. Any IBondageItem reaching this point yields PASS.
            return InteractionResult.PASS;
        }

        // Let MCA handle other interactions
        return null;
    }

    /**
     * Check if the player can leash this MCA villager.
     */
    @Unique
    private boolean renmevio$canLeash(Player player, I_Kidnapped capability) {
        // Same ownership rules as the canBeLeashed hook, minus the already-leashed test, which the
        // caller does before calling this.
        if (capability == null) {
            return false;
        }

        // Tied entities always allow leashing
        if (capability.isRenmeVio()) {
            return true;
        }

        // Collared entities check ownership
        if (capability.hasCollar()) {
            ItemStack collar = capability.getCurrentCollar();
            if (collar.m_41720_() instanceof ItemCollar collarItem) {
                return collarItem.getOwners(collar).contains(player.m_20148_());
            }
        }

        return false;
    }
}
