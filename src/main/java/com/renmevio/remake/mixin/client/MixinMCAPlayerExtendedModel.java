/*
 * Hides the target model's breasts and breastsWear parts by setting f_104207_ to false on each,
 * but only while WildfireCompat.isLoaded() reports true. Three injection points, the tail of
 * m_6973_, the tail of copyVisibility and the head of m_7695_, all call one private helper that
 * keeps no state of its own. The pre-render hook applies the flag last, so a visibility change
 * made by the earlier calls does not carry into drawing.
 */
package com.renmevio.remake.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renmevio.remake.compat.wildfire.WildfireCompat;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides MCA's "extended" breast model parts when Wildfire Gender is loaded.
 *
 * All three injections call the same helper — cheap and stateless.
 *
 * The {@code targets=} form with {@code remap=false} keeps refmap lookups off.
 */
@Pseudo
@Mixin(targets = "forge.net.mca.client.model.PlayerEntityExtendedModel", remap = false)
public class MixinMCAPlayerExtendedModel<T extends LivingEntity> {

    /**
     * Both fields are shadowed from the target class and may be null; the helper checks each one
     * before writing to it.
     */
    @Shadow(remap = false) public ModelPart breasts;
    @Shadow(remap = false) public ModelPart breastsWear;

    /**
     * At TAIL this runs after the target's own m_6973_ body, so it overrides any visibility that
     * body set.
     */
    @Inject(method = "m_6973_", at = @At("TAIL"), remap = false)
    private void renmevio$hideBreastsInSetAngles(T entity, float limbSwing, float limbSwingAmount,
                                               float ageInTicks, float netHeadYaw,
                                               float headPitch, CallbackInfo ci) {
        renmevio$hideBreastsIfWildfire();
    }

    @Inject(method = "copyVisibility", at = @At("TAIL"), remap = false)
    private void renmevio$hideBreastsAfterCopyVisibility(CallbackInfo ci) {
        renmevio$hideBreastsIfWildfire();
    }

    @Inject(method = "m_7695_", at = @At("HEAD"), remap = false)
    private void renmevio$hideBreastsBeforeRender(PoseStack matrices, VertexConsumer vertices,
                                                int light, int overlay,
                                                float red, float green, float blue,
                                                float alpha, CallbackInfo ci) {
        renmevio$hideBreastsIfWildfire();
    }

    private void renmevio$hideBreastsIfWildfire() {
        // The loaded check comes first; when it is false nothing is written, and the parts keep
        // whatever visibility the target gave them.
        if (!WildfireCompat.isLoaded()) return;
        if (breasts != null) {
            breasts.f_104207_ = false;
        }
        if (breastsWear != null) {
            breastsWear.f_104207_ = false;
        }
    }
}
