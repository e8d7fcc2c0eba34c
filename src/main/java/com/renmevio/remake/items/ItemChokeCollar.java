package com.renmevio.remake.items;

import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.items.bondage3d.IHas3DModelConfig;
import com.renmevio.remake.items.bondage3d.Model3DConfig;

import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Choke Collar - A special collar for pet play.
 *
 * FEATURES:
 * - Choking state stored in NBT
 * - Pet play mode shown in tooltip
 * - No shocker support
 * - Rendered with a 3D model
 */
public class ItemChokeCollar extends ItemCollar implements IHas3DModelConfig {

    /**
     * The only key this class writes, through setChoking; isChoking reads the same key.
     */
    private static final String NBT_CHOKING = "choking";

    /**
     * One config shared by every choke collar stack. get3DModelLocation is derived from its
     * objPath, so the model location and the config always name the same model.
     */
    private static final Model3DConfig CONFIG = new Model3DConfig(
        "renmevio:models/obj/choke_collar_leather/model.obj",
        "renmevio:models/obj/choke_collar_leather/texture.png",
        0.0f, 1.47f, 0.0f,     // origin
        1.0f,                   // baseScale
        0.0f, 0.0f, 180.0f,    // rotation
        Set.of()
    );

    public ItemChokeCollar() {
        super(new Item.Properties());
    }

    // ===== CHOKING STATE =====

    /**
     * Check if this collar is currently choking its wearer
     */
    public boolean isChoking(ItemStack stack) {
        // A stack with no tag reads as not choking, so a fresh collar needs no NBT written.
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(NBT_CHOKING);
    }

    /**
     * Set the choking state of this collar
     */
    public void setChoking(ItemStack stack, boolean choking) {
        stack.m_41784_().m_128379_(NBT_CHOKING, choking);
    }

    /**
     * Check if pet play mode is active
     */
    public boolean isPetPlayMode(ItemStack stack) {
        // The petPlayMode flag is only read here; nothing in this class sets it.
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_("petPlayMode");
    }

    // ===== TOOLTIP =====

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The base collar lines come first, and the choke-specific lines are appended after them.
        super.m_7373_(stack, level, tooltip, flag);

        if (isChoking(stack)) {
            tooltip.add(Component.m_237113_("CHOKING ACTIVE!")
                    .m_130940_(ChatFormatting.DARK_RED)
                    .m_130940_(ChatFormatting.BOLD));
        }

        if (isPetPlayMode(stack)) {
            tooltip.add(Component.m_237113_("Pet Play Mode")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }

        tooltip.add(Component.m_237113_("A special collar used for pet play punishment")
                .m_130940_(ChatFormatting.DARK_GRAY)
                .m_130940_(ChatFormatting.ITALIC));
    }

    // ===== SHOCK =====

    @Override
    public boolean canShock() {
        // Fixed false, whatever the stack's state, so shock logic never applies to this collar.
        return false;
    }

    // ===== IHas3DModelConfig overrides =====

    @Override
    public boolean uses3DModel() {
        return true;
    }

    @Override
    public ResourceLocation get3DModelLocation() {
        return ResourceLocation.m_135820_(CONFIG.objPath());
    }

    @Override
    public Model3DConfig getModelConfig() {
        return CONFIG;
    }
}
