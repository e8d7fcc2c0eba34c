/*
 * Lets a player pick how to free themselves from each locked bondage item they wear: struggle,
 * pick the lock or cut it with a knife. m_7856_ reads the player's tools and mittens, scans seven
 * slots into lockedItems, and closes the screen when nothing is locked. Otherwise it builds three
 * buttons per item row and a cancel button. Each handler sends a packet to the server and closes
 * the screen. Rendering repeats the init layout (content 30 px below topPos, 50 px per row), so
 * the text rows line up with the button rows only while both use the same offsets.
 */
package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.capability.BondageInventoryHelper;
import com.renmevio.remake.client.gui.util.GuiLayoutConstants;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.items.GenericKnife;
import com.renmevio.remake.items.ItemLockpick;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.action.PacketSetKnifeCutTarget;
import com.renmevio.remake.network.minigame.PacketLockpickMiniGameStart;
import com.renmevio.remake.network.minigame.PacketStruggleAccessoryMiniGameStart;
import com.renmevio.remake.state.PlayerBindState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * GUI to choose how to free yourself from locked equipment.
 *
 * Shows the list of locked items and 3 methods to free each of them:
 * - Struggle (always available, no tool required)
 * - Lockpick (if player has lockpick, mittens not worn, lock not jammed)
 * - Knife cut (if player has knife and mittens not worn)
 */
@OnlyIn(Dist.CLIENT)
public class StruggleChoiceScreen extends BaseScreen {

    // =========================================================================
    // DATA STRUCTURES
    // =========================================================================

    private static class LockedItemInfo {
        /**
         * Slot the item was found in; handlers pass it, or its ordinal, to the server to name the
         * target.
         */
        BondageItemType slotType;
        /**
         * Stack captured during the scan; renderItemRow reads its hover name from this reference.
         */
        ItemStack stack;
        /**
         * Jam state and resistance are read once during the scan and only refreshed when m_7856_
         * runs again.
         */
        boolean isJammed;
        int lockResistance;
    }

    // =========================================================================
    // INSTANCE VARIABLES
    // =========================================================================

    private final List<LockedItemInfo> lockedItems = new ArrayList<>();
    /**
     * Supplies the player and the mittens flag, and receives the local knife cut target from
     * onCut.
     */
    private final PlayerBindState state;

    // Player tool status
    private boolean hasLockpick;
    /**
     * These flags are set in m_7856_ before any button is built, and renderToolStatus reads them
     * on every frame.
     */
    private boolean hasKnife;
    private boolean hasMittens;

    // Layout constants
    private static final int ITEM_ROW_HEIGHT = 50;
    /**
     * Three 70 px buttons with two 6 px gaps need 222 px, which fits inside the 320 px minimum
     * width passed to the width helper.
     */
    private static final int BUTTON_WIDTH = 70;
    private static final int BUTTON_HEIGHT = 18;
    private static final int BUTTON_SPACING = 6;

    // =========================================================================
    // CONSTRUCTOR
    // =========================================================================

    /**
     * Create the StruggleChoiceScreen.
     *
     * @param state The player's bind state
     */
    public StruggleChoiceScreen(PlayerBindState state) {
        // The title is a translation key resolved on the client.
        super(Component.m_237115_("gui.renmevio.struggle_choice"));
        this.state = state;
    }

    // =========================================================================
    // SIZE OVERRIDES
    // =========================================================================

    @Override
    protected int getPreferredWidth() {
        // Asks for half the screen width, with 320 and 400 as the bounds passed to the layout
        // helper.
        return GuiLayoutConstants.getResponsiveWidth(
                this.f_96543_,
                0.50f,
                320,
                400);
    }

    @Override
    protected int getPreferredHeight() {
        // An empty list still counts as one row. For example, 3 items give 150 + 120 = 270 px,
        // while 6 items give 420, which Math.min caps at 400.
        int itemsHeight = Math.max(1, lockedItems.size()) * ITEM_ROW_HEIGHT;
        int baseHeight = 120;
        return GuiLayoutConstants.getResponsiveHeight(
                this.f_96544_,
                0.80f,
                180,
                Math.min(400, baseHeight + itemsHeight));
    }

    // =========================================================================
    // WIDGET INITIALIZATION
    // =========================================================================

    @Override
    protected void m_7856_() {
        // Get player
        Player player = state.getPlayer();
        // With no player, the screen closes before the base init, so no widgets are created.
        if (player == null) {
            this.m_7379_();
            return;
        }

        // Check tool availability
        hasLockpick = !ItemLockpick.findLockpickInInventory(player).m_41619_();
        // An empty stack from the finder means the tool is absent, so a non-empty result sets the
        // flag.
        hasKnife = !GenericKnife.findKnifeInInventory(player).m_41619_();
        hasMittens = state.hasMittens();

        // Scan for locked items
        lockedItems.clear();
        // The call order fixes the row order on screen. Only slots holding a locked ILockable item
        // add a row.
        checkAndAddLockedItem(player, BondageItemType.BIND);
        checkAndAddLockedItem(player, BondageItemType.GAG);
        checkAndAddLockedItem(player, BondageItemType.BLINDFOLD);
        checkAndAddLockedItem(player, BondageItemType.EARPLUGS);
        checkAndAddLockedItem(player, BondageItemType.COLLAR);
        checkAndAddLockedItem(player, BondageItemType.CLOTHES);
        checkAndAddLockedItem(player, BondageItemType.MITTENS);

        // If no locked items, close screen
        if (lockedItems.isEmpty()) {
            // When nothing is locked, the screen closes without running the base init or adding
            // any buttons.
            this.m_7379_();
            return;
        }

        // The base init runs only after the scan, so getPreferredHeight sees the final lockedItems
        // size.
        super.m_7856_();

        // This offset must match the one in m_88315_, or the text rows drift away from their
        // buttons.
        int contentTop = topPos + 20 + 10;

        int centerX = leftPos + imageWidth / 2;

        // === 3 action buttons per locked item ===
        int y = contentTop;
        for (LockedItemInfo info : lockedItems) {
            // The buttons sit 26 px into the 50 px row, below the slot label at +4 and the item
            // name at +14.
            int buttonsY = y + 26;
            int totalButtonsWidth =
                    BUTTON_WIDTH * 3 +
                            BUTTON_SPACING * 2;
            // The button group is centred. For example, with centerX 200 the start is 200 − 111 =
            // 89, so the buttons begin at x 89, 165 and 241.
            int buttonsStartX = centerX - totalButtonsWidth / 2;

            // BUTTON 1: Struggle (always available)
            Button struggleBtn = Button
                    .m_253074_(
                            Component.m_237115_(
                                    "gui.renmevio.struggle_choice.button.struggle"),
                            b -> onStruggle(info.slotType))
                    .m_252987_(buttonsStartX, buttonsY, BUTTON_WIDTH, BUTTON_HEIGHT)
                    .m_253136_();
            // Struggle has no conditions and is always active.
            this.m_142416_(struggleBtn);

            // BUTTON 2: Lockpick (conditional: has lockpick, no mittens, not jammed)
            boolean canLockpick = hasLockpick && !hasMittens && !info.isJammed;
            Button lockpickBtn = Button
                    .m_253074_(
                            Component.m_237115_(
                                    "gui.renmevio.struggle_choice.button.lockpick"),
                            b -> onLockpick(info.slotType))
                    .m_252987_(
                            buttonsStartX + BUTTON_WIDTH +
                                    BUTTON_SPACING,
                            buttonsY,
                            BUTTON_WIDTH,
                            BUTTON_HEIGHT)
                    .m_253136_();
            // f_93623_ is the widget's active flag. A disabled button is still added and drawn but
            // ignores clicks. A jammed lock disables only this button.
            lockpickBtn.f_93623_ = canLockpick;
            this.m_142416_(lockpickBtn);

            // BUTTON 3: Cut (conditional: has knife, no mittens)
            boolean canCut = hasKnife && !hasMittens;
            Button cutBtn = Button
                    .m_253074_(
                            Component.m_237115_(
                                    "gui.renmevio.struggle_choice.button.cut"),
                            b -> onCut(info.slotType))
                    .m_252987_(
                            buttonsStartX + BUTTON_WIDTH * 2 +
                                    BUTTON_SPACING * 2,
                            buttonsY,
                            BUTTON_WIDTH,
                            BUTTON_HEIGHT)
                    .m_253136_();
            // Cutting depends only on having a knife and no mittens; the jam state is not
            // considered.
            cutBtn.f_93623_ = canCut;
            this.m_142416_(cutBtn);

            // The row step must stay equal to the one in m_88315_.
            y += ITEM_ROW_HEIGHT;
        }

        // === CANCEL BUTTON ===
        int cancelY = topPos +
                imageHeight -
                20 -
                10;

        // The cancel button is 80 px wide, centred, with its top 30 px above the bottom edge (20
        // px height plus a 10 px margin).
        Button cancelBtn = Button
                .m_253074_(Component.m_237115_("gui.renmevio.cancel"), b -> this.m_7379_())
                .m_252987_(
                        centerX - 40,
                        cancelY,
                        80,
                        20)
                .m_253136_();
        this.m_142416_(cancelBtn);
    }

    /**
     * Check a slot for a locked ILockable item and add it to the list.
     */
    private void checkAndAddLockedItem(Player player, BondageItemType slotType) {
        // Reads whatever stack sits in the given slot type.
        ItemStack stack = BondageInventoryHelper.getItemStackFromSlot(player,
                slotType);
        // An empty slot adds no row.
        if (stack.m_41619_())
            return;

        // An item that does not implement ILockable, or is not locked, is never listed, even when
        // the slot is occupied.
        if (stack.m_41720_() instanceof ILockable lockable) {
            if (lockable.isLocked(stack)) {
                LockedItemInfo info = new LockedItemInfo();
                info.slotType = slotType;
                info.stack = stack;
                info.isJammed = lockable.isJammed(stack);
                // The resistance value is stored for display only and is not used for any decision
                // here.
                info.lockResistance = lockable.getCurrentLockResistance(stack);
                lockedItems.add(info);
            }
        }
    }

    // =========================================================================
    // BUTTON HANDLERS
    // =========================================================================

    /**
     * Handle Struggle button - start struggle minigame for this slot.
     */
    private void onStruggle(BondageItemType slotType) {
        // Send only the specific slot being struggled
        ModNetwork.sendToServer(
                new PacketStruggleAccessoryMiniGameStart(slotType));
        // The screen closes right after sending, so the minigame is left to the server's response.
        this.m_7379_();
    }

    /**
     * Handle Lockpick button - start lockpick minigame for this specific slot
     * if the minigame is enabled in the server config.
     */
    private void onLockpick(BondageItemType slotType) {
        // The config flag is read on the client. When it is off, no packet is sent but the screen
        // still closes, so the click appears to do nothing.
        if (ModConfig.SERVER.lockpickMiniGameEnabled.get()) {
            // Pass the specific slot
            ModNetwork.sendToServer(
                    new PacketLockpickMiniGameStart(slotType.ordinal()));
        }
        // This close runs whether or not the packet was sent.
        this.m_7379_();
    }

    /**
     * Handle Knife Cut button.
     * No jam check - knife cut is independent from lockpick.
     * The knife availability was already checked in button state.
     */
    private void onCut(BondageItemType slotType) {
        // Set cut target on server
        ModNetwork.sendToServer(new PacketSetKnifeCutTarget(slotType.ordinal()));

        // Set cut target locally
        state.setKnifeCutTarget(slotType);

        // The cut target is set both on the server and in the local state before the screen
        // closes.
        this.m_7379_();

        // Show player feedback
        Player player = Minecraft.m_91087_().f_91074_;
        // The feedback uses the current client player rather than state.getPlayer(), so it is
        // null-checked.
        if (player != null) {
            // Passing true shows the hint as an overlay message instead of a chat line.
            player.m_5661_(
                    Component.m_237115_("gui.renmevio.struggle_choice.cut_hint")
                            .m_130940_(ChatFormatting.YELLOW),
                    true);
        }
    }

    // =========================================================================
    // RENDERING
    // =========================================================================

    /**
     * Custom render.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The base render runs first so the row text draws on top of it.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        int contentTop = topPos + 20 + 10;

        int centerX = leftPos + imageWidth / 2;

        // === RENDER LOCKED ITEMS ===
        int y = contentTop;
        // Index i is passed on so each row can alternate its background.
        for (int i = 0; i < lockedItems.size(); i++) {
            LockedItemInfo info = lockedItems.get(i);
            renderItemRow(graphics, info, y, i);
            y += ITEM_ROW_HEIGHT;
        }

        // === RENDER TOOL STATUS (above cancel button) ===
        renderToolStatus(graphics);
    }

    /**
     * Render a single locked item row
     */
    private void renderItemRow(GuiGraphics graphics, LockedItemInfo info, int y, int index) {
        int leftX = leftPos + 15;
        int rightX = leftPos + imageWidth - 15;

        // Alternate row background
        int bgColor = (index % 2 == 0) ? 0x20FFFFFF : 0x10FFFFFF;
        // Even rows get a brighter translucent fill. The fill ends 4 px short of the row height,
        // which leaves a gap between rows.
        graphics.m_280509_(leftX, y, rightX, y + ITEM_ROW_HEIGHT - 4, bgColor);

        // Slot label
        String location = getSlotDisplayName(info.slotType);
        graphics.m_280488_(this.f_96547_, location, leftX + 5, y + 4, 0xFFAAAAAA);

        // Item name
        String itemName = info.stack.m_41786_().getString();
        // Names longer than 28 characters are cut to 26 and given "...". For example, a
        // 30-character name becomes 29 characters.
        if (itemName.length() > 28) {
            itemName = itemName.substring(0, 26) + "...";
        }
        graphics.m_280488_(this.f_96547_, itemName, leftX + 5, y + 14, 0xFFFFFFFF);

        // Jammed status OR resistance
        if (info.isJammed) {
            // A jammed lock shows the jammed label in place of the resistance, 50 px left of the
            // right edge.
            graphics.m_280430_(this.f_96547_,
                    Component.m_237115_("gui.renmevio.jammed").m_130940_(ChatFormatting.DARK_RED),
                    rightX - 50, y + 4, 0xFFFFFFFF);
        } else {
            // Show resistance in info text at top right
            String resText = Component.m_237110_(
                    "gui.renmevio.struggle_choice.label.resistance", info.lockResistance).getString();
            // The resistance text is right-aligned 5 px inside the row's right edge, using its
            // measured pixel width.
            int resWidth = this.f_96547_.m_92895_(resText);
            graphics.m_280488_(this.f_96547_, resText, rightX - resWidth - 5, y + 4, 0xFF888888);
        }
    }

    /**
     * Render tool status showing lockpick and knife uses, or a mittens warning.
     */
    private void renderToolStatus(GuiGraphics graphics) {
        // Position above cancel button
        int statusY = topPos +
                imageHeight -
                20 -
                30;
        int centerX = leftPos + imageWidth / 2;

        // When mittens are worn, this warning replaces the tool status line entirely, matching the
        // disabled lockpick and cut buttons.
        if (hasMittens) {
            // MITTENS BLOCK WARNING - Prominent display
            Component warning = Component.m_237115_(
                    "gui.renmevio.struggle_choice.status.mittens_blocked")
                    .m_130940_(ChatFormatting.RED);
            int warningWidth = this.f_96547_.m_92852_(warning);
            graphics.m_280430_(this.f_96547_,
                    warning,
                    centerX - warningWidth / 2, statusY, 0xFFFFFFFF);
        } else {
            // TOOL STATUS
            StringBuilder status = new StringBuilder();

            // The tools are looked up again on every frame, so the uses shown stay current while
            // the screen is open.
            Player player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                // Lockpick status
                if (hasLockpick) {
                    ItemStack lockpick = ItemLockpick.findLockpickInInventory(player);
                    // The tool may have left the inventory since init. In that case nothing is
                    // appended for it, although the separator still follows.
                    if (!lockpick.m_41619_()) {
                        // Remaining uses are max damage minus current damage. For example, max 10
                        // with 3 damage shows 7.
                        int uses = lockpick.m_41776_() - lockpick.m_41773_();
                        status.append(Component.m_237110_(
                                "gui.renmevio.struggle_choice.status.lockpick_uses",
                                uses).getString());
                    }
                } else {
                    status.append(Component
                            .m_237115_("gui.renmevio.struggle_choice.status.no_lockpick")
                            .getString());
                }

                // The separator is always added when a player exists, even if one side appended
                // nothing.
                status.append("  |  ");

                // Knife status
                if (hasKnife) {
                    ItemStack knife = GenericKnife.findKnifeInInventory(player);
                    if (!knife.m_41619_()) {
                        int uses = knife.m_41776_() - knife.m_41773_();
                        status.append(Component.m_237110_(
                                "gui.renmevio.struggle_choice.status.knife_uses",
                                uses).getString());
                    }
                } else {
                    status.append(Component
                            .m_237115_("gui.renmevio.struggle_choice.status.no_knife")
                            .getString());
                }
            }

            // With no client player, the builder stays empty and an empty string is drawn.
            String statusText = status.toString();
            // The status text is centred using its measured pixel width.
            int statusWidth = this.f_96547_.m_92895_(statusText);
            graphics.m_280488_(this.f_96547_,
                    statusText,
                    centerX - statusWidth / 2, statusY, 0xFF888888);
        }
    }

    /**
     * Get display name for a slot type
     */
    private String getSlotDisplayName(BondageItemType slotType) {
        // A switch expression over an enum must cover every constant, so adding a BondageItemType
        // constant requires a new case here or the code will not compile.
        return switch (slotType) {
            case BIND -> Component.m_237115_("gui.renmevio.slot.bind").getString();
            case GAG -> Component.m_237115_("gui.renmevio.slot.gag").getString();
            case BLINDFOLD -> Component.m_237115_("gui.renmevio.slot.blindfold")
                    .getString();
            case EARPLUGS -> Component.m_237115_("gui.renmevio.slot.earplugs")
                    .getString();
            case COLLAR -> Component.m_237115_("gui.renmevio.slot.collar").getString();
            case CLOTHES -> Component.m_237115_("gui.renmevio.slot.clothes").getString();
            case MITTENS -> Component.m_237115_("gui.renmevio.slot.mittens").getString();
        };
    }
}
