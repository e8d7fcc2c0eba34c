// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.properties.BlockSetType): only what the mod uses.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** A door/trapdoor material set: whether players open it by hand, and its door's close and open sounds. */
public record BlockSetType(String name, boolean canOpenByHand, SoundEvent doorClose, SoundEvent doorOpen) {
    /** IRON */
    public static final BlockSetType f_271132_ = new BlockSetType("iron", false, sound("block.iron_door.close"), sound("block.iron_door.open"));
    public static final BlockSetType IRON = f_271132_;

    private static SoundEvent sound(String id) { return SoundEvent.m_262824_(new ResourceLocation(id)); }
}
