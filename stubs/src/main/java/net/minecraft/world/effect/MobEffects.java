// Stand-in for Minecraft 1.20.1 (net.minecraft.world.effect.MobEffects): the vanilla effects the mod names,
// registered under their vanilla ids when this class initialises.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MobEffects {
    /** MOVEMENT_SLOWDOWN */
    public static final MobEffect f_19597_ = register("slowness", MobEffectCategory.HARMFUL, 0x5A6C81);
    /** JUMP */
    public static final MobEffect f_19603_ = register("jump_boost", MobEffectCategory.BENEFICIAL, 0x22FF4C);
    /** DIG_SLOWDOWN */
    public static final MobEffect f_19599_ = register("mining_fatigue", MobEffectCategory.HARMFUL, 0x4A4217);
    /** CONFUSION */
    public static final MobEffect f_19604_ = register("nausea", MobEffectCategory.HARMFUL, 0x551D4A);
    /** BLINDNESS */
    public static final MobEffect f_19610_ = register("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);
    /** WEAKNESS */
    public static final MobEffect f_19613_ = register("weakness", MobEffectCategory.HARMFUL, 0x484D48);
    /** DARKNESS */
    public static final MobEffect f_216964_ = register("darkness", MobEffectCategory.HARMFUL, 0x292721);

    private static MobEffect register(String id, MobEffectCategory category, int color) {
        // Registered without vanilla's numeric ids or attribute modifiers, so slowness and
        // weakness here alter neither speed nor attack damage.
        return BuiltInRegistries.MOB_EFFECT.register(new ResourceLocation("minecraft", id), new MobEffect(category, color));
    }
}
