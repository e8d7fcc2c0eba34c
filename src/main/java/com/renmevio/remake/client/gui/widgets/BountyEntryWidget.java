/*
 * Draws one bounty card inside a scrollable container list: a bottom border, the reward item icon
 * with its count and durability decorations, then four translated text lines for client, target,
 * reward and remaining time, stacked 12 pixels apart. The list supplies the row bounds and hover
 * flag on each render call. The selected flag changes only through setSelected, so a click never
 * moves the highlight by itself; it just hands the entry to the onSelect callback and leaves the
 * owner to decide. The entry has no child widgets, so both child lists it returns are empty.
 */
package com.renmevio.remake.client.gui.widgets;

import com.google.common.collect.ImmutableList;
import com.renmevio.remake.bounty.Bounty;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Scrollable list entry for bounty display.
 *
 * <p>Each entry displays bounty information in a card format:</p>
 * <ul>
 *   <li>Reward item icon</li>
 *   <li>Client name and target name</li>
 *   <li>Reward description and remaining time</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public class BountyEntryWidget
    extends ContainerObjectSelectionList.Entry<BountyEntryWidget>
{

    private final Bounty bounty;
    private final Consumer<BountyEntryWidget> onSelect;
    private boolean selected = false;

    /**
     * Create a new bounty entry widget.
     *
     * @param bounty The bounty to display
     * @param onSelect Callback when entry is selected
     */
    public BountyEntryWidget(
        Bounty bounty,
        Consumer<BountyEntryWidget> onSelect
    ) {
        this.bounty = bounty;
        this.onSelect = onSelect;
    }

    /**
     * Get the associated bounty.
     */
    public Bounty getBounty() {
        return bounty;
    }

    /**
     * Set selected state (for visual feedback).
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void m_6311_(
        GuiGraphics graphics,
        int index,
        int top,
        int left,
        int width,
        int height,
        int mouseX,
        int mouseY,
        boolean hovering,
        float partialTick
    ) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        // Background color based on selection/hover state
        int bgColor;
        // Selection is checked before hover, so a selected row keeps its highlight under the
        // mouse.
        if (selected) {
            bgColor = 0xFF8B4513; // Selected
        } else if (hovering) {
            bgColor = 0xFF3D3D3D; // Hover
        } else {
            bgColor = 0xFF1A1A1A; // Default
        }

        // Draw background
        graphics.m_280509_(left, top, left + width, top + height, bgColor);

        // Draw border
        int borderColor = selected ? 0xFFCD853F : 0xFF4A4A4A;
        // Only the bottom edge gets a border line, which separates rows stacked in the list.
        graphics.m_280509_(left, top + height - 1, left + width, top + height, borderColor); // bottom

        int iconSize = 16;
        int padding = 4;
        int iconX = left + padding;
        // Centers the 16-pixel icon vertically; for example, a 56-pixel row with top 100 puts the
        // icon at 100 + (56 - 16) / 2 = 120.
        int iconY = top + (height - iconSize) / 2;

        ItemStack reward = bounty.getReward();
        // An empty reward stack draws no icon, but the text column keeps the same offset.
        if (!reward.m_41619_()) {
            graphics.m_280480_(reward, iconX, iconY);
            graphics.m_280370_(font, reward, iconX, iconY);
        }

        // Text
        int textX = left + padding + 20 + padding * 2;
        // The text column starts 32 pixels from the row's left edge (4 + 20 + 4 * 2), clear of the
        // icon; each line below moves down by lineHeight.
        int textY = top + padding;
        int lineHeight = 12;

        // Client name
        String clientText = Component.m_237110_(
            "gui.renmevio.bounties.client",
            bounty.getClientName()
        ).getString();
        graphics.m_280488_(font, clientText, textX, textY, 0xFFAAAAAA);
        textY += lineHeight;

        // Target name
        String targetText = Component.m_237110_(
            "gui.renmevio.bounties.target",
            bounty.getTargetName()
        ).getString();
        graphics.m_280488_(font, targetText, textX, textY, 0xFFFFFFFF);
        textY += lineHeight;

        // Reward description
        String rewardText = Component.m_237110_(
            "gui.renmevio.bounties.reward",
            bounty.getRewardDescription()
        ).getString();
        graphics.m_280488_(font, rewardText, textX, textY, 0xFFCD853F);
        textY += lineHeight;

        // Remaining time
        int[] time = bounty.getRemainingTime();
        // Both parts of the remaining-time array are passed to the translation as plain strings.
        String timeText = Component.m_237110_(
            "gui.renmevio.bounties.time",
            String.valueOf(time[0]),
            String.valueOf(time[1])
        ).getString();

        int timeColor;
        // Expired is checked first; otherwise orange applies only when time[0] is 0 and time[1] is
        // below 30, so {0, 29} is orange while {0, 30} and {1, 5} stay gray.
        if (bounty.isExpired()) {
            timeColor = 0xFFF44336; // Red
        } else if (time[0] == 0 && time[1] < 30) {
            timeColor = 0xFFFF9800; // Orange
        } else {
            timeColor = 0xFFAAAAAA;
        }
        graphics.m_280488_(font, timeText, textX, textY, timeColor);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Any left click is consumed, even when onSelect is null; other buttons return false so
        // the list can handle them.
        if (button == 0) {
            if (onSelect != null) {
                onSelect.accept(this);
            }
            return true;
        }
        return false;
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        // With no children, the container list has nothing inside the entry to route input or
        // narration to.
        return ImmutableList.of();
    }

    @Override
    public List<? extends NarratableEntry> m_142437_() {
        return ImmutableList.of();
    }
}
