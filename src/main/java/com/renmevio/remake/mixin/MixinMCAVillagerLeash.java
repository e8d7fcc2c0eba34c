package com.renmevio.remake.mixin;

import com.renmevio.remake.compat.mca.MCACompat;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.state.I_Kidnapped;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to allow leashing of kidnapped MCA villagers.
 */
@Pseudo
@Mixin(targets = "forge.net.mca.entity.VillagerEntityMCA", remap = false)
public class MixinMCAVillagerLeash {

    /**
     * Override canBeLeashed to allow kidnapped villagers to be leashed.
     */
    @Inject(method = "canBeLeashed", at = @At("HEAD"), cancellable = true, remap = true)
    private void renmevio$overrideCanBeLeashed(Player player, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity entity = (LivingEntity) (Object) this;

        I_Kidnapped capability = MCACompat.getKidnappedState(entity);
        // Returning without a value leaves MCA's own decision in place. This also happens for a
        // collared villager whose owners do not include the player, or whose collar is not an
        // ItemCollar.
        if (capability == null) {
            // Not a kidnapped villager - let MCA handle it
            return;
        }

        // Checked before the tied state, so a tied villager that is already leashed still reports
        // false. Entities that are not a Mob skip this test.
        if (entity instanceof Mob mob && mob.m_21523_()) {
            // Already leashed - cannot be leashed again
            cir.setReturnValue(false);
            return;
        }

        if (capability.isRenmeVio()) {
            // Allow leashing tied villagers
            cir.setReturnValue(true);
            return;
        }

        // Collared villagers can be leashed by their owner
        if (capability.hasCollar()) {
            ItemStack collar = capability.getCurrentCollar();
            if (collar.m_41720_() instanceof ItemCollar collarItem) {
                if (collarItem.getOwners(collar).contains(player.m_20148_())) {
                    cir.setReturnValue(true);
                    return;
                }
            }
        }
    }
}
