/*
 * Connects the shared gag/blindfold adjustment screen to the local client player. Both stacks are
 * read from that player's bind state, and each change the base screen applies goes to the server
 * as a packet. Empty stacks are returned when the player or state is absent, so the base class can
 * rely on emptiness checks instead of null. canOpen lets callers check first that at least one of
 * the two items is worn.
 */
package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.item.PacketAdjustItem;
import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Adjustment Screen - Main player GUI for adjusting gag/blindfold position.
 *
 * <p>Extends BaseAdjustmentScreen for the shared adjustment logic and
 * sends changes to the server with PacketAdjustItem.</p>
 */
@OnlyIn(Dist.CLIENT)
public class AdjustmentScreen extends BaseAdjustmentScreen {

    public AdjustmentScreen() {
        super(Component.m_237115_("gui.renmevio.adjust_position"));
    }

    // =========================================================================
    // ABSTRACT IMPLEMENTATIONS
    // =========================================================================

    @Override
    protected LivingEntity getTargetEntity() {
        // This can be null; setupPreview then adds no preview widget.
        return this.f_96541_.f_91074_;
    }

    @Override
    protected ItemStack getGag() {
        var player = this.f_96541_.f_91074_;
        if (player == null) return ItemStack.f_41583_;
        var state = PlayerBindState.getInstance(player);
        // Returning an empty stack instead of null keeps the base screen's emptiness checks from
        // failing.
        return state != null ? state.getCurrentGag() : ItemStack.f_41583_;
    }

    @Override
    protected ItemStack getBlindfold() {
        var player = this.f_96541_.f_91074_;
        if (player == null) return ItemStack.f_41583_;
        var state = PlayerBindState.getInstance(player);
        return state != null ? state.getCurrentBlindfold() : ItemStack.f_41583_;
    }

    @Override
    protected void sendAdjustment(Mode mode, float value, float scale) {
        // The base applyAdjustment passes only GAG or BLINDFOLD here, calling once per worn item
        // in BOTH mode. BOTH therefore maps to null and sends nothing.
        BondageItemType itemType = switch (mode) {
            case GAG -> BondageItemType.GAG;
            case BLINDFOLD -> BondageItemType.BLINDFOLD;
            case BOTH -> null;
        };
        if (itemType != null) {
            ModNetwork.sendToServer(new PacketAdjustItem(itemType, value, scale));
        }
    }

    // =========================================================================
    // STATIC HELPER
    // =========================================================================

    public static boolean canOpen() {
        var mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return false;
        var state = PlayerBindState.getInstance(mc.f_91074_);
        if (state == null) return false;

        // The result is true when either item is worn, so at least one mode tab will be enabled.
        return !state.getCurrentGag().m_41619_() ||
               !state.getCurrentBlindfold().m_41619_();
    }
}
