package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.client.gui.util.GuiStatsRenderer;
import com.renmevio.remake.client.gui.util.GuiTextureHelper;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.cell.PacketRequestCellList;
import com.renmevio.remake.network.personality.PacketCancelCommand;
import com.renmevio.remake.network.personality.PacketCycleFollowDistance;
import com.renmevio.remake.network.personality.PacketDisciplineAction;
import com.renmevio.remake.network.personality.PacketGiveCommand;
import com.renmevio.remake.network.personality.PacketRequestNpcInventory;
import com.renmevio.remake.network.personality.PacketSelectJobCommand;
import com.renmevio.remake.network.personality.PacketToggleAutoRest;
import com.renmevio.remake.personality.DisciplineType;
import com.renmevio.remake.personality.NpcCommand;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * GUI Screen for the Command Wand.
 * Allows encaptors to give commands to their captives.
 *
 * 3 tabs:
 * STATUS: needs, mood, cell, home type, activity + discipline buttons
 * COMMAND: FOLLOW/distance/COME/HOME + STAY/SIT/KNEEL/IDLE
 * JOBS: FARM/MINE/FISH/BREED/SHEAR/COOK/TRANSFER/SORT/PATROL/GUARD/COLLECT/FETCH
 */
@OnlyIn(Dist.CLIENT)
public class CommandWandScreen extends Screen {

    /** Tabs available in the command wand GUI */
    private enum Tab {
        STATUS,
        COMMAND,
        JOBS,
    }

    private Tab currentTab = Tab.STATUS;

    private final UUID entityUUID;
    private final String npcName;
    private final String personalityName;
    private final String activeCommand;
    private final float hunger;
    private final float rest;
    private final float mood;
    private final String followDistanceMode;
    private final String homeType;
    private final boolean autoRestEnabled;
    private final String cellName;
    private final String cellQualityName;
    private final String activeJobLevelName;
    private final int activeJobXp;
    private final int activeJobXpMax;

    // GUI dimensions
    private static final int PANEL_WIDTH = 260;
    private static final int PANEL_HEIGHT = 330;
    private static final int MARGIN = 8;
    private static final int LINE_HEIGHT = 10;
    private static final int BUTTON_HEIGHT = 15;
    private static final int BTN_SPACING = 1;
    private static final int TAB_HEIGHT = 20;

    // Colors
    private static final int COLOR_WHITE = 0xFFFFFF;
    private static final int COLOR_GRAY = 0xAAAAAA;
    private static final int COLOR_ORANGE = 0xFF9800;

    private int leftPos;
    private int topPos;

    // Section header height (separator line + title)
    private static final int SECTION_HEADER_H = 16;

    /**
     * Create the command wand screen (without cell info).
     */
    public CommandWandScreen(UUID entityUUID, String npcName, String personalityName,
            String activeCommand, float hunger, float rest, float mood,
            String followDistanceMode, String homeType, boolean autoRestEnabled) {
        this(entityUUID, npcName, personalityName, activeCommand,
             hunger, rest, mood, followDistanceMode, homeType, autoRestEnabled,
             "", "", "", 0, 0);
    }

    /**
     * Create the command wand screen with cell info (without job info).
     */
    public CommandWandScreen(UUID entityUUID, String npcName, String personalityName,
            String activeCommand, float hunger, float rest, float mood,
            String followDistanceMode, String homeType, boolean autoRestEnabled,
            String cellName, String cellQualityName) {
        this(entityUUID, npcName, personalityName, activeCommand,
             hunger, rest, mood, followDistanceMode, homeType, autoRestEnabled,
             cellName, cellQualityName, "", 0, 0);
    }

    /**
     * Create the command wand screen with cell info and job info.
     */
    public CommandWandScreen(UUID entityUUID, String npcName, String personalityName,
            String activeCommand, float hunger, float rest, float mood,
            String followDistanceMode, String homeType, boolean autoRestEnabled,
            String cellName, String cellQualityName,
            String activeJobLevelName, int activeJobXp, int activeJobXpMax) {
        super(Component.m_237115_("gui.renmevio.command_wand"));
        this.entityUUID = entityUUID;
        this.npcName = npcName;
        this.personalityName = personalityName;
        this.activeCommand = activeCommand;
        this.hunger = hunger;
        this.rest = rest;
        this.mood = mood;
        this.followDistanceMode = followDistanceMode;
        this.homeType = homeType;
        this.autoRestEnabled = autoRestEnabled;
        this.cellName = cellName;
        this.cellQualityName = cellQualityName;
        this.activeJobLevelName = activeJobLevelName;
        this.activeJobXp = activeJobXp;
        this.activeJobXpMax = activeJobXpMax;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Centres the fixed 260x330 panel. A window smaller than the panel gives negative offsets,
        // and the panel is then clipped at the top and left.
        this.leftPos = (this.f_96543_ - PANEL_WIDTH) / 2;
        this.topPos = (this.f_96544_ - PANEL_HEIGHT) / 2;

        rebuildButtons();
    }

    /**
     * Rebuild all widgets for the active tab.
     */
    private void rebuildButtons() {
        // Every tab switch calls this again, so the widgets from the previous build are removed
        // before the new set is added.
        this.m_169413_();

        int contentX = leftPos + MARGIN;
        int contentWidth = PANEL_WIDTH - MARGIN * 2;

        // === Tab buttons ===
        int tabWidth = contentWidth / 3;
        int tabY = topPos + 30;

        Button statusTab = Button.m_253074_(
            Component.m_237115_("gui.renmevio.command_wand.tab.status"),
            b -> { this.currentTab = Tab.STATUS; rebuildButtons(); }
        ).m_252987_(contentX, tabY, tabWidth, TAB_HEIGHT).m_253136_();
        // The tab already shown is disabled, so the only clickable tabs lead somewhere else.
        statusTab.f_93623_ = (currentTab != Tab.STATUS);

        Button commandTab = Button.m_253074_(
            Component.m_237115_("gui.renmevio.command_wand.tab.command"),
            b -> { this.currentTab = Tab.COMMAND; rebuildButtons(); }
        ).m_252987_(contentX + tabWidth, tabY, tabWidth, TAB_HEIGHT).m_253136_();
        commandTab.f_93623_ = (currentTab != Tab.COMMAND);

        Button jobsTab = Button.m_253074_(
            Component.m_237115_("gui.renmevio.command_wand.tab.jobs"),
            b -> { this.currentTab = Tab.JOBS; rebuildButtons(); }
        ).m_252987_(contentX + tabWidth * 2, tabY, contentWidth - tabWidth * 2, TAB_HEIGHT).m_253136_();
        jobsTab.f_93623_ = (currentTab != Tab.JOBS);

        this.m_142416_(statusTab);
        this.m_142416_(commandTab);
        this.m_142416_(jobsTab);

        // Content starts after tabs
        int contentY = tabY + TAB_HEIGHT + 4;

        // Build widgets for the active tab
        switch (currentTab) {
            case STATUS -> buildStatusTab(contentX, contentWidth, contentY);
            case COMMAND -> buildCommandTab(contentX, contentWidth, contentY);
            case JOBS -> buildJobsTab(contentX, contentWidth, contentY);
        }

        // Bottom buttons (always visible regardless of tab)
        addBottomButtons();
    }

    /**
     * Compute the Y position where buttons start in the STATUS tab.
     */
    private int getStatusButtonsY(int startY) {
        // This must mirror each y step in renderStatusContent up to the home type line: 14
        // (header) + 14 (needs bars, barH + 6) + 12 (mood) + 12 (cell) + 14 (home) = 66. The two
        // buttons therefore sit at topPos + 120.
        int y = startY;
        y += LINE_HEIGHT + 4;       // Section header + gap
        y += LINE_HEIGHT + 4;       // Needs bars row
        y += LINE_HEIGHT + 2;       // Mood
        y += LINE_HEIGHT + 2;       // Cell
        y += LINE_HEIGHT + 4;       // Home type
        // Auto Rest + Follow Distance buttons
        return y;
    }

    // ========================
    // TAB BUILDERS
    // ========================

    private void buildStatusTab(int contentX, int contentWidth, int y) {
        // STATUS: 3 discipline buttons (Praise, Scold, Threaten) + 2 config buttons
        // All informational content (needs bars, mood, activity, XP) is drawn in renderStatusContent

        int halfWidth = (contentWidth - BTN_SPACING) / 2;

        // Calculate Y position for auto-rest/follow distance buttons (below the status lines)
        y = getStatusButtonsY(y);

        // Auto Rest + Follow Distance buttons
        addAutoRestButton(contentX, y, halfWidth);
        addFollowDistanceButton(contentX + halfWidth + BTN_SPACING, y, halfWidth);
        // This matches the 19-pixel spacer that renderStatusContent skips for this button row.
        y += BUTTON_HEIGHT + BTN_SPACING + 3;

        // --- Skip: Activity section header (drawn in render)
        y += LINE_HEIGHT + 4;

        // --- Skip: Activity line (drawn in render)
        y += LINE_HEIGHT;

        // --- Skip: Job XP (drawn in render)
        NpcCommand cmd = NpcCommand.fromString(activeCommand);
        // This uses the same condition as renderStatusContent, so the discipline row moves down
        // only when the job level and XP bar are actually drawn.
        if (cmd.isActiveJob() && !activeJobLevelName.isEmpty()) {
            y += LINE_HEIGHT;  // job level name
            y += 6;            // XP bar
        }
        y += LINE_HEIGHT - 2;

        // --- 3. Discipline buttons (Praise / Scold / Threaten)
        int thirdWidth = (contentWidth - BTN_SPACING * 2) / 3;

        Button praiseBtn = Button.m_253074_(
            Component.m_237115_("gui.renmevio.dialogue.praise"),
            b -> sendDiscipline(DisciplineType.PRAISE)
        ).m_252987_(contentX, y, thirdWidth, BUTTON_HEIGHT)
        .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.renmevio.dialogue.praise.tooltip")))
        .m_253136_();
        this.m_142416_(praiseBtn);

        Button scoldBtn = Button.m_253074_(
            Component.m_237115_("gui.renmevio.dialogue.scold"),
            b -> sendDiscipline(DisciplineType.SCOLD)
        ).m_252987_(contentX + thirdWidth + BTN_SPACING, y, thirdWidth, BUTTON_HEIGHT)
        .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.renmevio.dialogue.scold.tooltip")))
        .m_253136_();
        this.m_142416_(scoldBtn);

        Button threatenBtn = Button.m_253074_(
            Component.m_237115_("gui.renmevio.dialogue.threaten"),
            b -> sendDiscipline(DisciplineType.THREATEN)
        ).m_252987_(contentX + (thirdWidth + BTN_SPACING) * 2, y, thirdWidth, BUTTON_HEIGHT)
        .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.renmevio.dialogue.threaten.tooltip")))
        .m_253136_();
        this.m_142416_(threatenBtn);
    }

    private void buildCommandTab(int contentX, int contentWidth, int y) {
        // COMMAND tab: MOVEMENT + POSITION sections
        // FOLLOW | follow distance cycle | COME | GO_HOME
        // STAY | SIT | KNEEL | IDLE (4 position commands)

        // --- MOVEMENT section: section header line separator
        y += SECTION_HEADER_H;

        // Movement row: FOLLOW | follow distance cycle | COME | GO_HOME
        int followW = 50;
        int distW = 18;
        int comeW = 50;
        // 244 - 50 - 18 - 50 - 6 = 120. The 6 is the three 2-pixel gaps between the four movement
        // buttons.
        int goHomeW = contentWidth - followW - distW - comeW - 6;
        int x = contentX;

        addCommandButton(x, y, NpcCommand.FOLLOW, followW);
        x += followW + 2;
        addFollowDistanceCycleButton(x, y, distW);
        x += distW + 2;
        addCommandButton(x, y, NpcCommand.COME, comeW);
        x += comeW + 2;
        addCommandButton(x, y, NpcCommand.GO_HOME, goHomeW);
        y += BUTTON_HEIGHT + BTN_SPACING + 3;

        // --- POSITION section: section header line separator
        y += SECTION_HEADER_H;

        // Position row: STAY | SIT | KNEEL | IDLE
        int quarterWidth = (contentWidth - BTN_SPACING * 3) / 4;

        addCommandButton(contentX, y, NpcCommand.STAY, quarterWidth);
        addCommandButton(contentX + quarterWidth + BTN_SPACING, y, NpcCommand.SIT, quarterWidth);
        addCommandButton(contentX + (quarterWidth + BTN_SPACING) * 2, y, NpcCommand.KNEEL, quarterWidth);
        addCommandButton(contentX + (quarterWidth + BTN_SPACING) * 3, y, NpcCommand.IDLE, quarterWidth);
    }

    private void buildJobsTab(int contentX, int contentWidth, int y) {
        // JOBS tab: 5 categories
        // RESOURCE: FARM, MINE, FISH
        // ANIMAL: BREED, SHEAR
        // LOGISTICS: COOK, TRANSFER, SORT
        // SECURITY: PATROL, GUARD, COLLECT
        // UTILITY: Assign Cell, FETCH

        int thirdWidth = (contentWidth - BTN_SPACING * 2) / 3;
        // (244 - 1) / 2 = 121 per button in the two-column rows.
        int halfWidth = (contentWidth - BTN_SPACING) / 2;

        // --- RESOURCE section: section header line separator
        y += SECTION_HEADER_H;

        addWorkCommandButton(contentX, y, NpcCommand.FARM, thirdWidth);
        addCommandButton(contentX + thirdWidth + BTN_SPACING, y, NpcCommand.MINE, thirdWidth);
        addWorkCommandButton(contentX + (thirdWidth + BTN_SPACING) * 2, y, NpcCommand.FISH, thirdWidth);
        // Each section advances 16 (header) + 19 (row). renderJobsContent steps by the same 35, so
        // changing one requires changing the other.
        y += BUTTON_HEIGHT + BTN_SPACING + 3;

        // --- ANIMAL section: section header line separator
        y += SECTION_HEADER_H;

        addWorkCommandButton(contentX, y, NpcCommand.BREED, halfWidth);
        addWorkCommandButton(contentX + halfWidth + BTN_SPACING, y, NpcCommand.SHEAR, halfWidth);
        y += BUTTON_HEIGHT + BTN_SPACING + 3;

        // --- LOGISTICS section: section header line separator
        y += SECTION_HEADER_H;

        addWorkCommandButton(contentX, y, NpcCommand.COOK, thirdWidth);
        addWorkCommandButton(contentX + thirdWidth + BTN_SPACING, y, NpcCommand.TRANSFER, thirdWidth);
        addWorkCommandButton(contentX + (thirdWidth + BTN_SPACING) * 2, y, NpcCommand.SORT, thirdWidth);
        y += BUTTON_HEIGHT + BTN_SPACING + 3;

        // --- SECURITY section: section header line separator
        y += SECTION_HEADER_H;

        addCommandButton(contentX, y, NpcCommand.PATROL, thirdWidth);
        addCommandButton(contentX + thirdWidth + BTN_SPACING, y, NpcCommand.GUARD, thirdWidth);
        addCommandButton(contentX + (thirdWidth + BTN_SPACING) * 2, y, NpcCommand.COLLECT, thirdWidth);
        y += BUTTON_HEIGHT + BTN_SPACING + 3;

        // --- UTILITY section: section header line separator
        y += SECTION_HEADER_H;

        // FETCH uses addCommandButton, so it goes out as a plain command and not as a job
        // selection.
        addAssignCellButton(contentX, y, halfWidth);
        addCommandButton(contentX + halfWidth + BTN_SPACING, y, NpcCommand.FETCH, halfWidth);
    }

    // ========================
    // SHARED HELPERS
    // ========================

    /**
     * Add the bottom action buttons (Inventory, Stop Action, Close).
     * These are always visible regardless of tab.
     */
    private void addBottomButtons() {
        // Compact bottom bar: Inventory + Stop Action on one row, Close below
        int bottomBtnWidth = 90;
        int bottomBtnSpacing = 4;
        int totalBottomWidth = bottomBtnWidth * 2 + bottomBtnSpacing;
        // Two 90-wide buttons plus a 4 gap make 184, which centres at leftPos + 38.
        int bottomBtnX = leftPos + (PANEL_WIDTH - totalBottomWidth) / 2;

        // Close button — full width, at bottom
        int closeY = topPos + PANEL_HEIGHT - MARGIN - BUTTON_HEIGHT;
        Button closeBtn = Button.m_253074_(
            Component.m_237115_("gui.renmevio.close"),
            b -> m_7379_()
        ).m_252987_(bottomBtnX, closeY, totalBottomWidth, BUTTON_HEIGHT).m_253136_();
        this.m_142416_(closeBtn);

        // Inventory + Stop Action — same row, above close
        int actionY = closeY - BUTTON_HEIGHT - 3;
        Button inventoryBtn = Button.m_253074_(
            Component.m_237115_("gui.renmevio.command_wand.inventory"),
            b -> openInventory()
        ).m_252987_(bottomBtnX, actionY, bottomBtnWidth, BUTTON_HEIGHT).m_253136_();
        this.m_142416_(inventoryBtn);

        Button stopBtn = Button.m_253074_(
            Component.m_237115_("gui.renmevio.command_wand.stop_action"),
            b -> cancelCommand()
        ).m_252987_(bottomBtnX + bottomBtnWidth + bottomBtnSpacing, actionY, bottomBtnWidth, BUTTON_HEIGHT).m_253136_();
        // Stop is clickable only while some command other than "NONE" is active. activeCommand
        // must be non-null, or equals throws.
        stopBtn.f_93623_ = !activeCommand.equals("NONE");
        this.m_142416_(stopBtn);
    }

    /**
     * Add a button that sends the command immediately.
     */
    private void addCommandButton(int x, int y, NpcCommand command, int width) {
        // A button counts as active when the command's enum name exactly matches activeCommand
        // (case-sensitive). That button is disabled so the current command can't be re-sent.
        boolean isActive = activeCommand.equals(command.name());
        // The key is built from the enum name, e.g. FOLLOW gives "renmevio.command.follow" and
        // "renmevio.command.follow.tooltip". Renaming an enum constant therefore needs matching
        // language entries.
        Component label = Component.m_237115_("renmevio.command." + command.name().toLowerCase());

        Button btn = Button.m_253074_(label, b -> sendCommand(command))
            .m_252987_(x, y, width, BUTTON_HEIGHT)
            .m_257505_(Tooltip.m_257550_(Component.m_237115_(
                "renmevio.command." + command.name().toLowerCase() + ".tooltip")))
            .m_253136_();
        btn.f_93623_ = !isActive;
        this.m_142416_(btn);
    }

    /**
     * Add a button for JOBS tab commands (selects the job command).
     */
    private void addWorkCommandButton(int x, int y, NpcCommand command, int width) {
        // Same active/disabled rule as addCommandButton, but the click sends a job selection
        // instead of a direct command.
        boolean isActive = activeCommand.equals(command.name());
        Component label = Component.m_237115_("renmevio.command." + command.name().toLowerCase());

        Button btn = Button.m_253074_(label, b -> selectWorkCommand(command))
            .m_252987_(x, y, width, BUTTON_HEIGHT)
            .m_257505_(Tooltip.m_257550_(Component.m_237115_(
                "renmevio.command." + command.name().toLowerCase() + ".tooltip")))
            .m_253136_();
        btn.f_93623_ = !isActive;
        this.m_142416_(btn);
    }

    /**
     * Add mini follow distance cycle button (H/C/F indicator).
     */
    private void addFollowDistanceCycleButton(int x, int y, int width) {
        // Modes other than HEEL, CLOSE or FAR show "?". The tooltip still builds its key from the
        // lowercased raw mode.
        String modeText = switch (followDistanceMode) {
            case "HEEL" -> "H";
            case "CLOSE" -> "C";
            case "FAR" -> "F";
            default -> "?";
        };

        Component tooltip = Component.m_237115_("gui.renmevio.command_wand.follow_distance.tooltip")
            .m_130946_("\n")
            .m_7220_(Component.m_237115_("gui.renmevio.command_wand.follow_distance.current"))
            .m_130946_(": ")
            .m_7220_(Component.m_237115_("renmevio.follow_distance." + followDistanceMode.toLowerCase()));

        Button btn = Button.m_253074_(Component.m_237113_(modeText), b -> cycleFollowDistance())
            .m_252987_(x, y, width, BUTTON_HEIGHT)
            .m_257505_(Tooltip.m_257550_(tooltip))
            .m_253136_();
        this.m_142416_(btn);
    }

    /**
     * Add follow distance cycle button (full-width version).
     */
    private void addFollowDistanceButton(int x, int y, int width) {
        String modeText = switch (followDistanceMode) {
            case "HEEL" -> "H";
            case "CLOSE" -> "C";
            case "FAR" -> "F";
            default -> "?";
        };

        Component label = Component.m_237115_("gui.renmevio.command_wand.follow_distance")
            .m_130946_(": " + modeText);

        Component tooltip = Component.m_237115_("gui.renmevio.command_wand.follow_distance.tooltip")
            .m_130946_("\n")
            .m_7220_(Component.m_237115_("gui.renmevio.command_wand.follow_distance.current"))
            .m_130946_(": ")
            .m_7220_(Component.m_237115_("renmevio.follow_distance." + followDistanceMode.toLowerCase()));

        Button btn = Button.m_253074_(label, b -> cycleFollowDistance())
            .m_252987_(x, y, width, BUTTON_HEIGHT)
            .m_257505_(Tooltip.m_257550_(tooltip))
            .m_253136_();
        this.m_142416_(btn);
    }

    /**
     * Add auto-rest toggle button.
     */
    private void addAutoRestButton(int x, int y, int width) {
        String stateText = autoRestEnabled ? "ON" : "OFF";

        Component label = Component.m_237115_("gui.renmevio.command_wand.auto_rest")
            .m_130946_(": " + stateText);

        Button btn = Button.m_253074_(label, b -> toggleAutoRest())
            .m_252987_(x, y, width, BUTTON_HEIGHT)
            .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.renmevio.command_wand.auto_rest.tooltip")))
            .m_253136_();

        // Auto-rest can only be toggled when the NPC has a cell. An empty cellName disables it.
        btn.f_93623_ = !cellName.isEmpty();
        this.m_142416_(btn);
    }

    /**
     * Add the "Assign to Cell" button that opens a cell selector screen.
     */
    private void addAssignCellButton(int x, int y, int width) {
        Component label = cellName.isEmpty()
            ? Component.m_237115_("gui.renmevio.command_wand.assign_cell")
            : Component.m_237115_("gui.renmevio.command_wand.assign_cell").m_130946_(" \u2713");

        Component tooltip = cellName.isEmpty()
            ? Component.m_237115_("gui.renmevio.command_wand.assign_cell.tooltip")
            : Component.m_237115_("gui.renmevio.command_wand.assign_cell.tooltip.assigned").m_130946_(": " + cellName);

        Button btn = Button.m_253074_(label, b -> openCellSelector())
            .m_252987_(x, y, width, BUTTON_HEIGHT)
            .m_257505_(Tooltip.m_257550_(tooltip))
            .m_253136_();
        this.m_142416_(btn);
    }

    /**
     * Send command to server.
     */
    private void sendCommand(NpcCommand command) {
        // The screen closes after sending. Its fields are a snapshot taken at open time, so the
        // new state appears only when the screen is opened again with fresh values.
        ModNetwork.sendToServer(new PacketGiveCommand(entityUUID, command, null));
        this.m_7379_();
    }

    /**
     * Select a work command from the JOBS tab.
     */
    private void selectWorkCommand(NpcCommand command) {
        ModNetwork.sendToServer(new PacketSelectJobCommand(entityUUID, command));
        this.m_7379_();
    }

    /**
     * Cycle follow distance.
     */
    private void cycleFollowDistance() {
        // The screen stays open here. The label is built from the final followDistanceMode, so it
        // keeps showing the mode from open time.
        ModNetwork.sendToServer(new PacketCycleFollowDistance(entityUUID, true));
    }

    /**
     * Toggle auto-rest.
     */
    private void toggleAutoRest() {
        // Like the distance cycle, this leaves the screen open and the ON/OFF label unchanged.
        ModNetwork.sendToServer(new PacketToggleAutoRest(entityUUID, true));
    }

    /**
     * Open the NPC's inventory GUI.
     */
    private void openInventory() {
        ModNetwork.sendToServer(new PacketRequestNpcInventory(entityUUID));
    }

    /**
     * Open the cell selector screen.
     */
    private void openCellSelector() {
        ModNetwork.sendToServer(new PacketRequestCellList(entityUUID));
    }

    /**
     * Cancel the current command and close the GUI.
     */
    private void cancelCommand() {
        ModNetwork.sendToServer(new PacketCancelCommand(entityUUID));
        this.m_7379_();
    }

    /**
     * Send a discipline action to the server.
     * Resolves the entity UUID to an entity ID, then sends PacketDisciplineAction
     * and closes the GUI. Does nothing if the entity is not loaded client-side.
     */
    private void sendDiscipline(DisciplineType type) {
        // The discipline packet takes the client-side entity id, not the UUID. If the entity is
        // not found (-1), nothing is sent and the screen stays open.
        int entityId = getEntityIdFromUUID(entityUUID);
        if (entityId != -1) {
            ModNetwork.sendToServer(new PacketDisciplineAction(entityId, type));
            this.m_7379_();
        }
    }

    /**
     * Resolve entity ID from UUID via Minecraft client level scanning.
     * @return entity ID or -1 if not found
     */
    private int getEntityIdFromUUID(UUID uuid) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            // Linear scan of every entity in the client level. The first UUID match wins. With no
            // level loaded, the result is -1.
            for (Entity entity : mc.f_91073_.m_104735_()) {
                if (entity.m_20148_().equals(uuid)) {
                    return entity.m_19879_();
                }
            }
        }
        return -1;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        // Render panel background with beveled border
        GuiTextureHelper.renderBeveledPanel(graphics, leftPos, topPos, PANEL_WIDTH, PANEL_HEIGHT);

        int contentX = leftPos + MARGIN;
        int contentWidth = PANEL_WIDTH - MARGIN * 2;
        int y = topPos + MARGIN;

        // === Header (always visible): Entity name, personality, mood dot ===
        graphics.m_280137_(this.f_96547_, npcName, leftPos + PANEL_WIDTH / 2, y, COLOR_WHITE);
        y += LINE_HEIGHT;

        // Mood dot
        int moodDotColor = mood >= 70 ? 0xFF4CAF50 : mood >= 40 ? 0xFFFF9800 : 0xFFF44336;
        int personalityWidth = this.f_96547_.m_92895_(personalityName);
        int headerCenterX = leftPos + PANEL_WIDTH / 2;
        // The 8 is the 5-pixel dot plus a 3-pixel gap; text and dot are centred as one unit. For
        // text 40 wide, the dot starts at centre - 24 and the text at centre - 16.
        int textStartX = headerCenterX - (personalityWidth + 8) / 2;
        graphics.m_280056_(this.f_96547_, personalityName, textStartX + 8, y, COLOR_GRAY, false);
        graphics.m_280509_(textStartX, y + 2, textStartX + 5, y + 7, moodDotColor);
        y += LINE_HEIGHT + 3;

        // === Tab-specific content (starts below the tab buttons) ===
        y = topPos + 30 + TAB_HEIGHT + 4;

        switch (currentTab) {
            case STATUS -> renderStatusContent(graphics, contentX, contentWidth, y, mouseX, mouseY);
            case COMMAND -> renderCommandContent(graphics, contentX, contentWidth, y);
            case JOBS -> renderJobsContent(graphics, contentX, contentWidth, y);
        }

        // Widgets are drawn last, so they appear above the panel and section text.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    // ========================
    // TAB RENDERERS
    // ========================

    /**
     * Render STATUS tab: needs bars, mood, cell, home type, activity, job XP.
     * 3 discipline buttons + 2 config buttons (auto-rest, follow distance) are rendered as widgets.
     */
    private void renderStatusContent(GuiGraphics graphics, int contentX, int contentWidth, int y,
            int mouseX, int mouseY) {
        // Needs bars
        renderSectionHeader(graphics, contentX, contentWidth, y, "gui.renmevio.command_wand.needs");
        y += LINE_HEIGHT + 4;

        int barW = 80;
        int barH = 8;

        // Label widths come from the translated text plus a 4-pixel gap, so the bars move with the
        // language in use.
        int hungerLabelW = this.f_96547_.m_92895_(Component.m_237115_("renmevio.need.hunger").getString()) + 4;
        graphics.m_280614_(this.f_96547_, Component.m_237115_("renmevio.need.hunger"),
            contentX, y, COLOR_GRAY, false);
        renderNeedBar(graphics, contentX + hungerLabelW, y, barW, barH, hunger);

        // The rest column starts 4 pixels past the content midpoint, i.e. contentX + 126.
        int restX = contentX + contentWidth / 2 + 4;
        int restLabelW = this.f_96547_.m_92895_(Component.m_237115_("renmevio.need.rest").getString()) + 4;
        graphics.m_280614_(this.f_96547_, Component.m_237115_("renmevio.need.rest"),
            restX, y, COLOR_GRAY, false);
        renderNeedBar(graphics, restX + restLabelW, y, barW, barH, rest);

        // Tooltips for needs bars
        if (mouseX >= contentX + hungerLabelW && mouseX <= contentX + hungerLabelW + barW
                && mouseY >= y && mouseY <= y + barH) {
            // The cast truncates, so 67.9 shows as "67%".
            graphics.m_280557_(this.f_96547_, Component.m_237113_((int) hunger + "%"), mouseX, mouseY);
        }
        if (mouseX >= restX + restLabelW && mouseX <= restX + restLabelW + barW
                && mouseY >= y && mouseY <= y + barH) {
            graphics.m_280557_(this.f_96547_, Component.m_237113_((int) rest + "%"), mouseX, mouseY);
        }
        // barH + 6 = 14, the same as the LINE_HEIGHT + 4 step that getStatusButtonsY assumes for
        // this row.
        y += barH + 6;

        // Mood (number + color)
        int moodColor = GuiStatsRenderer.getValueColor(mood);
        // The English word is used only to build the translation key. The visible text comes from
        // the language file.
        String moodWord = mood >= 70 ? "Happy" : mood >= 40 ? "Neutral" : "Sad";

        Component moodKey = Component.m_237115_("gui.renmevio.command_wand.mood." + moodWord.toLowerCase());
        graphics.m_280614_(this.f_96547_,
            Component.m_237115_("gui.renmevio.command_wand.mood")
                .m_130946_(": " + (int) mood + "% (").m_7220_(moodKey).m_130946_(")"),
            contentX, y, moodColor, false);
        y += LINE_HEIGHT + 2;

        // Cell info
        String cellDisplay = cellName.isEmpty() ? "-" : cellName;
        // The quality is appended even when there is no cell name, giving "- (quality)".
        if (!cellQualityName.isEmpty()) {
            cellDisplay += " (" + cellQualityName + ")";
        }
        graphics.m_280614_(this.f_96547_,
            Component.m_237115_("gui.renmevio.command_wand.cell").m_130946_(": " + cellDisplay),
            contentX, y, COLOR_GRAY, false);
        y += LINE_HEIGHT + 2;

        // Home type
        graphics.m_280614_(this.f_96547_,
            Component.m_237115_("gui.renmevio.command_wand.home_type")
                .m_130946_(": ").m_7220_(Component.m_237115_("gui.renmevio.command_wand.home_type." + homeType.toLowerCase())),
            contentX, y, COLOR_GRAY, false);
        y += LINE_HEIGHT + 4;

        // Spacer for auto-rest/follow distance buttons drawn in buildStatusTab
        y += BUTTON_HEIGHT + BTN_SPACING + 3;

        // Job activity + XP
        renderSectionHeader(graphics, contentX, contentWidth, y, "gui.renmevio.command_wand.section.activity");
        y += LINE_HEIGHT + 4;
        NpcCommand cmd = NpcCommand.fromString(activeCommand);
        // Any command other than "NONE" is shown in orange through a key built from its lowercased
        // name.
        if (!activeCommand.equals("NONE")) {
            graphics.m_280614_(this.f_96547_,
                Component.m_237115_("renmevio.command." + activeCommand.toLowerCase()),
                contentX, y, COLOR_ORANGE, false);
        } else {
            graphics.m_280614_(this.f_96547_,
                Component.m_237115_("renmevio.command.none"),
                contentX, y, 0x666666, false);
        }
        y += LINE_HEIGHT;

        if (cmd.isActiveJob() && !activeJobLevelName.isEmpty()) {
            graphics.m_280056_(this.f_96547_,
                activeJobLevelName + " (" + activeJobXp + "/" + activeJobXpMax + ")",
                contentX, y, COLOR_GRAY, false);
            y += LINE_HEIGHT;
            // XP bar
            // A zero or negative maximum gives an empty bar instead of dividing by zero. For
            // example, 50 / 200 fills a quarter.
            float xpProgress = activeJobXpMax > 0 ? (float) activeJobXp / activeJobXpMax : 0f;
            GuiTextureHelper.renderXpBar(graphics, contentX, y, contentWidth, xpProgress);
        }
    }

    private void renderNeedBar(GuiGraphics graphics, int x, int y, int w, int h, float value) {
        graphics.m_280509_(x, y, x + w, y + h, 0xFF000000);
        // value is read as a percentage, e.g. 50 on an 80-wide bar fills 40 pixels. The fill is
        // truncated to whole pixels.
        int fillW = (int)(w * (value / 100f));
        int barColor = value >= 70 ? 0xFF4CAF50 : value >= 40 ? 0xFFFF9800 : 0xFFF44336;
        // Zero or negative fill draws only the black background.
        if (fillW > 0) graphics.m_280509_(x, y, x + fillW, y + h, barColor);
    }

    /**
     * Render COMMAND tab: section headers for all command groups.
     */
    private void renderCommandContent(GuiGraphics graphics, int contentX, int contentWidth, int y) {
        // MOVEMENT section header (buttons drawn in buildCommandTab)
        renderSectionHeader(graphics, contentX, contentWidth, y, "gui.renmevio.command_wand.section.movement");
        // 16 (section header) + 19 (button row step) = 35. This must match the y advance in
        // buildCommandTab between the two sections.
        y += BUTTON_HEIGHT + BTN_SPACING + 19; // section header + button row + spacing

        // POSITION section header (buttons drawn in buildCommandTab)
        renderSectionHeader(graphics, contentX, contentWidth, y, "gui.renmevio.command_wand.section.position");
    }

    /**
     * Render JOBS tab: 5 category section headers.
     */
    private void renderJobsContent(GuiGraphics graphics, int contentX, int contentWidth, int y) {
        // RESOURCE section header (buttons drawn in buildJobsTab)
        renderSectionHeader(graphics, contentX, contentWidth, y, "gui.renmevio.command_wand.section.resource");
        y += BUTTON_HEIGHT + BTN_SPACING + 19; // section header + button row + spacing

        // ANIMAL section header
        renderSectionHeader(graphics, contentX, contentWidth, y, "gui.renmevio.command_wand.section.animal");
        y += BUTTON_HEIGHT + BTN_SPACING + 19;

        // LOGISTICS section header
        renderSectionHeader(graphics, contentX, contentWidth, y, "gui.renmevio.command_wand.section.logistics");
        y += BUTTON_HEIGHT + BTN_SPACING + 19;

        // SECURITY section header
        renderSectionHeader(graphics, contentX, contentWidth, y, "gui.renmevio.command_wand.section.security");
        y += BUTTON_HEIGHT + BTN_SPACING + 19;

        // UTILITY section header
        renderSectionHeader(graphics, contentX, contentWidth, y, "gui.renmevio.command_wand.section.utility");
    }

    /**
     * Render a single-line section header.
     * Layout: 1px horizontal separator line + title text below it.
     */
    private void renderSectionHeader(GuiGraphics graphics, int x, int contentWidth, int y, String translationKey) {
        // Horizontal separator line above the header
        graphics.m_280509_(x, y, x + contentWidth, y + 1, 0xFF373737);
        // Header text
        graphics.m_280614_(this.f_96547_, Component.m_237115_(translationKey),
            x, y + 4, COLOR_WHITE, false);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
