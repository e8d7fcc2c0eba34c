/*
 * Client screen that lists the cells sent by the server, each followed by its prisoner rows, and
 * lets the player pick a cell or a prisoner and act on it. A click on the list sets selectedCell
 * and selectedPrisoner. updateButtonStates then turns that selection, cell ownership, the operator
 * flag and rename mode into which buttons are active. Each action button sends a cell packet to
 * the server. Delete and release also edit the local lists at once, so the next frame already
 * shows the change; rename and teleport leave local data as it is. Drawing, scrolling and click
 * hit-testing all walk the same list with the same row heights, so the three must stay in step.
 */
package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.client.gui.util.GuiColors;
import com.renmevio.remake.client.gui.util.GuiLayoutConstants;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.cell.PacketCellAction;
import com.renmevio.remake.network.cell.PacketOpenCellManager;
import com.renmevio.remake.network.cell.PacketRenameCell;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * GUI for managing cells (spawn points).
 *
 * Displays a list of all cells with:
 * - Cell name
 * - Prisoner count (current/max)
 * - Assigned prisoners
 *
 * Actions:
 * - Rename cell
 * - Delete cell
 * - Release prisoner
 * - Teleport prisoner to cell
 *
 * OP mode: manage cells of all players
 *
 * @see PacketOpenCellManager
 */
@OnlyIn(Dist.CLIENT)
public class CellManagerScreen extends BaseScreen {

    /** Cell data from server */
    private final List<PacketOpenCellManager.CellSyncData> cells;

    /** OP mode: can manage cells of all players */
    private final boolean isOperator;

    /**
     * Cell chosen by the last list click. Drawing and the button handlers compare it by reference
     * with list entries, so it must be an element of cells.
     */
    @Nullable
    private PacketOpenCellManager.CellSyncData selectedCell;
    /**
     * Prisoner chosen inside selectedCell. It is only ever set together with its cell, and it is
     * cleared when a cell header is clicked, a cell is deleted or the prisoner is released.
     */
    @Nullable
    private PacketOpenCellManager.PrisonerInfo selectedPrisoner;

    /** Rename mode: when editing a cell's name */
    private boolean renameMode = false;
    /**
     * Text field that is visible only while renameMode is true. Its trimmed content is sent as the
     * new name when rename mode is left through the button or Enter.
     */
    private EditBox renameBox;

    // List dimensions
    private int listStartY;
    private int listHeight;
    /**
     * Row heights in pixels. The drawing code, the click code and getTotalContentHeight all
     * advance by these same values, plus 4 pixels of spacing after each cell.
     */
    private int cellEntryHeight = 24;
    private int prisonerEntryHeight = 18;
    /**
     * Number of pixels the list is shifted up. The scroll handler keeps it between 0 and
     * getMaxScrollOffset.
     */
    private int scrollOffset = 0;

    // Buttons
    private Button closeButton;
    private Button renameButton;
    private Button deleteButton;
    private Button releaseButton;
    private Button teleportButton;

    /**
     * Create the cell manager screen.
     *
     * @param cells List of cell data from server
     * @param isOperator Whether the player is an operator (can access all cells)
     */
    public CellManagerScreen(List<PacketOpenCellManager.CellSyncData> cells, boolean isOperator) {
        super(Component.m_237115_("gui.renmevio.cell_manager"));
        this.cells = cells;
        this.isOperator = isOperator;
    }

    /**
     * Constructor for non-operator players, so only cells marked as owned can be managed.
     */
    public CellManagerScreen(List<PacketOpenCellManager.CellSyncData> cells) {
        this(cells, false);
    }

    @Override
    protected int getPreferredWidth() {
        return GuiLayoutConstants.getResponsiveWidth(this.f_96543_, 0.70f, 400, 550);
    }

    @Override
    protected int getPreferredHeight() {
        return GuiLayoutConstants.getResponsiveHeight(this.f_96544_, 0.80f, 350, 500);
    }

    @Override
    protected void m_7856_() {
        // Runs after the superclass setup and derives every position from leftPos, topPos,
        // imageWidth and imageHeight.
        super.m_7856_();

        // Calculate list area
        int contentTop = topPos + 20 + 8;
        listStartY = contentTop;
        int buttonsAreaHeight = 64;
        // The list fills what is left between the 28-pixel header and the 64-pixel button area;
        // for example, imageHeight 400 gives a listHeight of 400 - 28 - 64 = 308.
        listHeight = imageHeight - (listStartY - topPos) - buttonsAreaHeight;

        // The first button row sits 56 pixels above the panel bottom, and the second row is 24
        // pixels lower. With imageHeight 400 the rows start at topPos+344 and topPos+368.
        int buttonY = topPos + imageHeight - 40 - 16;
        int buttonWidth = 80;
        int buttonSpacing = 6;
        int buttonsStartX = leftPos + 8;

        // Row 1: Rename + Delete
        renameButton = Button.m_253074_(
                Component.m_237115_("gui.renmevio.cell_manager.button.rename"),
                b -> toggleRenameMode()
        ).m_252987_(buttonsStartX, buttonY, buttonWidth, 20)
         .m_253136_();
        // Registering the widget makes it drawn and clickable. The field keeps a reference so that
        // updateButtonStates can switch it on and off later.
        m_142416_(renameButton);

        deleteButton = Button.m_253074_(
                Component.m_237115_("gui.renmevio.cell_manager.button.delete").m_130940_(ChatFormatting.RED),
                b -> deleteSelectedCell()
        ).m_252987_(buttonsStartX + buttonWidth + buttonSpacing, buttonY, buttonWidth, 20)
         .m_253136_();
        m_142416_(deleteButton);

        // Row 2: Release + Teleport + Close
        int row2Y = buttonY + 20 + 4;
        releaseButton = Button.m_253074_(
                Component.m_237115_("gui.renmevio.cell_manager.button.release"),
                b -> releaseSelectedPrisoner()
        ).m_252987_(buttonsStartX, row2Y, buttonWidth, 20)
         .m_253136_();
        m_142416_(releaseButton);

        teleportButton = Button.m_253074_(
                Component.m_237115_("gui.renmevio.cell_manager.button.teleport"),
                b -> teleportSelectedPrisoner()
        ).m_252987_(buttonsStartX + buttonWidth + buttonSpacing, row2Y, buttonWidth, 20)
         .m_253136_();
        m_142416_(teleportButton);

        // Close button
        closeButton = Button.m_253074_(
                Component.m_237115_("gui.renmevio.close"),
                b -> m_7379_()
        ).m_252987_(leftPos + imageWidth - buttonWidth - 8, row2Y, buttonWidth, 20)
         .m_253136_();
        // The close button is right-aligned on the second row, 8 pixels from the panel edge. It is
        // never disabled.
        m_142416_(closeButton);

        // Rename EditBox (hidden by default)
        renameBox = new EditBox(f_96547_,
                leftPos + 8,
                buttonY - 25,
                imageWidth - 16 - 60,
                20,
                Component.m_237115_("gui.renmevio.cell_manager.cell_name"));
        // Names are capped at 32 characters. The box stays hidden until toggleRenameMode shows it,
        // 25 pixels above the first button row.
        renameBox.m_94199_(32);
        renameBox.m_94194_(false);
        m_142416_(renameBox);

        // Applied here so the freshly built buttons match the current selection and mode.
        updateButtonStates();
    }

    private void updateButtonStates() {
        boolean hasCellSelected = selectedCell != null;
        boolean hasPrisonerSelected = selectedPrisoner != null;
        // A cell can be managed only when one is selected and it is owned by the player or the
        // screen is in operator mode. While renaming, only the rename button (then labelled save)
        // stays active.
        boolean canManageCell = hasCellSelected && (isOperator || selectedCell.isOwned);

        renameButton.f_93623_ = canManageCell;
        deleteButton.f_93623_ = canManageCell && !renameMode;
        releaseButton.f_93623_ = canManageCell && hasPrisonerSelected && !renameMode;
        teleportButton.f_93623_ = canManageCell && hasPrisonerSelected && !renameMode;
    }

    /**
     * Each call flips between editing and saving. Entering pre-fills the box with the current
     * name, focuses it and relabels the button as save. Leaving sends the text for the selected
     * cell and restores the label.
     */
    private void toggleRenameMode() {
        if (selectedCell == null) return;

        renameMode = !renameMode;
        renameBox.m_94194_(renameMode);

        if (renameMode) {
            // Pre-fill with current name
            String currentName = selectedCell.name != null
                ? selectedCell.name
                : "";
            renameBox.m_94144_(currentName);
            renameBox.m_93692_(true);
            renameButton.m_93666_(
                    Component.m_237115_("gui.renmevio.cell_manager.button.save")
                            .m_130940_(ChatFormatting.GREEN));
        } else {
            // Save the new name
            String newName = renameBox.m_94155_().trim();
            // No length or emptiness check is made here, so a blank or whitespace-only entry is
            // sent as an empty string.
            ModNetwork.sendToServer(
                new PacketRenameCell(selectedCell.cellId, newName)
            );
            renameButton.m_93666_(Component.m_237115_("gui.renmevio.cell_manager.button.rename"));
        }

        updateButtonStates();
    }

    private void deleteSelectedCell() {
        if (selectedCell == null) return;

        // The packet carries only the cell id, with no prisoner id. The local entry is removed
        // right away rather than after any reply.
        ModNetwork.sendToServer(
            new PacketCellAction(PacketCellAction.Action.DELETE_CELL,
                    selectedCell.cellId, null, null)
        );

        // Remove from local list
        cells.remove(selectedCell);
        // Selection is cleared so that no button can act on the removed cell.
        selectedCell = null;
        selectedPrisoner = null;
        updateButtonStates();
    }

    private void releaseSelectedPrisoner() {
        if (selectedCell == null || selectedPrisoner == null) return;

        // The packet carries both the cell id and the prisoner id. The prisoner is then dropped
        // from the local cell, so its row vanishes on the next frame.
        ModNetwork.sendToServer(
            new PacketCellAction(PacketCellAction.Action.RELEASE,
                    selectedCell.cellId, selectedPrisoner.prisonerId, null)
        );

        // Update local data
        selectedCell.prisoners.remove(selectedPrisoner);
        selectedPrisoner = null;
        updateButtonStates();
    }

    private void teleportSelectedPrisoner() {
        if (selectedCell == null || selectedPrisoner == null) return;

        // Teleport changes neither the local data nor the selection, so the same prisoner stays
        // selected and can be teleported again.
        ModNetwork.sendToServer(
            new PacketCellAction(PacketCellAction.Action.TELEPORT,
                    selectedCell.cellId, selectedPrisoner.prisonerId, null)
        );
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Info text (cell count + OP mode indicator)
        Component infoText = Component.m_237110_("gui.renmevio.cell_manager.label.cell_count", cells.size());
        // In operator mode the op-mode text is appended to the count label after a space, and the
        // label is tinted gold instead of gray.
        if (isOperator) {
            infoText = infoText.m_6881_().m_130946_(" ").m_7220_(Component.m_237115_("gui.renmevio.cell_manager.label.op_mode"));
        }
        graphics.m_280653_(f_96547_,
            infoText.m_6881_().m_130940_(isOperator ? ChatFormatting.GOLD : ChatFormatting.GRAY),
            leftPos + imageWidth / 2,
            topPos + 8 + 12,
            isOperator ? 0xFFFF9800 : 0xFFAAAAAA
        );

        // Cell list
        renderCellList(graphics, mouseX, mouseY);

        // Rename mode hint
        if (renameMode) {
            // The hint is drawn 12 pixels above the rename box, which keeps it tied to wherever
            // the box was placed.
            graphics.m_280488_(f_96547_, Component.m_237115_("gui.renmevio.cell_manager.status.rename_hint").getString(),
                leftPos + 8,
                renameBox.m_252907_() - 12,
                0xFFAAAAAA
            );
        }
    }

    /**
     * Calculate total content height including all cells and prisoners.
     * This enables proper scrolling when there are many cells/prisoners.
     */
    private int getTotalContentHeight() {
        int total = 0;
        for (PacketOpenCellManager.CellSyncData cell : cells) {
            total += cellEntryHeight;
            // Add height for prisoners (or empty message)
            int prisoners = cell.prisoners.isEmpty() ? 1 : cell.prisoners.size();
            total += prisoners * prisonerEntryHeight;
            total += 4; // Spacing
        }
        return total;
    }

    /**
     * Get maximum scroll offset based on content height.
     */
    private int getMaxScrollOffset() {
        int totalHeight = getTotalContentHeight();
        // Returns zero when everything fits, and the scroll handler then does nothing.
        return Math.max(0, totalHeight - listHeight);
    }

    /**
     * Handle mouse scroll wheel for list scrolling.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Only scroll if content overflows
        int maxScroll = getMaxScrollOffset();
        if (maxScroll > 0) {
            // A delta of 1.0 becomes 20 pixels. A positive delta moves the list toward the top,
            // and the result is clamped. For example, offset 10 with delta 1.0 gives 0, not -10.
            int scrollAmount = (int) (delta * 20); // 20 pixels per scroll notch
            scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - scrollAmount));
            return true;
        }
        // When nothing overflows, the event is passed on unchanged.
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void renderCellList(GuiGraphics graphics, int mouseX, int mouseY) {
        int listX = leftPos + 8;
        int listWidth = imageWidth - 16;
        // Rows start above listStartY by the scroll offset. Each row then adds its height, so
        // positions line up with getTotalContentHeight and with the click handler.
        int currentY = listStartY - scrollOffset;

        for (PacketOpenCellManager.CellSyncData cell : cells) {
            // Stop below the visible area, skip cells above it (accounting for scroll)
            if (currentY > listStartY + listHeight) break;
            // A cell whose whole entry is fully above the list is skipped along with all its
            // prisoner rows. The skip must advance by the same height the rows would have used, or
            // every later row shifts.
            int entryHeight = cellEntryHeight
                    + (cell.prisoners.isEmpty() ? 1 : cell.prisoners.size()) * prisonerEntryHeight + 4;
            if (currentY + entryHeight < listStartY) {
                currentY += entryHeight;
                continue;
            }

            // A header fully above the list is not drawn, but its prisoner rows still are.
            if (currentY + cellEntryHeight >= listStartY) {
                // Highlighting relies on object identity, not on equal cell ids.
                boolean cellSelected = cell == selectedCell;
                boolean cellHovered = mouseX >= listX && mouseX < listX + listWidth &&
                                      mouseY >= currentY && mouseY < currentY + cellEntryHeight;

                // Cell background
                int bgColor = cellSelected ? 0xFF8B4513 : (cellHovered ? 0xFF777777 : 0xFF3D3D3D);
                graphics.m_280509_(listX, currentY, listX + listWidth, currentY + cellEntryHeight, bgColor);

                // Cell icon color based on ownership
                int iconColor = cell.isOwned ? 0xFF6BCB77 : 0xFF666666; // Green for owned, gray for not owned

                // Cell icon
                graphics.m_280509_(listX + 4, currentY + 4, listX + 18, currentY + 18, iconColor);

                // Lock icon for non-owned cells (when not in OP mode)
                if (!cell.isOwned && !isOperator) {
                    graphics.m_280488_(f_96547_, "\uD83D\uDD12", listX + 5, currentY + 5, 0xFF666666); // Lock emoji
                }

                // Cell name and ownership
                String displayName = cell.getDisplayName();
                int nameColor = cell.isOwned ? 0xFFFFFFFF : 0xFFAAAAAA; // White for owned, gray for not owned
                graphics.m_280488_(f_96547_, displayName, listX + 24, currentY + 4, nameColor);

                // Cell stats (prisoner count)
                String countStr = "[" + cell.prisonerCount + "/" + cell.maxPrisoners + "]";
                // The count turns orange once a cell is at or above its capacity.
                int countColor = cell.prisonerCount >= cell.maxPrisoners ? 0xFFFF9800 : 0xFFAAAAAA;
                // Right-aligns the count 8 pixels from the list edge, using the width measured by
                // the font.
                graphics.m_280488_(f_96547_, countStr, listX + listWidth - f_96547_.m_92895_(countStr) - 8, currentY + 4, countColor);

                // Location + Owner (for cells not owned, show whose cell it is)
                String locStr = "@ " + cell.spawnPoint.m_123344_();
                // The owner suffix appears only for cells owned by someone else whose owner name
                // is known.
                if (!cell.isOwned && cell.ownerName != null) {
                    locStr += " (" + Component.m_237110_("gui.renmevio.cell_manager.label.owner", cell.ownerName).getString() + ")";
                }
                graphics.m_280488_(f_96547_, locStr, listX + 24, currentY + 14, 0xFF666666);
            }

            currentY += cellEntryHeight;

            // Prisoners
            for (PacketOpenCellManager.PrisonerInfo prisoner : cell.prisoners) {
                // Each prisoner row uses the same rules as whole cells: it stops below the area
                // and skips while fully above it.
                if (currentY > listStartY + listHeight) break;
                if (currentY + prisonerEntryHeight < listStartY) {
                    currentY += prisonerEntryHeight;
                    continue;
                }

                // Both checks must hold, so a prisoner object that also appears under another cell
                // is highlighted only under the selected cell.
                boolean prisonerSelected = prisoner == selectedPrisoner && cell == selectedCell;
                boolean prisonerHovered = mouseX >= listX + 20 && mouseX < listX + listWidth &&
                                          mouseY >= currentY && mouseY < currentY + prisonerEntryHeight;

                // A selected prisoner row uses a lighter shade of the header selection color, so
                // it can be told apart from a selected header.
                int prisonerBg = prisonerSelected ? GuiColors.lighten(0xFF8B4513, 0.2F) : (prisonerHovered ? 0xFF777777 : 0xFF1A1A1A);
                graphics.m_280509_(listX + 20, currentY, listX + listWidth, currentY + prisonerEntryHeight, prisonerBg);

                // Indent marker
                graphics.m_280488_(f_96547_, "  \u2514\u2500 ", listX, currentY + 2, 0xFF666666);

                // Prisoner name
                graphics.m_280488_(f_96547_, prisoner.prisonerName, listX + 40, currentY + 4, 0xFFFFFFFF);

                currentY += prisonerEntryHeight;
            }

            // Empty cell message
            if (cell.prisoners.isEmpty()) {
                // The placeholder takes one prisoner row height, matching the one-row minimum in
                // getTotalContentHeight.
                graphics.m_280430_(f_96547_,
                    Component.m_237113_("  \u2514\u2500 ").m_7220_(Component.m_237115_("gui.renmevio.cell_manager.label.empty")).m_130940_(ChatFormatting.ITALIC),
                    listX, currentY + 2, 0xFF666666
                );
                currentY += prisonerEntryHeight;
            }

            currentY += 4; // Spacing between cells
        }

        // No cells message
        if (cells.isEmpty()) {
            graphics.m_280653_(f_96547_,
                Component.m_237115_("gui.renmevio.cell_manager.status.no_cells").m_130940_(ChatFormatting.GRAY),
                leftPos + imageWidth / 2,
                listStartY + 20,
                0xFF666666
            );
            graphics.m_280653_(f_96547_,
                Component.m_237115_("gui.renmevio.cell_manager.status.use_cellwand").m_130940_(ChatFormatting.ITALIC),
                leftPos + imageWidth / 2,
                listStartY + 35,
                0xFF666666
            );
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only left clicks outside rename mode can select. In rename mode, clicks go to the
        // superclass so the box and buttons still respond.
        if (button == 0 && !renameMode) {
            // Check click on cell list
            if (mouseY < listStartY || mouseY > listStartY + listHeight) {
                return super.m_6375_(mouseX, mouseY, button);
            }

            int listX = leftPos + 8;
            int listWidth = imageWidth - 16;
            // Walks the rows with the same heights as renderCellList, starting at the scrolled
            // position, and returns on the first hit. Example: with listStartY 100 and no scroll,
            // a click at y 130 and x past the indent misses the header (100–124) and hits the
            // first prisoner row (124–142).
            int currentY = listStartY - scrollOffset;

            for (PacketOpenCellManager.CellSyncData cell : cells) {
                if (currentY > listStartY + listHeight) break;

                // Check cell click
                if (mouseX >= listX && mouseX < listX + listWidth &&
                    mouseY >= currentY && mouseY < currentY + cellEntryHeight) {
                    // A header click selects the cell and drops any prisoner choice.
                    selectedCell = cell;
                    selectedPrisoner = null;
                    updateButtonStates();
                    return true;
                }
                currentY += cellEntryHeight;

                // Check prisoner clicks
                for (PacketOpenCellManager.PrisonerInfo prisoner : cell.prisoners) {
                    if (currentY > listStartY + listHeight) break;

                    // Prisoner rows are indented by 20 pixels, so clicks left of that point miss
                    // them.
                    if (mouseX >= listX + 20 && mouseX < listX + listWidth &&
                        mouseY >= currentY && mouseY < currentY + prisonerEntryHeight) {
                        selectedCell = cell;
                        selectedPrisoner = prisoner;
                        updateButtonStates();
                        return true;
                    }
                    currentY += prisonerEntryHeight;
                }

                // Empty cell space
                if (cell.prisoners.isEmpty()) {
                    // The empty-message row is stepped over but cannot be clicked.
                    currentY += prisonerEntryHeight;
                }
                currentY += 4;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter to save rename
        if (renameMode && keyCode == 257) { // Enter
            // Enter goes through the same toggle as the button, so it saves and sends the name.
            toggleRenameMode();
            return true;
        }
        // Escape to cancel rename
        if (renameMode && keyCode == 256) { // Escape
            // Escape leaves rename mode without sending anything. The typed text stays in the box
            // until the next rename pre-fills it.
            renameMode = false;
            renameBox.m_94194_(false);
            renameButton.m_93666_(Component.m_237115_("gui.renmevio.cell_manager.button.rename"));
            updateButtonStates();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
