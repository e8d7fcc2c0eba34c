/*
 * Client screen that lets the player pick one cell for the entity named by targetEntityUUID and
 * sends the choice to the server. Clicking a row stores it in selectedCell unless the cell is
 * full, and a stored selection enables confirm. Confirm sends the chosen cell id and clear sends a
 * null cell id; both then close the screen. The list does not scroll. Rows are drawn and
 * hit-tested only while they fit completely in the list area, and both use the same 28-pixel step.
 */
package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.client.gui.util.GuiLayoutConstants;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.cell.PacketAssignCellToCollar;
import com.renmevio.remake.network.cell.PacketOpenCellSelector;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Cell Selector GUI
 *
 * Displays a list of available cells to assign to a collar.
 *
 * Features:
 * - List of cells with name and prisoner count
 * - Click to select a cell
 * - Confirm button to assign
 * - Clear button to clear current assignment
 * - Back button to close without changes
 */
@OnlyIn(Dist.CLIENT)
public class CellSelectorScreen extends BaseScreen {

    /**
     * Entity that both assignment packets refer to. It is fixed for the life of the screen.
     */
    private final UUID targetEntityUUID;
    private final List<PacketOpenCellSelector.CellOption> cells;

    /**
     * Only cells below capacity can end up here. Drawing compares it by reference with list
     * entries.
     */
    @Nullable
    private PacketOpenCellSelector.CellOption selectedCell;

    private int listStartY;
    private int listHeight;
    /**
     * Step between rows. Backgrounds are drawn 2 pixels shorter, which leaves a visible gap
     * between entries.
     */
    private int entryHeight = 28; // Taller for more info

    private Button confirmButton;
    private Button clearButton;
    private Button backButton;

    /**
     * Create the cell selector screen.
     *
     * @param targetEntityUUID UUID of the entity to assign cell to
     * @param cells            List of available cells
     */
    public CellSelectorScreen(UUID targetEntityUUID, List<PacketOpenCellSelector.CellOption> cells) {
        super(Component.m_237115_("gui.renmevio.select_cell"));
        this.targetEntityUUID = targetEntityUUID;
        this.cells = cells;
    }

    @Override
    protected int getPreferredWidth() {
        // Responsive: 50% of screen width, min 280px, max 380px
        return GuiLayoutConstants.getResponsiveWidth(this.f_96543_, 0.50f, 280, 380);
    }

    @Override
    protected int getPreferredHeight() {
        // Responsive: 60% of screen height, min 250px, max 350px
        return GuiLayoutConstants.getResponsiveHeight(this.f_96544_, 0.60f, 250, 350);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Calculate list area based on dynamic dimensions
        int contentTop = topPos + 20 + 8;
        this.listStartY = contentTop;
        int buttonsAreaHeight = 36;
        // The list fills what is left between the 28-pixel header and a 36-pixel button strip. For
        // example, imageHeight 300 gives 300 - 28 - 36 = 236, room for 8 full rows.
        this.listHeight = imageHeight - (listStartY - topPos) - buttonsAreaHeight;

        // Calculate button layout
        int buttonY = topPos + imageHeight - 20 - 8;
        int buttonWidth = 70;
        int buttonSpacing = 8;
        int totalButtonsWidth = buttonWidth * 3 + buttonSpacing * 2;
        // Centres the three buttons. Their total width is 70 × 3 + 8 × 2 = 226, so a 300-pixel
        // panel starts them 37 pixels in.
        int buttonsStartX = leftPos + (imageWidth - totalButtonsWidth) / 2;

        // Confirm button
        this.confirmButton = Button.m_253074_(
                Component.m_237115_("gui.renmevio.cell_selector.button.confirm").m_130940_(ChatFormatting.GREEN),
                b -> confirmSelection()
        ).m_252987_(buttonsStartX, buttonY, buttonWidth, 20)
         .m_253136_();
        m_142416_(confirmButton);

        // Clear button (removes cell assignment)
        this.clearButton = Button.m_253074_(
                Component.m_237115_("gui.renmevio.cell_selector.button.clear").m_130940_(ChatFormatting.YELLOW),
                b -> clearSelection()
        ).m_252987_(buttonsStartX + buttonWidth + buttonSpacing, buttonY, buttonWidth, 20)
         .m_253136_();
        m_142416_(clearButton);

        // Back button (close without changes)
        this.backButton = Button.m_253074_(
                Component.m_237115_("gui.renmevio.cell_selector.button.back"),
                b -> m_7379_()
        ).m_252987_(buttonsStartX + (buttonWidth + buttonSpacing) * 2, buttonY, buttonWidth, 20)
         .m_253136_();
        m_142416_(backButton);

        updateButtonStates();
    }

    private void updateButtonStates() {
        boolean hasSelection = selectedCell != null;
        // Clear and back are always active; only confirm depends on a selection.
        confirmButton.f_93623_ = hasSelection;
    }

    private void confirmSelection() {
        if (selectedCell == null) return;

        // Sends the chosen cell id, then closes the screen without waiting for a reply.
        ModNetwork.sendToServer(
            new PacketAssignCellToCollar(targetEntityUUID, selectedCell.cellId)
        );
        m_7379_();
    }

    private void clearSelection() {
        // Needs no selection. A null cell id asks the server to remove the current assignment.
        ModNetwork.sendToServer(
            new PacketAssignCellToCollar(targetEntityUUID, null)
        );
        m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Cell list
        renderCellList(graphics, mouseX, mouseY);
    }

    private void renderCellList(GuiGraphics graphics, int mouseX, int mouseY) {
        int listX = leftPos + 8;
        int listWidth = imageWidth - 16;
        int currentY = listStartY;

        for (int i = 0; i < cells.size(); i++) {
            PacketOpenCellSelector.CellOption cell = cells.get(i);

            // A row that would cross the bottom edge is not drawn, and neither is any row after
            // it. With listHeight 236, rows at offsets 0 to 196 are shown and drawing stops at
            // 224.
            if (currentY + entryHeight > listStartY + listHeight) break;

            // Check selection and hover state
            boolean isSelected = cell == selectedCell;
            boolean isHovered = mouseX >= listX && mouseX < listX + listWidth &&
                                mouseY >= currentY && mouseY < currentY + entryHeight;

            // Background
            int bgColor;
            if (isSelected) {
                bgColor = 0xFF8B4513; // Brown for selected
            } else if (isHovered) {
                bgColor = 0xFF777777;
            } else {
                // Unselected, unhovered rows alternate shades by list index.
                bgColor = i % 2 == 0 ? 0xFF555555 : 0xFF3D3D3D;
            }
            graphics.m_280509_(listX, currentY, listX + listWidth, currentY + entryHeight - 2, bgColor);

            // Radio button indicator
            int radioX = listX + 8;
            // Centres the 8-pixel indicator in the row: 28 / 2 - 4 = 10 pixels below the row top.
            int radioY = currentY + entryHeight / 2 - 4;
            if (isSelected) {
                graphics.m_280509_(radioX, radioY, radioX + 8, radioY + 8, 0xFF4CAF50); // Green filled
            } else {
                graphics.m_280509_(radioX, radioY, radioX + 8, radioY + 8, 0xFFAAAAAA); // Gray outline
                // Filling the inside with the row background leaves a 1-pixel gray border, which
                // reads as an empty radio button.
                graphics.m_280509_(radioX + 1, radioY + 1, radioX + 7, radioY + 7, bgColor);
            }

            // Cell name
            graphics.m_280488_(f_96547_, cell.displayName, listX + 24, currentY + 4, 0xFFFFFFFF);

            // Prisoner count with color coding
            String countStr = "[" + cell.prisonerCount + "/" + cell.maxPrisoners + "]";
            int countColor = cell.prisonerCount >= cell.maxPrisoners ? 0xFFFF9800 : 0xFFAAAAAA;
            graphics.m_280488_(f_96547_, countStr, listX + listWidth - f_96547_.m_92895_(countStr) - 8, currentY + 4, countColor);

            // "FULL" indicator
            if (cell.prisonerCount >= cell.maxPrisoners) {
                // A full cell gets a second-line label under its name, matching the click
                // handler's refusal to select it.
                graphics.m_280430_(f_96547_,
                    Component.m_237115_("gui.renmevio.cell_selector.status.full").m_130940_(ChatFormatting.RED),
                    listX + 24, currentY + 16, 0xFFF44336);
            }

            currentY += entryHeight;
        }

        // No cells message
        if (cells.isEmpty()) {
            graphics.m_280653_(f_96547_,
                Component.m_237115_("gui.renmevio.cell_selector.status.no_cells").m_130940_(net.minecraft.ChatFormatting.GRAY),
                leftPos + imageWidth / 2,
                listStartY + 20,
                0xFF666666
            );
            graphics.m_280653_(f_96547_,
                Component.m_237115_("gui.renmevio.cell_selector.status.use_cellwand").m_130940_(net.minecraft.ChatFormatting.ITALIC),
                leftPos + imageWidth / 2,
                listStartY + 35,
                0xFF666666
            );
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Check cell click
            int listX = leftPos + 8;
            int listWidth = imageWidth - 16;
            int currentY = listStartY;

            for (PacketOpenCellSelector.CellOption cell : cells) {
                // Uses the same fit rule as renderCellList, so rows that are not drawn cannot be
                // clicked.
                if (currentY + entryHeight > listStartY + listHeight) break;

                if (mouseX >= listX && mouseX < listX + listWidth &&
                    mouseY >= currentY && mouseY < currentY + entryHeight) {

                    // Don't allow selecting full cells
                    if (cell.prisonerCount < cell.maxPrisoners) {
                        // Reached only for cells below capacity. A click on a full row still
                        // returns true below, so it is consumed without changing the selection.
                        selectedCell = cell;
                        updateButtonStates();
                    }
                    return true;
                }
                currentY += entryHeight;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }
}
