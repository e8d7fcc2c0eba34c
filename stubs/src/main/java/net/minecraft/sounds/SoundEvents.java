// Stand-in for Minecraft 1.20.1 (net.minecraft.sounds.SoundEvents): the constants the mod names.
// Ids: the ones the call sites make clear (tnt primed, arrow shoot, chest open/close); the rest are
// registered under a plain "minecraft:stand_in.<field>" id (the name the host prints when the client plays one).
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    private static SoundEvent register(String path) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        return BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.m_262824_(id));
    }

    public static final SoundEvent f_12512_ = register("entity.tnt.primed");
    public static final SoundEvent f_11687_ = register("entity.arrow.shoot");
    public static final SoundEvent f_11749_ = register("block.chest.open");
    public static final SoundEvent f_11747_ = register("block.chest.close");
    /**
     * From here on, every constant except f_11913_ is registered under a placeholder stand_in path
     * named after the field. In Minecraft, by contrast, each SoundEvents constant carries its own
     * real sound id.
     */
    public static final SoundEvent f_11672_ = register("stand_in.f_11672_");
    public static final SoundEvent f_11678_ = register("stand_in.f_11678_");
    public static final SoundEvent f_11699_ = register("stand_in.f_11699_");
    public static final SoundEvent f_11744_ = register("stand_in.f_11744_");
    public static final SoundEvent f_11746_ = register("stand_in.f_11746_");
    public static final SoundEvent f_11769_ = register("stand_in.f_11769_");
    public static final SoundEvent f_11838_ = register("stand_in.f_11838_");
    public static final SoundEvent f_11912_ = register("stand_in.f_11912_");
    public static final SoundEvent f_11913_ = register("entity.generic.explode");
    public static final SoundEvent f_11939_ = register("stand_in.f_11939_");
    public static final SoundEvent f_11940_ = register("stand_in.f_11940_");
    public static final SoundEvent f_11941_ = register("stand_in.f_11941_");
    public static final SoundEvent f_12089_ = register("stand_in.f_12089_");
    public static final SoundEvent f_12315_ = register("stand_in.f_12315_");
    public static final SoundEvent f_12321_ = register("stand_in.f_12321_");
    public static final SoundEvent f_12323_ = register("stand_in.f_12323_");
    public static final SoundEvent f_12344_ = register("stand_in.f_12344_");
    public static final SoundEvent f_12442_ = register("stand_in.f_12442_");
    public static final SoundEvent f_12630_ = register("stand_in.f_12630_");
}
