/*
 * Builds a fixed-width client menu for one cell core from values handed to its constructor: a
 * vertical column of buttons plus, on request, a block of scan statistics. Changes go to the
 * server, where PacketCoreMenuAction carries corePos with an action and PacketRenameCell carries
 * cellId with the new name. Two mutable flags, showInfo and renameMode, shape the layout, and
 * toggling either calls m_232761_ so m_7856_ builds the column again. The statistics are final, so
 * an instance only ever shows the values it was created with.
 */
package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.client.gui.util.GuiRenderUtil;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.cell.PacketCoreMenuAction;
import com.renmevio.remake.network.cell.PacketRenameCell;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Cell core menu.
 * Provides scan info, feature setup buttons, cell renaming, and rescanning.
 *
 * Layout (top to bottom):
 *   - Header: cell name
 *   - Set Spawn button
 *   - Set Delivery button
 *   - Set Disguise button
 *   - Rename button, or [text field] [OK] while renaming
 *   - Rescan button
 *   - Info toggle button
 *   - Close button
 *   - Info section (collapsible): scan results summary
 */
@OnlyIn(Dist.CLIENT)
public class CellCoreScreen extends Screen {

    /**
     * Column width, used both for centring leftPos and for the background rectangle.
     */
    private static final int PANEL_WIDTH = 180;

    /**
     * Height without the info block. 90 is added while showInfo is true, and the info text starts
     * 10 pixels above this height.
     */
    private static final int PANEL_HEIGHT = 243; // compact: no info section

    private static final int BUTTON_WIDTH = 160;
    private static final int BUTTON_HEIGHT = 20;
    /**
     * Buttons sit at MARGIN + 2, that is 10 pixels in, which leaves 10 on the right for a 160-wide
     * button in the 180-wide panel.
     */
    private static final int MARGIN = 8;

    /**
     * Identifies the core in every PacketCoreMenuAction.
     */
    private final BlockPos corePos;
    /**
     * Only the rename packet uses this.
     */
    private final UUID cellId;
    private final String cellName;
    /**
     * Matched against fixed strings in getStateColor and passed as an argument to the state
     * translation.
     */
    private final String stateName;
    private final int interiorVolume;
    private final int wallCount;
    private final int breachCount;
    private final int prisonerCount;
    private final int bedCount;
    private final int doorCount;
    private final int anchorCount;
    /**
     * These flags only affect the Set line of the info block.
     */
    private final boolean hasSpawn;
    private final boolean hasDelivery;
    private final boolean hasDisguise;

    /**
     * Decides panel height in both m_7856_ and m_88315_, so the two stay aligned.
     */
    private boolean showInfo = false;
    /**
     * While true, m_7856_ builds a text field and OK button where the rename button would be.
     */
    private boolean renameMode = false;
    /**
     * Only assigned while renameMode is true, and only the OK handler reads it.
     */
    private EditBox renameBox;

    /**
     * Set in m_7856_. topPos only places buttons, because m_88315_ recomputes its own top.
     */
    private int leftPos;
    private int topPos;

    public CellCoreScreen(BlockPos corePos, UUID cellId, String cellName,
                          String stateName, int interiorVolume, int wallCount,
                          int breachCount, int prisonerCount, int bedCount,
                          int doorCount, int anchorCount,
                          boolean hasSpawn, boolean hasDelivery, boolean hasDisguise) {
        super(Component.m_237115_("gui.renmevio.cell_core"));
        this.corePos = corePos;
        this.cellId = cellId;
        // Null or empty names become Cell Core, which the rename field later treats as no custom
        // name and leaves empty.
        this.cellName = (cellName != null && !cellName.isEmpty()) ? cellName : "Cell Core";
        this.stateName = stateName;
        this.interiorVolume = interiorVolume;
        this.wallCount = wallCount;
        this.breachCount = breachCount;
        this.prisonerCount = prisonerCount;
        this.bedCount = bedCount;
        this.doorCount = doorCount;
        this.anchorCount = anchorCount;
        this.hasSpawn = hasSpawn;
        this.hasDelivery = hasDelivery;
        this.hasDisguise = hasDisguise;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Showing info grows the panel from 243 to 333 and centres it again; with f_96544_ 400,
        // topPos moves from 78 to 33.
        int panelHeight = showInfo ? PANEL_HEIGHT + 90 : PANEL_HEIGHT;
        this.leftPos = (this.f_96543_ - PANEL_WIDTH) / 2;
        this.topPos = (this.f_96544_ - panelHeight) / 2;

        // Each row below advances 23: a 20-pixel button plus a 3-pixel gap.
        int btnX = this.leftPos + MARGIN + 2;
        int currentY = this.topPos + 24;

        // ---- Set Spawn ----
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("gui.renmevio.cell_core.set_spawn"),
            b -> {
                // Sends the action and closes at once. All three set buttons do this, while rescan
                // leaves the screen open.
                ModNetwork.sendToServer(new PacketCoreMenuAction(
                        this.corePos, PacketCoreMenuAction.Action.SET_SPAWN));
                this.m_7379_();
            }
        ).m_252987_(btnX, currentY, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
        currentY += 23;

        // ---- Set Delivery ----
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("gui.renmevio.cell_core.set_delivery"),
            b -> {
                ModNetwork.sendToServer(new PacketCoreMenuAction(
                        this.corePos, PacketCoreMenuAction.Action.SET_DELIVERY));
                this.m_7379_();
            }
        ).m_252987_(btnX, currentY, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
        currentY += 23;

        // ---- Set Disguise ----
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("gui.renmevio.cell_core.set_disguise"),
            b -> {
                ModNetwork.sendToServer(new PacketCoreMenuAction(
                        this.corePos, PacketCoreMenuAction.Action.SET_DISGUISE));
                this.m_7379_();
            }
        ).m_252987_(btnX, currentY, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
        currentY += 23;

        // ---- Rename ----
        if (this.renameMode) {
            // The field is 110 wide and the 46-wide OK button starts at btnX + 114, leaving a
            // 4-pixel gap so both fit in one button row.
            this.renameBox = new EditBox(this.f_96547_, btnX, currentY,
                    BUTTON_WIDTH - 50, BUTTON_HEIGHT,
                    Component.m_237115_("gui.renmevio.cell_core.cell_name"));
            this.renameBox.m_94199_(32);
            // Pre-fill with current name (but not the default "Cell Core")
            String currentName = this.cellName.equals("Cell Core") ? "" : this.cellName;
            this.renameBox.m_94144_(currentName);
            this.m_142416_(this.renameBox);
            this.renameBox.m_93692_(true);
            this.m_7522_(this.renameBox);

            this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.renmevio.cell_core.button.ok"),
                b -> {
                    // The trimmed text is sent as typed, empty included, and the screen closes
                    // without waiting for a reply.
                    String newName = this.renameBox.m_94155_().trim();
                    ModNetwork.sendToServer(new PacketRenameCell(this.cellId, newName));
                    this.renameMode = false;
                    this.m_7379_();
                }
            ).m_252987_(btnX + BUTTON_WIDTH - 46, currentY, 46, BUTTON_HEIGHT).m_253136_());
            currentY += 23;
        } else {
            this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.renmevio.cell_core.rename"),
                b -> {
                    this.renameMode = true;
                    // Rebuilding puts the text field and OK button at this same y. Both branches
                    // advance 23, so rows below do not move.
                    this.m_232761_(); // rebuild widgets
                }
            ).m_252987_(btnX, currentY, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
            currentY += 23;
        }

        // ---- Rescan ----
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("gui.renmevio.cell_core.rescan"),
            b -> {
                // Only sends the request. The screen stays open and keeps showing the statistics
                // it was built with.
                ModNetwork.sendToServer(new PacketCoreMenuAction(
                        this.corePos, PacketCoreMenuAction.Action.RESCAN));
            }
        ).m_252987_(btnX, currentY, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
        currentY += 23;

        // ---- Info toggle ----
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("gui.renmevio.cell_core.info"),
            b -> {
                // Flipping showInfo changes panelHeight on rebuild, which moves every button by
                // 45: (h - 243) / 2 and (h - 333) / 2 always differ by 45.
                this.showInfo = !this.showInfo;
                this.m_232761_(); // rebuild
            }
        ).m_252987_(btnX, currentY, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
        // 26 rather than 23 leaves a 6-pixel gap before Close.
        currentY += 26;

        // ---- Close ----
        this.m_142416_(Button.m_253074_(
            Component.m_237115_("gui.renmevio.cell_core.close"),
            b -> this.m_7379_()
        ).m_252987_(btnX, currentY, BUTTON_WIDTH, BUTTON_HEIGHT).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first, then the panel, header and info text, so each layer
        // covers the one before.
        this.m_280273_(graphics);

        int panelHeight = showInfo ? PANEL_HEIGHT + 90 : PANEL_HEIGHT;
        // Uses the same formula as topPos in m_7856_, so the panel lines up with the buttons.
        int panelTopPos = (this.f_96544_ - panelHeight) / 2;

        // Panel background
        graphics.m_280509_(this.leftPos, panelTopPos,
                this.leftPos + PANEL_WIDTH, panelTopPos + panelHeight, 0xFF2D2D2D);
        // The border has the same bounds as the fill just drawn.
        GuiRenderUtil.drawBorder(graphics, this.leftPos, panelTopPos,
                PANEL_WIDTH, panelHeight, 0xFF4A4A4A);

        // Cell name header
        graphics.m_280137_(this.f_96547_, this.cellName,
                this.leftPos + PANEL_WIDTH / 2, panelTopPos + 8, 0xFFFFFFFF);

        // Info section
        if (showInfo) {
            // Info lines start 10 above the compact panel's bottom and step 10, so the sixth line
            // starts 50 past PANEL_HEIGHT, inside the extra 90.
            int infoY = panelTopPos + PANEL_HEIGHT - 10;
            int infoX = this.leftPos + MARGIN;
            int lineH = 10;

            // State with color
            graphics.m_280488_(this.f_96547_,
                    Component.m_237110_("gui.renmevio.cell_core.info.state", this.stateName).getString(),
                    infoX, infoY, getStateColor());
            infoY += lineH;

            // Interior
            graphics.m_280488_(this.f_96547_,
                    Component.m_237110_("gui.renmevio.cell_core.info.interior", this.interiorVolume).getString(),
                    infoX, infoY, 0xFFAAAAAA);
            infoY += lineH;

            // Walls + breaches
            String wallStr = this.breachCount > 0
                    ? Component.m_237110_("gui.renmevio.cell_core.info.walls_breached", this.wallCount, this.breachCount).getString()
                    : Component.m_237110_("gui.renmevio.cell_core.info.walls", this.wallCount).getString();
            // With any breach the walls line uses a key that also takes breachCount, and it turns
            // orange; otherwise it is grey.
            graphics.m_280488_(this.f_96547_, wallStr,
                    infoX, infoY, this.breachCount > 0 ? 0xFFFF9800 : 0xFFAAAAAA);
            infoY += lineH;

            // Prisoners
            graphics.m_280488_(this.f_96547_,
                    Component.m_237110_("gui.renmevio.cell_core.info.prisoners", this.prisonerCount).getString(),
                    infoX, infoY, 0xFFAAAAAA);
            infoY += lineH;

            // Furniture
            graphics.m_280488_(this.f_96547_,
                    Component.m_237110_("gui.renmevio.cell_core.info.beds_doors_anchors", this.bedCount, this.doorCount, this.anchorCount).getString(),
                    infoX, infoY, 0xFFAAAAAA);
            infoY += lineH;

            // Set features
            StringBuilder features = new StringBuilder();
            // Each set feature adds its translated label and a space, and the trailing space is
            // trimmed when drawn. With no feature set, the none_set text is used instead.
            if (this.hasSpawn) features.append(Component.m_237115_("gui.renmevio.cell_core.info.feature_spawn").getString()).append(" ");
            if (this.hasDelivery) features.append(Component.m_237115_("gui.renmevio.cell_core.info.feature_delivery").getString()).append(" ");
            if (this.hasDisguise) features.append(Component.m_237115_("gui.renmevio.cell_core.info.feature_disguise").getString());
            String setStr = features.isEmpty() ? Component.m_237115_("gui.renmevio.cell_core.info.none_set").getString() : features.toString();
            graphics.m_280488_(this.f_96547_,
                    Component.m_237110_("gui.renmevio.cell_core.info.set", setStr.trim()).getString(),
                    infoX, infoY, 0xFFAAAAAA);
        }

        // Buttons and the text field are painted last, over the panel.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private int getStateColor() {
        // Matches exact lowercase strings, and any other value is grey. A null stateName throws
        // NullPointerException, as any String switch does.
        return switch (this.stateName) {
            case "intact" -> 0xFF4CAF50;
            case "breached" -> 0xFFFF9800;
            case "compromised" -> 0xFFF44336;
            default -> 0xFFAAAAAA;
        };
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
