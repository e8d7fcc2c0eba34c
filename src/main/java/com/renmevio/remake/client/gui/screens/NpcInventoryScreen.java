package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.client.gui.util.GuiTextureHelper;
import com.renmevio.remake.client.gui.widgets.EntityPreviewWidget;
import com.renmevio.remake.entities.EntityDamsel;
import com.renmevio.remake.entities.NpcInventoryMenu;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * GUI screen for the NpcInventoryMenu (simplified NPC inventory).
 *
 * ARCHITECTURE:
 * - Extends AbstractContainerScreen for smart slot handling
 * - Uses vanilla rendering - no custom widgets for slots
 * - GuiTextureHelper handles texture atlas translation automatically
 *
 * LAYOUT:
 * - Left: Entity preview of the NPC
 * - Right side: Equipment panel with armor/weapon slots
 * - Center: NPC inventory grid (rows based on NPC inventory size)
 * - Bottom: Player inventory (vanilla)
 */
@OnlyIn(Dist.CLIENT)
public class NpcInventoryScreen extends AbstractContainerScreen<NpcInventoryMenu> {

    // === CONSTANTS ===

    /** Equipment panel width (uniform 18x18 slots) */
    private static final int EQUIP_PANEL_WIDTH = 28;

    /** Gap between main panel and equipment panel */
    private static final int EQUIP_PANEL_GAP = 4;

    /** Equipment panel height */
    private static final int EQUIP_PANEL_HEIGHT = 108;

    // === WIDGETS ===

    /** Entity preview widget for 3D model rendering */
    @Nullable
    private EntityPreviewWidget preview;

    // === FIELDS ===

    /** Number of NPC storage rows */
    private final int npcRows;

    // === CONSTRUCTOR ===

    public NpcInventoryScreen(
        NpcInventoryMenu menu,
        Inventory playerInventory,
        Component title
    ) {
        // The title argument is ignored. The screen title is always built from menu.getNpcName(),
        // so it shows the NPC's name.
        super(menu, playerInventory, Component.m_237113_(menu.getNpcName()));

        // Calculate NPC storage rows from menu slot count
        this.npcRows = (menu.getNpcSlotCount() + 8) / 9;

        // Set GUI dimensions
        this.f_97726_ = 176;
        // npcRows above is the NPC slot count rounded up to whole rows of 9: 27 slots give 3 rows,
        // 10 give 2 rows, 0 give 0 rows. The inventory label below sits 3px under the last NPC
        // row, so 3 rows put it at 17 + 54 + 3 = 74.
        this.f_97727_ = GuiTextureHelper.getChestHeight(npcRows);

        // Update inventory label Y position to be after NPC slots
        this.f_97731_ = 17 + npcRows * 18 + 3;
    }

    // === INITIALIZATION ===

    @Override
    protected void m_7856_() {
        // super must run first, because it sets the GUI origin (f_97735_, f_97736_) that the
        // preview position is computed from.
        super.m_7856_();

        // Add entity preview widget on the left if there's space
        // Uses menu methods to get NPC reference instead of storing it in screen
        EntityDamsel npc = f_97732_.getNpc();
        // Without an NPC no preview is created, and preview stays null.
        if (npc != null) {
            int previewSize = 50;
            // The 50px preview plus a 10px gap sits left of the GUI. With an origin x of 100,
            // previewX is 40. A result of 0 or less, as on a narrow window, skips the preview
            // entirely.
            int previewX = f_97735_ - previewSize - 10; // Left of the GUI, with gap
            int previewY = f_97736_ + 10;

            // Only add if there's room on the left
            if (previewX > 0) {
                preview = new EntityPreviewWidget(
                    previewX,
                    previewY,
                    previewSize,
                    previewSize,
                    npc
                );
                preview.setAutoRotate(true);
                preview.setAutoRotateSpeed(0.5f);
                // Registering the widget is what makes the screen draw it each frame.
                m_142416_(preview);
            }
        }
    }

    // === RENDERING ===

    @Override
    public void m_88315_(
        GuiGraphics graphics,
        int mouseX,
        int mouseY,
        float partialTick
    ) {
        // Semi-transparent background
        m_280273_(graphics);

        // Main UI (includes slots)
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Render tooltips
        m_280072_(graphics, mouseX, mouseY);
    }

    /**
     * The equipment panel is drawn after the chest texture, outside the 176px image width, to its
     * right.
     */
    @Override
    protected void m_7286_(
        GuiGraphics graphics,
        float partialTick,
        int mouseX,
        int mouseY
    ) {
        // Render chest background texture
        GuiTextureHelper.renderChestBackground(
            graphics,
            f_97735_,
            f_97736_,
            npcRows
        );

        // Render equipment panel on the right
        renderEquipmentPanel(graphics);

    }

    /**
     * Render equipment panel background (border, title, and slot borders).
     * Slots themselves are Minecraft Slot objects managed by the Menu.
     *
     * Panel layout:
     * - Right of the GUI, aligned with the NPC slot rows
     * - 5 slots vertically: 4 armor + gap + 1 main hand
     */
    private void renderEquipmentPanel(GuiGraphics graphics) {
        // Position: right side of GUI, slightly below top
        int panelX = f_97735_ + f_97726_ + EQUIP_PANEL_GAP;
        // The panel starts EQUIP_PANEL_GAP (4px) right of the main image. Its 108px height holds a
        // 12px title, 4 armor slots (72), a 4px gap and the hand slot (18), which is 106px with
        // 2px to spare.
        int panelY = f_97736_ + 17; // Aligned with NPC slot rows

        // Background with border (same style as Minecraft slots)
        graphics.m_280509_(
            panelX - 1,
            panelY - 1,
            panelX + EQUIP_PANEL_WIDTH + 1,
            panelY + EQUIP_PANEL_HEIGHT + 1,
            0xFF000000
        ); // Outer black border
        // The inner fill is drawn over the black rectangle, leaving a 1px outline, so the two
        // calls must stay in this order.
        graphics.m_280509_(
            panelX,
            panelY,
            panelX + EQUIP_PANEL_WIDTH,
            panelY + EQUIP_PANEL_HEIGHT,
            0xFFC6C6C6
        ); // Inner background

        // Title at top
        String title = "Gear";
        // The title is centered in the 28px panel. Text wider than 28px gives a negative offset
        // and spills out on the left.
        int titleWidth = f_96547_.m_92895_(title);
        graphics.m_280056_(
            f_96547_,
            title,
            panelX + (EQUIP_PANEL_WIDTH - titleWidth) / 2,
            panelY + 3,
            0x404040,
            false
        );

        // Render slot backgrounds
        int slotX = panelX + 5; // Center slots horizontally
        // These are backgrounds only. They must match the Slot positions the menu defines, and
        // moving them here does not move the slots.
        int slotStartY = panelY + 12;

        // Armor slot backgrounds (4 slots)
        for (int i = 0; i < 4; i++) {
            renderSlot(graphics, slotX, slotStartY + i * 18);
        }

        // Main hand slot background
        int handY = slotStartY + 4 * 18 + 4;
        // The hand slot sits 4px below the fourth armor slot, at slotStartY + 76.
        renderSlot(graphics, slotX, handY);
    }

    /**
     * Render a single slot with vanilla-style borders.
     */
    private void renderSlot(GuiGraphics graphics, int x, int y) {
        // Slot is 18x18 with 16x16 content
        graphics.m_280509_(x, y, x + 18, y + 18, 0xFF8B8B8B); // Dark gray border
        // Each edge overwrites the base fill: dark on the top and left, light on the bottom and
        // right. The 16x16 interior is refilled last, so the order of the calls matters.
        graphics.m_280509_(x, y, x + 17, y + 1, 0xFF373737); // Top dark
        graphics.m_280509_(x, y, x + 1, y + 17, 0xFF373737); // Left dark
        graphics.m_280509_(x + 1, y + 17, x + 18, y + 18, 0xFFFFFFFF); // Bottom light
        graphics.m_280509_(x + 17, y + 1, x + 18, y + 18, 0xFFFFFFFF); // Right light
        graphics.m_280509_(x + 1, y + 1, x + 17, y + 17, 0xFF8B8B8B); // Inner slot
    }

    /**
     * f_97731_ was set in the constructor to follow the NPC rows, so the inventory label moves
     * with the row count.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Title label at top
        graphics.m_280614_(
            this.f_96547_,
            this.f_96539_,
            this.f_97728_,
            this.f_97729_,
            0x404040,
            false
        );

        // Inventory label
        graphics.m_280614_(
            this.f_96547_,
            this.f_169604_,
            this.f_97730_,
            this.f_97731_,
            0x404040,
            false
        );
    }

    // === KEYBOARD ===

    @Override
    public boolean m_7043_() {
        return false; // Game continues while GUI is open
    }
}
