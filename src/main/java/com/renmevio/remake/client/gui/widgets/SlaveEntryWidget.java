/*
 * Draws one row of a list of captive entities and turns clicks on that row into callbacks. On each
 * render it stores the row bounds, fills and borders the row, and draws three areas: a posed model
 * of the entity on the left, text and status rows in the middle, and up to four action buttons on
 * the right. The buttons are rebuilt from the entity's current restraints and collar on every
 * render and kept in cachedButtons. The click handler hit-tests against that cached list, so
 * clicks can only reach a button after at least one render.
 */
package com.renmevio.remake.client.gui.widgets;

import com.google.common.collect.ImmutableList;
import com.renmevio.remake.client.gui.util.GuiColors;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.items.ItemGpsCollar;
import com.renmevio.remake.items.base.ItemCollar;
import com.renmevio.remake.state.I_Kidnapped;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Quaternionf;

/**
 * A single row entry in the slave list.
 * Shows: entity preview | name | status icons | action buttons
 */
@OnlyIn(Dist.CLIENT)
public class SlaveEntryWidget extends ContainerObjectSelectionList.Entry<SlaveEntryWidget> {

    /**
     * The tracked captive; every status, button and preview is read from it again on each frame,
     * so the row follows live changes without being rebuilt.
     */
    private final I_Kidnapped slave;
    private final Minecraft mc;

    // Callbacks
    private final Consumer<I_Kidnapped> onAdjust;
    /**
     * Each callback may be null; the button lambdas check before calling, so a null callback makes
     * its button do nothing instead of throwing.
     */
    private final Consumer<I_Kidnapped> onShock;
    private final Consumer<I_Kidnapped> onLocate;
    private final Consumer<I_Kidnapped> onFree;

    // Layout
    private static final int BUTTON_W = 42;
    private static final int BUTTON_H = 16;
    private static final int BUTTON_GAP = 3;
    private static final int BUTTON_COL_GAP = 4;
    /**
     * Two 42-pixel columns with a 4-pixel gap give a grid 88 pixels wide, and the centre text area
     * is sized from this figure.
     */
    private static final int BUTTON_GRID_W = BUTTON_W * 2 + BUTTON_COL_GAP;

    // Entity preview area
    private static final int PREVIEW_SIZE = 50;

    /**
     * Swatch colours for the status icons; each letter in buildStatusList pairs with exactly one
     * of these.
     */
    private static final int COLOR_BOUND = 0xFF8B4513;
    private static final int COLOR_GAGGED = 0xFFFF6B6B;
    private static final int COLOR_BLIND = 0xFF333333;
    private static final int COLOR_DEAF = 0xFFFFD93D;
    private static final int COLOR_COLLAR = 0xFF6BCB77;
    private static final int COLOR_MITTENS = 0xFFFF9F43;

    // Cached button positions for click detection
    private List<ButtonInfo> cachedButtons;
    /**
     * Row bounds from the most recent render; they are overwritten each frame along with
     * cachedButtons.
     */
    private int lastRenderLeft;
    private int lastRenderTop;
    private int lastRenderWidth;

    /**
     * Fetches the client instance once here, so the font and local player are read from the same
     * object on every frame.
     */
    public SlaveEntryWidget(
        I_Kidnapped slave,
        Consumer<I_Kidnapped> onAdjust,
        Consumer<I_Kidnapped> onShock,
        Consumer<I_Kidnapped> onLocate,
        Consumer<I_Kidnapped> onFree
    ) {
        this.slave = slave;
        this.mc = Minecraft.m_91087_();
        this.onAdjust = onAdjust;
        this.onShock = onShock;
        this.onLocate = onLocate;
        this.onFree = onFree;
    }

    /**
     * Called per frame with the row's index, bounds, mouse position, hover flag and partial tick,
     * and draws the layers back to front.
     */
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
        this.lastRenderLeft = left;
        this.lastRenderTop = top;
        this.lastRenderWidth = width;

        Font font = mc.f_91062_;

        // Background
        int bgColor = hovering ? 0xFF3D3D3D : 0xFF1A1A1A;
        // Hovered rows get a lighter fill; the four one-pixel strips below then overdraw its outer
        // edge as a border.
        graphics.m_280509_(left, top, left + width, top + height, bgColor);

        // Border
        int borderColor = 0xFF4A4A4A;
        graphics.m_280509_(left, top, left + width, top + 1, borderColor);
        graphics.m_280509_(left, top + height - 1, left + width, top + height, borderColor);
        graphics.m_280509_(left, top, left + 1, top + height, borderColor);
        graphics.m_280509_(left + width - 1, top, left + width, top + height, borderColor);

        // Entity preview (left side)
        renderEntityPreview(graphics, font, left, top, height);

        // Name + status (center area) - adjusted for the preview
        int infoX = left + PREVIEW_SIZE + 8;
        // Leaves room for the preview, the button grid and the padding; with width 300 this gives
        // 300 - 50 - 88 - 24 = 138 pixels for text.
        int infoWidth = width - PREVIEW_SIZE - BUTTON_GRID_W - 24;
        renderInfo(graphics, font, infoX, top, infoWidth, height);

        // Action buttons (right side) - in 2x2 grid
        renderButtons(graphics, font, mouseX, mouseY, left, top, width);
    }

    /**
     * Render the full entity model preview.
     */
    private void renderEntityPreview(GuiGraphics graphics, Font font, int left, int top, int height) {
        // A null entity means no living body to draw, so a grey box with a centred "?" fills the
        // preview slot instead.
        LivingEntity entity = slave.asLivingEntity();

        if (entity == null) {
            // Fallback - gray placeholder with "?" symbol
            int previewX = left + 4;
            int previewY = top + 4;
            graphics.m_280509_(previewX, previewY, previewX + PREVIEW_SIZE, previewY + height - 8, 0xFF2D2D2D);
            graphics.m_280137_(font, "?", previewX + PREVIEW_SIZE / 2, top + height / 2 - 4, 0xFFAAAAAA);
            return;
        }

        // The model is anchored at the horizontal centre of the 50-pixel slot and two pixels above
        // the row's bottom edge.
        int previewX = left + 4 + PREVIEW_SIZE / 2;
        int previewY = top + height - 2;  // Bottom of preview area
        int scale = 26;  // Scale to fit preview area

        try {
            // Setup entity rotations before rendering
            float origBodyRot = entity.f_20883_;
            // Saves the current and previous-tick rotation values so the pose below can be undone
            // and the live entity is left unchanged.
            float origHeadRot = entity.f_20885_;
            float origYRot = entity.m_146908_();
            float origXRot = entity.m_146909_();
            float origYHeadRotO = entity.f_20886_;
            float origYBodyRotO = entity.f_20884_;
            float origXRotO = entity.f_19860_;

            // Turns body and head to 180 and sets pitch to 0 so the model faces the viewer; the
            // previous-tick fields are set to match so blending between ticks cannot tilt it back.
            entity.f_20883_ = 180.0F;
            entity.f_20885_ = 180.0F;
            entity.m_146922_(180.0F);
            entity.m_146926_(0.0F);
            entity.f_20886_ = entity.f_20885_;
            entity.f_20884_ = entity.f_20883_;
            entity.f_19860_ = entity.m_146909_();

            try {
            // Render entity
            var poseRotation = new org.joml.Quaternionf().rotationX((float) Math.PI).rotateY((float) Math.PI);
            var cameraRotation = new org.joml.Quaternionf();
            // The pose quaternion rotates by pi about X and then by pi about Y before the model is
            // drawn at scale 26.
            InventoryScreen.m_280432_(
                graphics,
                previewX,
                previewY,
                scale,
                poseRotation,
                cameraRotation,
                entity
            );

            } finally {
            // Restore entity rotations after rendering
            entity.f_20883_ = origBodyRot;
            // Restores every saved value inside finally, so a draw that throws still leaves the
            // entity's real rotations in place.
            entity.f_20885_ = origHeadRot;
            entity.m_146922_(origYRot);
            entity.m_146926_(origXRot);
            entity.f_20886_ = origYHeadRotO;
            entity.f_20884_ = origYBodyRotO;
            entity.f_19860_ = origXRotO;
            }

        } catch (Exception e) {
            // Fallback on error
            RenmeVioMod.LOGGER.debug("[SlaveEntryWidget] Failed to render entity preview", e);
            // Any failure in the posing or drawing is logged at debug level only, and a grey
            // placeholder box is drawn so the row still lays out.
            previewX = left + 4;
            previewY = top + 4;
            graphics.m_280509_(previewX, previewY, previewX + PREVIEW_SIZE, previewY + 65 - 8, 0xFF2D2D2D);
        }
    }

    /**
     * Stacks rows from the top: name at top+4, collar name at top+16, status icons at top+30, and
     * health at top+48.
     */
    private void renderInfo(GuiGraphics graphics, Font font, int infoX, int top, int infoWidth, int height) {
        LivingEntity entity = slave.asLivingEntity();

        // Name (row 1)
        int row1Y = top + 4;
        String name = slave.getKidnappedName();
        // A name too wide for the area is cut to the width left after "..." and then "..." is
        // appended, so the result still fits infoWidth.
        if (font.m_92895_(name) > infoWidth) {
            name = font.m_92834_(name, infoWidth - font.m_92895_("...")) + "...";
        }
        graphics.m_280488_(font, name, infoX, row1Y, 0xFFFFFFFF);

        // Collar name (row 2)
        int row2Y = row1Y + 10 + 2;
        // The collar-name row is drawn only when the collar is named and the name is not empty;
        // otherwise row 2 stays blank but keeps its space.
        if (slave.hasNamedCollar()) {
            String collarName = slave.getNameFromCollar();
            if (!collarName.isEmpty()) {
                // Show with quotes to indicate it's the collar's name
                String displayName = "\"" + collarName + "\"";
                if (font.m_92895_(displayName) > infoWidth) {
                    displayName = font.m_92834_(displayName, infoWidth - font.m_92895_("...")) + "...";
                }
                graphics.m_280488_(font, displayName, infoX, row2Y, 0xFFCD853F);
            }
        }

        // Status bar (row 3)
        int row3Y = row2Y + 10 + 4;
        // Icons are 14-pixel squares drawn left to right with a darker top edge and a centred
        // letter.
        List<StatusIcon> statuses = buildStatusList();
        int iconX = infoX;
        for (StatusIcon status : statuses) {
            graphics.m_280509_(iconX, row3Y, iconX + 14, row3Y + 14, status.color);
            graphics.m_280509_(iconX, row3Y, iconX + 14, row3Y + 1, GuiColors.darken(status.color, 0.3f));
            graphics.m_280137_(font, status.letter, iconX + 7, row3Y + 3, 0xFFFFFFFF);
            // The step of 18 leaves a 4-pixel gap; after three icons iconX is infoX + 54, which is
            // where the distance text begins, 4 pixels further on.
            iconX += 18;
        }

        // An empty status list shows a grey placeholder text in the icon row.
        if (statuses.isEmpty()) {
            graphics.m_280488_(font, "(no restraints)", infoX, row3Y + 2, 0xFF666666);
        }

        // Distance (if GPS collar and slave nearby)
        if (hasGPSCollar() && mc.f_91074_ != null && entity != null) {
            // Distance from the local player to the entity, rounded to whole metres, so 12.6 shows
            // as "13m".
            double dist = mc.f_91074_.m_20270_(entity);
            String distText = String.format("%.0fm", dist);
            int distX = iconX + 4;
            graphics.m_280488_(font, distText, distX, row3Y + 2, 0xFFAAAAAA);
        }

        // Health bar (row 4)
        if (entity != null) {
            // The health row exists only for a living entity; when it is absent the bar,
            // percentage and zone text are all skipped.
            int row4Y = row3Y + 14 + 4;
            // Current health over max health, so 14 of 20 gives 0.7, which fills 35 of the bar's
            // 50 pixels in green.
            float healthRatio = entity.m_21223_() / entity.m_21233_();
            int barWidth = 50;
            graphics.m_280509_(infoX, row4Y, infoX + barWidth, row4Y + 4, 0xFF1A1A1A);
            // Above 0.5 is green, above 0.25 up to 0.5 is orange, and 0.25 or below is red; 0.3
            // gives orange and 0.25 gives red.
            int healthColor = healthRatio > 0.5f ? 0xFF4CAF50 : healthRatio > 0.25f ? 0xFFFF9800 : 0xFFF44336;
            graphics.m_280509_(infoX, row4Y, infoX + (int)(barWidth * healthRatio), row4Y + 4, healthColor);

            // Health percentage
            String healthText = String.format("%.0f%%", healthRatio * 100);
            graphics.m_280488_(font, healthText, infoX + barWidth + 4, row4Y - 2, 0xFFAAAAAA);

            // Zone status (for GPS collar)
            if (hasGPSCollar()) {
                ItemStack collarStack = slave.getCurrentCollar();
                // The collar item must be an ItemGpsCollar to read safe spots, which the hasGPS
                // check alone does not ensure.
                if (collarStack.m_41720_() instanceof ItemGpsCollar gps) {
                    boolean inSafeZone = isInAnySafeZone(gps, collarStack, entity);
                    String zoneText = inSafeZone ? "Safe" : "Outside!";
                    int zoneColor = inSafeZone ? 0xFF4CAF50 : 0xFFF44336;
                    // The zone label follows the percentage text, offset by the measured width of
                    // that text plus an 8-pixel gap.
                    int zoneX = infoX + barWidth + 4 + font.m_92895_(healthText) + 8;
                    graphics.m_280488_(font, zoneText, zoneX, row4Y - 2, zoneColor);
                }
            }
        }
    }

    /**
     * One button's label, base colour, click action and top-left corner in screen coordinates.
     */
    private record ButtonInfo(String text, int color, Runnable action, int x, int y) {}

    /**
     * Build the list of visible buttons for this slave based on their collar capabilities.
     * Buttons are populated in a 2x2 grid:
     * - Positions 0-1: First row (index 0 = top-left, 1 = top-right)
     * - Positions 2-3: Second row (index 2 = bottom-left, 3 = bottom-right)
     */
    private List<ButtonInfo> getVisibleButtons(int left, int top, int width) {
        // Buttons fill grid slots in a fixed order: Adjust, Shock, Locate, Free. Each one present
        // takes the next free slot.
        List<ButtonInfo> buttons = new ArrayList<>();
        // The grid sits 4 pixels inside the row's right edge, so its left x is left + width - 92.
        int gridX = left + width - BUTTON_GRID_W - 4;
        int baseY = top + 4;
        int index = 0;

        // Adjust button (if gagged or blindfolded)
        if (slave.isGagged() || slave.isBlindfolded()) {
            // Slot index i maps to column i % 2 and row i / 2; slot 2, for example, sits at gridX
            // with y = baseY + 19.
            int col = index % 2;
            int row = index / 2;
            buttons.add(new ButtonInfo(
                "Adjust", 0xFF2196F3,
                () -> { if (onAdjust != null) onAdjust.accept(slave); },
                gridX + col * (BUTTON_W + BUTTON_COL_GAP),
                baseY + row * (BUTTON_H + BUTTON_GAP)
            ));
            // The index advances only when a button is added, so absent buttons leave no holes in
            // the grid.
            index++;
        }

        // Shock button (if has shock collar)
        if (hasShockCollar()) {
            int col = index % 2;
            int row = index / 2;
            buttons.add(new ButtonInfo(
                "Shock", 0xFFFF9800,
                () -> { if (onShock != null) onShock.accept(slave); },
                gridX + col * (BUTTON_W + BUTTON_COL_GAP),
                baseY + row * (BUTTON_H + BUTTON_GAP)
            ));
            index++;
        }

        // Locate button (if has GPS collar)
        if (hasGPSCollar()) {
            int col = index % 2;
            int row = index / 2;
            buttons.add(new ButtonInfo(
                "Locate", 0xFF4CAF50,
                () -> { if (onLocate != null) onLocate.accept(slave); },
                gridX + col * (BUTTON_W + BUTTON_COL_GAP),
                baseY + row * (BUTTON_H + BUTTON_GAP)
            ));
            index++;
        }

        // Free button (always if captive)
        if (slave.isCaptive()) {
            // At most four buttons can be added, so Free never goes past slot 3 and the grid never
            // spills into a third row.
            int col = index % 2;
            int row = index / 2;
            buttons.add(new ButtonInfo(
                "Free", 0xFFF44336,
                () -> { if (onFree != null) onFree.accept(slave); },
                gridX + col * (BUTTON_W + BUTTON_COL_GAP),
                baseY + row * (BUTTON_H + BUTTON_GAP)
            ));
        }

        return buttons;
    }

    private void renderButtons(GuiGraphics graphics, Font font, int mouseX, int mouseY, int left, int top, int width) {
        // Get dynamic button list based on collar capabilities
        this.cachedButtons = getVisibleButtons(left, top, width);

        // With nothing to draw the method returns early, but cachedButtons is still replaced by
        // the empty list, so stale buttons stop taking clicks.
        if (cachedButtons.isEmpty()) {
            return;
        }

        for (ButtonInfo btn : cachedButtons) {
            // The hit box includes its left and top edges and excludes its right and bottom edges,
            // the same test the click handler uses.
            boolean hovered = mouseX >= btn.x && mouseX < btn.x + BUTTON_W &&
                              mouseY >= btn.y && mouseY < btn.y + BUTTON_H;
            int bgColor = hovered ? GuiColors.lighten(btn.color, 0.2f) : btn.color;

            graphics.m_280509_(btn.x, btn.y, btn.x + BUTTON_W, btn.y + BUTTON_H, bgColor);
            graphics.m_280509_(btn.x, btn.y, btn.x + BUTTON_W, btn.y + 1, GuiColors.darken(btn.color, 0.3f));
            graphics.m_280509_(btn.x, btn.y + BUTTON_H - 1, btn.x + BUTTON_W, btn.y + BUTTON_H, GuiColors.darken(btn.color, 0.3f));
            graphics.m_280137_(font, btn.text, btn.x + BUTTON_W / 2, btn.y + 4, 0xFFFFFFFF);
        }
    }

    // ===== STATUS HELPERS =====

    private record StatusIcon(String letter, int color) {}

    /**
     * Icons are added in a fixed order: bound, gagged, blindfolded, earplugs, collar, mittens.
     * Their left-to-right placement follows this order.
     */
    private List<StatusIcon> buildStatusList() {
        List<StatusIcon> statuses = new ArrayList<>();

        if (slave.isRenmeVio()) {
            statuses.add(new StatusIcon("B", COLOR_BOUND));
        }
        if (slave.isGagged()) {
            statuses.add(new StatusIcon("G", COLOR_GAGGED));
        }
        if (slave.isBlindfolded()) {
            statuses.add(new StatusIcon("X", COLOR_BLIND));
        }
        if (slave.hasEarplugs()) {
            statuses.add(new StatusIcon("D", COLOR_DEAF));
        }
        if (slave.hasCollar()) {
            statuses.add(new StatusIcon("C", COLOR_COLLAR));
        }
        if (slave.hasMittens()) {
            statuses.add(new StatusIcon("M", COLOR_MITTENS));
        }

        return statuses;
    }

    /**
     * True only when a collar is worn, its item is an ItemCollar, and that collar reports it can
     * shock.
     */
    private boolean hasShockCollar() {
        if (!slave.hasCollar()) return false;
        ItemStack collar = slave.getCurrentCollar();
        return collar.m_41720_() instanceof ItemCollar itemCollar && itemCollar.canShock();
    }

    /**
     * Same test as hasShockCollar, but checks the collar's GPS flag instead.
     */
    private boolean hasGPSCollar() {
        if (!slave.hasCollar()) return false;
        ItemStack collar = slave.getCurrentCollar();
        return collar.m_41720_() instanceof ItemCollar itemCollar && itemCollar.hasGPS();
    }

    /**
     * Check if entity is inside ANY of the safe spots.
     * An inactive collar or one without safe spots counts as safe.
     * @param gps The GPS collar item
     * @param collarStack The ItemStack of the collar
     * @param entity The target entity
     * @return true if entity is in at least one safe spot
     */
    private boolean isInAnySafeZone(ItemGpsCollar gps, ItemStack collarStack, LivingEntity entity) {
        // An inactive collar reports safe without looking at any spots.
        if (!gps.isActive(collarStack)) return true;

        List<ItemGpsCollar.SafeSpot> safeSpots = gps.getSafeSpots(collarStack);
        // A collar with no spots also counts as safe; otherwise the entity is safe as soon as any
        // one spot contains it.
        if (safeSpots.isEmpty()) return true;

        for (ItemGpsCollar.SafeSpot spot : safeSpots) {
            if (spot.isInside(entity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles a click on this row by matching it against the buttons laid out in the most recent
     * render.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Ignores every mouse button other than 0, and any click before the first render, when no
        // buttons are cached yet.
        if (button != 0 || cachedButtons == null) return false;

        // Grid slots do not overlap, so at most one button can match; its action runs and the
        // click is reported as handled.
        for (ButtonInfo btn : cachedButtons) {
            if (mouseX >= btn.x && mouseX < btn.x + BUTTON_W &&
                mouseY >= btn.y && mouseY < btn.y + BUTTON_H) {
                // Execute the click action
                btn.action.run();
                return true;
            }
        }
        return false;
    }

    /**
     * No child listeners are exposed, since the buttons here are plain drawn rectangles hit-tested
     * by the click handler.
     */
    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return ImmutableList.of();
    }

    /**
     * No narratable children are exposed either, for the same reason.
     */
    @Override
    public List<? extends NarratableEntry> m_142437_() {
        return ImmutableList.of();
    }

}
