/*
 * Shows what one target entity, found by UUID in the client world, is wearing, as seven rows. Each
 * row has buttons that send lock, unlock, remove, bind-mode, service-toggle or cell-list requests
 * to the server. m_7856_ caches the entity and reads its I_Kidnapped state. It then builds one
 * SlotInfo per SLOT_TYPES entry and adds only the buttons that the lock state and the held key
 * allow. Every action except the cell request sets refreshCountdown to 10, and m_86600_ counts it
 * down before running m_169413_ and m_7856_ again to rebuild from fresh state. Rendering draws the
 * panel, the row backgrounds, the widgets and then the row text. It uses the slotStartY,
 * slotHeight, slotsX and slotsWidth values set during m_7856_.
 */
package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.client.gui.util.GuiLayoutConstants;
import com.renmevio.remake.client.gui.util.GuiRenderUtil;
import com.renmevio.remake.client.gui.widgets.EntityPreviewWidget;
import com.renmevio.remake.items.ItemKey;
import com.renmevio.remake.items.base.BindMode;
import com.renmevio.remake.items.base.BondageItemType;
import com.renmevio.remake.items.base.ILockable;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.cell.PacketRequestCellList;
import com.renmevio.remake.network.item.PacketCycleBindMode;
import com.renmevio.remake.network.slave.PacketSlaveItemManage;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Slave Item Management Screen - GUI for managing a slave's equipment.
 * Shows equipment slots with lock/unlock/remove actions.
 * Includes a 3D entity preview of the slave.
 *
 * Layout:
 * +------------------------------------------+
 * | Title                                    |
 * +------------------+-----------------------+
 * | [3D Entity       | BIND [contextual]     |
 * |  Preview]        | GAG  [lock info...]   |
 * |                  | COLLAR                |
 * |                  | ...                   |
 * +------------------+-----------------------+
 * | [Close Button]                           |
 * +------------------------------------------+
 */
@OnlyIn(Dist.CLIENT)
public class SlaveItemManagementScreen extends BaseScreen {

    /**
     * Matched against client players first and then against all client entities, and sent in every
     * packet so the server knows which entity to act on.
     */
    private final UUID targetEntityUUID;
    private final ItemStack keyStack;
    /**
     * Null when isMasterKey is true or the held stack is not an ItemKey. In that case a locked
     * item can only count as matching through isMasterKey.
     */
    private final UUID keyUUID;
    /**
     * When true, lock buttons are never created, every locked item counts as unlockable, and the
     * title gets a suffix.
     */
    private final boolean isMasterKey;

    /**
     * Assigned only when findTargetEntity returned an entity during m_7856_.
     */
    private EntityPreviewWidget preview;
    private Button closeButton;
    /**
     * Holds one entry per SLOT_TYPES element at the same index. It is null until the first
     * m_7856_, which is why both render helpers return early on null.
     */
    private SlotInfo[] slots;

    /** Ticks until next auto-refresh (-1 = disabled) */
    private int refreshCountdown = -1;

    // Cached target entity (avoid re-scanning each frame)
    private LivingEntity cachedTargetEntity;

    // Slot positions (set dynamically in init to use available space)
    private int slotStartY;
    /**
     * initSlots replaces the 28 with min(28, (imageHeight - 70) / 7). For imageHeight 300 that is
     * min(28, 32) = 28, and for 200 it is min(28, 18) = 18.
     */
    private int slotHeight = 28; // computed dynamically

    // Preview widget dimensions (set in init)
    private int previewWidth;

    // Slot area dimensions (set in init for slot rendering)
    private int slotsX;
    /**
     * Shared by initSlots for button placement and by the render helpers for row rectangles and
     * the hover test, so rows and buttons stay aligned.
     */
    private int slotsWidth;

    // Slot display order
    private static final BondageItemType[] SLOT_TYPES = {
        BondageItemType.BIND,
        BondageItemType.GAG,
        BondageItemType.BLINDFOLD,
        BondageItemType.COLLAR,
        BondageItemType.EARPLUGS,
        BondageItemType.CLOTHES,
        BondageItemType.MITTENS,
    };

    // Cached render data for each slot
    private static class SlotInfo {

        /**
         * Each row's y is slotStartY + index * slotHeight, so the order of SLOT_TYPES is the
         * top-to-bottom row order.
         */
        BondageItemType type;
        /**
         * Starts as the empty stack, so a missing state or an empty slot skips all lock, mode and
         * collar logic and renders as empty.
         */
        ItemStack item = ItemStack.f_41583_;
        boolean hasPadlock;
        boolean isLocked;
        /**
         * True when the lock's key UUID equals keyUUID, or whenever isMasterKey is set. A null
         * lockedBy or a null keyUUID gives false.
         */
        boolean matchesKey;

        // Bind mode (for ItemBind slots)
        BindMode bindMode;
        // Bondage service state (for collar slots)
        boolean isBondageServiceEnabled;
        /**
         * Always copied from hasCellAssigned, so the service toggle appears only once a cell is
         * assigned.
         */
        boolean hasPrisonConfigured;
        // Cell assignment (for collar slots)
        boolean hasCellAssigned;

        // Interactive buttons (null if not applicable)
        Button lockButton;
        Button unlockButton;
        Button removeButton;
        Button modeButton; // Bind mode cycle button

        Button serviceButton; // Bondage Service toggle button

        Button cellButton; // Cell selector button
    }

    /**
     * Only the UUID is read from the key stack here. A master key skips the ItemKey check, so
     * keyUUID stays null.
     */
    public SlaveItemManagementScreen(
        UUID targetEntityUUID,
        ItemStack keyStack,
        boolean isMasterKey
    ) {
        super(Component.m_237115_("gui.renmevio.slave_management"));
        this.targetEntityUUID = targetEntityUUID;
        this.keyStack = keyStack;
        this.isMasterKey = isMasterKey;

        // Extract keyUUID from key stack if not master key
        if (!isMasterKey && keyStack.m_41720_() instanceof ItemKey key) {
            this.keyUUID = key.getKeyUUID(keyStack);
        } else {
            this.keyUUID = null;
        }
    }

    @Override
    protected int getPreferredWidth() {
        return GuiLayoutConstants.getResponsiveWidth(this.f_96543_, 0.6f, 350, 500);
    }

    @Override
    protected int getPreferredHeight() {
        return GuiLayoutConstants.getResponsiveHeight(
            this.f_96544_,
            0.7f,
            300,
            400
        );
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Rows and the preview both start 28 px below the panel top, below the title and the
        // entity name line.
        int contentTop = topPos + 20 + 8;
        slotStartY = contentTop;

        // Try to find target entity (cache result to avoid re-scanning each frame)
        cachedTargetEntity = findTargetEntity();
        LivingEntity targetEntity = cachedTargetEntity;

        // Calculate layout dimensions based on available space
        previewWidth = Math.max(100, (int) (imageWidth * 0.25f)); // ~25% for preview, min 100px
        // Leaves 72 px for the title, name line and close button area. A 300 px panel gives a 228
        // px preview.
        int previewHeight = imageHeight - 20 - 20 - 32; // available height

        // Entity preview on left side (with leftPadding)
        if (targetEntity != null) {
            this.preview = new EntityPreviewWidget(
                leftPos + 8,
                contentTop,
                previewWidth,
                previewHeight,
                targetEntity
            );
            this.preview.setAutoRotate(true);
            this.preview.setAutoRotateSpeed(0.3f);
            m_142416_(this.preview);
        }

        // Calculate slot area dimensions
        slotsX = leftPos + 8 + previewWidth + 16; // 16px gap after preview
        slotsWidth = imageWidth - (slotsX - leftPos) - 8; // remaining width minus right padding

        // Must run after slotStartY, slotsX and slotsWidth are set, because every button position
        // is derived from them.
        initSlots(targetEntity, slotsX, slotsWidth);

        // Close button at bottom
        this.closeButton = Button.m_253074_(
            Component.m_237115_("gui.renmevio.close"),
            b -> m_7379_()
        )
            .m_252987_(leftPos + (imageWidth - 160) / 2, topPos + imageHeight - 20 - 6, 160, 20)
            .m_253136_();
        m_142416_(this.closeButton);
    }

    private void initSlots(
        LivingEntity targetEntity,
        int startX,
        int slotsWidth
    ) {
        this.slots = new SlotInfo[SLOT_TYPES.length];

        // Without a state, every row keeps the empty stack, so rows render as empty and no action
        // buttons are created.
        I_Kidnapped state =
            targetEntity != null
                ? KidnappedHelper.getKidnappedState(targetEntity)
                : null;

        int buttonWidth = 50;
        int buttonSpacing = 4;

        // Calculate slot height dynamically based on available space
        int availableHeight = imageHeight - 20 - 20 - 30;
        // Rows shrink below 28 px only when the panel is too short to fit all seven at full
        // height.
        this.slotHeight = Math.min(28, availableHeight / SLOT_TYPES.length);

        for (int i = 0; i < SLOT_TYPES.length; i++) {
            BondageItemType type = SLOT_TYPES[i];
            SlotInfo info = new SlotInfo();
            info.type = type;

            // Get item from state
            if (state != null) {
                info.item = getItemFromState(state, type);
            }

            // Cache item info
            if (
                !info.item.m_41619_() &&
                info.item.m_41720_() instanceof ILockable lockable
            ) {
                info.hasPadlock = lockable.isLockable(info.item);
                info.isLocked = lockable.isLocked(info.item);

                // Only a locked item with a non-master key needs a key comparison. Unlocked items,
                // and any item under a master key, take matchesKey straight from isMasterKey.
                if (info.isLocked && !isMasterKey) {
                    UUID lockedBy = lockable.getLockedByKeyUUID(info.item);
                    info.matchesKey = lockedBy != null && lockedBy.equals(keyUUID);
                } else {
                    info.matchesKey = isMasterKey;
                }
            }

            // Cache bind mode for ItemBind slots
            if (
                type == BondageItemType.BIND && !info.item.m_41619_()
            ) {
                // If getBindMode returns null, no mode button is created below.
                info.bindMode = ItemBind.getBindMode(info.item);
            }

            // Cache collar bondage service state and cell assignment
            if (
                type == BondageItemType.COLLAR && !info.item.m_41619_() &&
                    info.item.m_41720_() instanceof ItemCollar collar
            ) {
                info.isBondageServiceEnabled = collar.isBondageServiceEnabled(
                    info.item
                );
                info.hasCellAssigned = collar.hasCellAssigned(info.item);
                info.hasPrisonConfigured = info.hasCellAssigned;
            }

            // Position buttons on the right side
            int slotY = slotStartY + i * slotHeight;
            // Centres the 20 px button vertically. A 28 px row gives an offset of 4, and an 18 px
            // row gives -1.
            int buttonY = slotY + (slotHeight - 20) / 2;
            // Button row: [Mode][Lock][Unlock][Remove] at right side
            int buttonX = startX + slotsWidth - buttonWidth * 3 - buttonSpacing * 2;

            // Lock button (only without master key, if lockable and not locked)
            if (!info.item.m_41619_()) {
                // Locking is offered only with a non-master key, on a padlocked item that is still
                // unlocked.
                if (!isMasterKey && info.hasPadlock && !info.isLocked) {
                    final BondageItemType capturedType = type;

                    info.lockButton = Button.m_253074_(
                        Component.m_237115_(
                            "gui.renmevio.slave_item.button.lock"
                        ),
                        b ->
                            sendAction(
                                capturedType,
                                PacketSlaveItemManage.Action.LOCK
                            )
                    )
                        .m_252987_(buttonX, buttonY, buttonWidth, 20)
                        .m_253136_();
                    m_142416_(info.lockButton);
                }
                // The column advances even when no lock button was made, so unlock and remove stay
                // in fixed columns on every row.
                buttonX += buttonWidth + buttonSpacing;

                // Unlock button (only if locked by our key or master key)
                if (info.isLocked && (info.matchesKey || isMasterKey)) {
                    final BondageItemType capturedType = type;

                    info.unlockButton = Button.m_253074_(
                        Component.m_237115_(
                            "gui.renmevio.slave_item.button.unlock"
                        ),
                        b ->
                            sendAction(
                                capturedType,
                                PacketSlaveItemManage.Action.UNLOCK
                            )
                    )
                        .m_252987_(buttonX, buttonY, buttonWidth, 20)
                        .m_253136_();
                    m_142416_(info.unlockButton);
                }
                buttonX += buttonWidth + buttonSpacing;

                // Remove button (only if not locked)
                if (!info.isLocked) {
                    final BondageItemType capturedType = type;

                    info.removeButton = Button.m_253074_(
                        Component.m_237115_(
                            "gui.renmevio.slave_item.button.remove"
                        ),
                        b ->
                            sendAction(
                                capturedType,
                                PacketSlaveItemManage.Action.REMOVE
                            )
                    )
                        .m_252987_(buttonX, buttonY, buttonWidth, 20)
                        .m_253136_();
                    m_142416_(info.removeButton);
                }

                // Mode cycle button for ItemBind slots
                if (type == BondageItemType.BIND && info.bindMode != null) {
                    int modeBtnWidth = 40;
                    // Placed 4 px left of the first column. With slotsWidth 268 this is 268 - 150
                    // - 12 - 40 = offset 66, ending at 106.
                    int modeBtnX =
                        startX +
                        slotsWidth -
                        buttonWidth * 3 -
                        buttonSpacing * 3 -
                        modeBtnWidth;

                    info.modeButton = Button.m_253074_(
                        Component.m_237113_(getModeLabel(info.bindMode)),
                        b -> sendCycleBindMode()
                    )
                        .m_252987_(modeBtnX, buttonY, modeBtnWidth, 20)
                        .m_253136_();
                    m_142416_(info.modeButton);
                }

                // Bondage service toggle for collar slots (only if a prison is configured)
                if (
                    type == BondageItemType.COLLAR &&
                    info.hasPrisonConfigured
                ) {
                    int serviceBtnWidth = 50;
                    // Placed 4 px left of the first column on the collar row, at offset 268 - 150
                    // - 12 - 50 = 56 for slotsWidth 268.
                    int serviceBtnX =
                        startX +
                        slotsWidth -
                        buttonWidth * 3 -
                        buttonSpacing * 3 -
                        serviceBtnWidth;

                    String serviceLabel = info.isBondageServiceEnabled
                        ? Component.m_237115_(
                            "gui.renmevio.slave_item.button.svc_on"
                        ).getString()
                        : Component.m_237115_(
                            "gui.renmevio.slave_item.button.svc_off"
                        ).getString();

                    info.serviceButton = Button.m_253074_(
                        Component.m_237113_(serviceLabel).m_130940_(
                            info.isBondageServiceEnabled
                                ? ChatFormatting.LIGHT_PURPLE
                                : ChatFormatting.GRAY
                        ),
                        b -> sendToggleBondageService()
                    )
                        .m_252987_(serviceBtnX, buttonY, serviceBtnWidth, 20)
                        .m_253136_();
                    m_142416_(info.serviceButton);
                }

                // Cell selector button for collar slots
                if (type == BondageItemType.COLLAR) {
                    int cellBtnWidth = 50;
                    // Shifts a further 50 px left when the service button exists. With slotsWidth
                    // 268 it lands at offset 2 with the service button, leaving a 4 px gap, or at
                    // offset 52 without it, leaving an 8 px gap to the lock column.
                    int cellBtnX =
                        startX +
                        slotsWidth -
                        buttonWidth * 3 -
                        buttonSpacing * 4 -
                        (info.hasPrisonConfigured ? 50 : 0) -
                        cellBtnWidth;

                    String cellLabel = info.hasCellAssigned
                        ? Component.m_237115_(
                            "gui.renmevio.slave_item.button.cell_assigned"
                        ).getString()
                        : Component.m_237115_(
                            "gui.renmevio.slave_item.button.cell_select"
                        ).getString();

                    info.cellButton = Button.m_253074_(
                        Component.m_237113_(cellLabel).m_130940_(
                            info.hasCellAssigned
                                ? ChatFormatting.GREEN
                                : ChatFormatting.GRAY
                        ),
                        b -> openCellSelector()
                    )
                        .m_252987_(cellBtnX, buttonY, cellBtnWidth, 20)
                        .m_253136_();
                    m_142416_(info.cellButton);
                }
            }

            slots[i] = info;
        }
    }

    /**
     * Unlike the other actions it does not set refreshCountdown, so this screen does not rebuild
     * itself after the request.
     */
    private void openCellSelector() {
        // Request cell list from server
        ModNetwork.sendToServer(
            new PacketRequestCellList(
                targetEntityUUID
            )
        );
    }

    private ItemStack getItemFromState(
        I_Kidnapped state,
        BondageItemType type
    ) {
        // The switch expression has no default, so it compiles only while it names every
        // BondageItemType constant.
        return switch (type) {
            case BIND -> state.getCurrentBind();
            case GAG -> state.getCurrentGag();
            case BLINDFOLD -> state.getCurrentBlindfold();
            case COLLAR -> state.getCurrentCollar();
            case EARPLUGS -> state.getCurrentEarplugs();
            case CLOTHES -> state.getCurrentClothes();
            case MITTENS -> state.getCurrentMittens();
        };
    }

    /**
     * The key UUID and master flag travel with the request. The 10-call countdown gives the server
     * time to apply the change before the slots are rebuilt.
     */
    private void sendAction(
        BondageItemType slotType,
        PacketSlaveItemManage.Action action
    ) {
        ModNetwork.sendToServer(
            new PacketSlaveItemManage(
                targetEntityUUID,
                slotType,
                action,
                keyUUID,
                isMasterKey
            )
        );
        // Auto-refresh after server processes the action
        refreshCountdown = 10;
    }

    private void sendCycleBindMode() {
        ModNetwork.sendToServer(
            new PacketCycleBindMode(
                targetEntityUUID
            )
        );
        // Auto-refresh after server processes the mode change
        refreshCountdown = 10;
    }

    private void sendToggleBondageService() {
        ModNetwork.sendToServer(
            new PacketSlaveItemManage(
                targetEntityUUID,
                BondageItemType.COLLAR,
                PacketSlaveItemManage.Action.TOGGLE_BONDAGE_SERVICE,
                keyUUID,
                isMasterKey
            )
        );
        refreshCountdown = 10;
    }

    /**
     * Resolves the translated text to a plain string, which initSlots wraps in a literal component
     * for the mode button.
     */
    private String getModeLabel(BindMode mode) {
        return switch (mode) {
            case FULL -> Component.m_237115_(
                "gui.renmevio.slave_item.mode.full"
            ).getString();
            case ARMS -> Component.m_237115_(
                "gui.renmevio.slave_item.mode.arms"
            ).getString();
            case LEGS -> Component.m_237115_(
                "gui.renmevio.slave_item.mode.legs"
            ).getString();
        };
    }

    /**
     * refreshCountdown works as follows: -1 is idle, a positive value is decremented on each call,
     * and 0 triggers one rebuild. A value of 10 set by an action decrements to 0 over ten calls,
     * and the eleventh call rebuilds.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();

        // Auto-refresh equipment slots after a short delay
        if (refreshCountdown > 0) {
            refreshCountdown--;
        } else if (refreshCountdown == 0) {
            // Reset before rebuilding so the rebuild runs once. m_7856_ does not touch the
            // countdown.
            refreshCountdown = -1; // disable countdown timer
            // Re-init the screen to refresh slot data
            m_169413_();
            // Re-runs the entity lookup and recreates every SlotInfo and button from the current
            // state.
            m_7856_();
        }
    }

    /**
     * Players are checked first, then all client entities. The first UUID match that is a
     * LivingEntity is returned. Returns null when there is no client or world, or when nothing
     * matches.
     */
    private LivingEntity findTargetEntity() {
        if (f_96541_ == null || f_96541_.f_91073_ == null) return null;

        // First: check players
        for (Player player : f_96541_.f_91073_.m_6907_()) {
            if (player.m_20148_().equals(targetEntityUUID)) {
                return player;
            }
        }

        // Fallback: scan all client-side entities
        for (Entity entity : f_96541_.f_91073_.m_104735_()) {
            if (
                entity.m_20148_().equals(targetEntityUUID) &&
                entity instanceof LivingEntity living
            ) {
                return living;
            }
        }

        return null;
    }

    /**
     * The draw order is background, panel, title, name, row backgrounds, widgets and then row
     * text. This keeps buttons above the row fills and labels above everything.
     */
    @Override
    public void m_88315_(
        GuiGraphics graphics,
        int mouseX,
        int mouseY,
        float delta
    ) {
        // Render background
        m_280273_(graphics);

        // Draw panel background
        graphics.m_280509_(
            leftPos,
            topPos,
            leftPos + imageWidth,
            topPos + imageHeight,
            0xFF2D2D2D
        );
        GuiRenderUtil.drawBorder(graphics, leftPos, topPos, imageWidth, imageHeight, 0xFF4A4A4A);

        // Render title
        String titleSuffix = isMasterKey
            ? " " + Component.m_237115_("gui.renmevio.slave_item.label.master_key").getString()
            : "";
        graphics.m_280137_(
            this.f_96547_,
            this.f_96539_.getString() + titleSuffix,
            leftPos + imageWidth / 2,
            topPos + 8,
            0xFFFFFFFF
        );

        // Render entity name
        LivingEntity target = cachedTargetEntity;
        // Clear dead/despawned entities from cache
        if (target != null && !target.m_6084_()) {
            // Once cleared, the cache stays null until the next m_7856_, so the name line is no
            // longer drawn.
            cachedTargetEntity = null;
            target = null;
        }
        if (target != null) {
            graphics.m_280488_(
                this.f_96547_,
                target.m_7755_().getString(),
                leftPos + 8,
                topPos + 20,
                0xFFAAAAAA
            );
        }

        // Render slot backgrounds (alternating colors with hover highlight)
        renderSlotBackgrounds(graphics, mouseX, mouseY);

        // Render widgets (includes entity preview)
        for (Renderable w : this.f_169369_) {
            w.m_88315_(graphics, mouseX, mouseY, delta);
        }

        // Render slot labels and info on top of everything
        renderSlotText(graphics);
    }

    /**
     * Render slot row backgrounds with alternating colors.
     */
    private void renderSlotBackgrounds(GuiGraphics graphics, int mouseX, int mouseY) {
        // The hover test excludes the bottom 2 px of each row, matching the 2 px gap left between
        // the row fills.
        if (slots == null) return;

        for (int i = 0; i < slots.length; i++) {
            int slotY = slotStartY + i * slotHeight;

            // Check hover state
            boolean isHovered =
                mouseX >= slotsX && mouseX < slotsX + slotsWidth &&
                mouseY >= slotY && mouseY < slotY + slotHeight - 2;

            // Alternating row colors
            int bgColor;
            if (isHovered) {
                bgColor = 0xFF3D3D3D; // Hover color
            } else {
                // The hover colour is darker than both alternating colours, so a hovered row
                // stands out from either.
                bgColor = (i % 2 == 0) ? 0xFF555555 : 0xFF666666; // Subtle alternating
            }

            graphics.m_280509_(slotsX, slotY, slotsX + slotsWidth, slotY + slotHeight - 2, bgColor);
        }
    }

    /**
     * Render slot labels, item names, and lock indicators on top of slot backgrounds.
     */
    private void renderSlotText(GuiGraphics graphics) {
        // Returns early on null slots, matching renderSlotBackgrounds, since rendering can run
        // before m_7856_ has built them.
        if (slots == null) return;

        for (int i = 0; i < slots.length; i++) {
            SlotInfo info = slots[i];
            int slotY = slotStartY + i * slotHeight;

            // Draw slot label
            String typeLabel = info.type.name();
            graphics.m_280488_(
                this.f_96547_,
                typeLabel,
                slotsX + 4,
                slotY + 4,
                0xFFAAAAAA
            );

            // Draw item name or "Empty"
            if (!info.item.m_41619_()) {
                // The item name is shortened by truncateText with a limit of 100 so it stays clear
                // of the lock icon and the buttons.
                String itemName = truncateText(info.item.m_41786_().getString(), 100);
                graphics.m_280488_(
                    this.f_96547_,
                    itemName,
                    slotsX + 4,
                    slotY + 14,
                    0xFFFFFFFF
                );

                // Lock indicator (yellow lock when we can unlock, red cross otherwise; gray open lock when unlocked padlock)
                if (info.isLocked) {
                    String lockIcon = (info.matchesKey || isMasterKey) ? "\uD83D\uDD12" : "\u274C";
                    ChatFormatting lockColor = (info.matchesKey || isMasterKey)
                        ? ChatFormatting.YELLOW
                        : ChatFormatting.RED;
                    // The icon sits 160 px from the row's right edge, 2 px left of where the first
                    // button column starts at 158.
                    graphics.m_280430_(
                        this.f_96547_,
                        Component.m_237113_(lockIcon).m_130940_(lockColor),
                        slotsX + slotsWidth - 160,
                        slotY + 9,
                        0xFFFFFFFF
                    );
                } else if (info.hasPadlock) {
                    graphics.m_280430_(
                        this.f_96547_,
                        Component.m_237113_("\uD83D\uDD13").m_130940_(
                            ChatFormatting.GRAY
                        ),
                        slotsX + slotsWidth - 160,
                        slotY + 9,
                        0xFFFFFFFF
                    );
                }
            } else {
                graphics.m_280430_(
                    this.f_96547_,
                    Component.m_237115_("gui.renmevio.empty")
                        .m_130940_(ChatFormatting.ITALIC),
                    slotsX + 4,
                    slotY + 14,
                    0xFF666666
                );
            }
        }
    }
}
