/*
 * Loads one bondage item into a holder's matching empty slot, tells whether a stack is one of the
 * five loadable kinds, and adds a stored item's name to a tooltip from block-entity NBT. Loading
 * tries bind, gag, blindfold, earplugs and collar in that order and stops at the first kind that
 * matches with an empty slot.
 */
package com.renmevio.remake.util;

import com.renmevio.remake.blocks.entity.IBondageItemHolder;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.ItemBlindfold;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.items.base.ItemEarplugs;
import com.renmevio.remake.items.base.ItemGag;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class BondageItemLoaderUtility {

    private BondageItemLoaderUtility() {}

    /**
     * Returns true after filling exactly one slot; false means nothing was loaded and the stack
     * was left untouched, which also happens when the matching slot is already occupied.
     */
    public static boolean loadItemIntoHolder(
        IBondageItemHolder holder,
        ItemStack stack,
        Player player
    ) {
        if (stack.m_41720_() instanceof ItemBind && holder.getBind().m_41619_()) {
            // The holder gets its own one-item copy before the hand stack is shrunk, so later
            // changes to the hand count do not touch the stored item; creative-mode players keep
            // their count.
            holder.setBind(stack.m_255036_(1));
            if (!player.m_7500_()) stack.m_41774_(1);
            return true;
        }
        if (stack.m_41720_() instanceof ItemGag && holder.getGag().m_41619_()) {
            holder.setGag(stack.m_255036_(1));
            if (!player.m_7500_()) stack.m_41774_(1);
            return true;
        }
        if (
            stack.m_41720_() instanceof ItemBlindfold &&
            holder.getBlindfold().m_41619_()
        ) {
            holder.setBlindfold(stack.m_255036_(1));
            if (!player.m_7500_()) stack.m_41774_(1);
            return true;
        }
        if (
            stack.m_41720_() instanceof ItemEarplugs &&
            holder.getEarplugs().m_41619_()
        ) {
            holder.setEarplugs(stack.m_255036_(1));
            if (!player.m_7500_()) stack.m_41774_(1);
            return true;
        }
        if (
            stack.m_41720_() instanceof ItemCollar &&
            holder.getCollar().m_41619_()
        ) {
            holder.setCollar(stack.m_255036_(1));
            if (!player.m_7500_()) stack.m_41774_(1);
            return true;
        }
        return false;
    }

    /**
     * Matches the same five kinds as loadItemIntoHolder but ignores whether the slot is free, so
     * true does not promise that a load will succeed.
     */
    public static boolean isLoadableBondageItem(ItemStack stack) {
        return (
            stack.m_41720_() instanceof ItemBind ||
            stack.m_41720_() instanceof ItemGag ||
            stack.m_41720_() instanceof ItemBlindfold ||
            stack.m_41720_() instanceof ItemEarplugs ||
            stack.m_41720_() instanceof ItemCollar
        );
    }

    /**
     * Nothing is added when the key is absent or the stored stack reads as empty; otherwise one
     * gold "- name" line is appended.
     */
    public static void addItemToTooltip(
        List<Component> tooltip,
        CompoundTag beTag,
        String key
    ) {
        if (beTag.m_128441_(key)) {
            ItemStack item = ItemStack.m_41712_(beTag.m_128469_(key));
            if (!item.m_41619_()) {
                tooltip.add(
                    Component.m_237113_("- ")
                        .m_7220_(item.m_41786_())
                        .m_130940_(ChatFormatting.GOLD)
                );
            }
        }
    }
}
