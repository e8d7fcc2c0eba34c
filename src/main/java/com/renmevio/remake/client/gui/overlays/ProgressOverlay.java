/*
 * Draws a centred progress bar above the bottom of the screen after the crosshair overlay. It
 * looks up the local player's PlayerBindState and asks getActiveProgress for the first task that
 * is not outdated, checking tying, then untying, then feeding. That helper packs the task's
 * progress, a fill colour and a translated description into a ProgressInfo. A static
 * smoothProgress eases toward that progress, or drops by a fixed step when no task qualifies, so
 * the bar drains before it stops drawing. The percentage text comes from the smoothed value, and
 * the description is drawn only while a task is active.
 */
package com.renmevio.remake.client.gui.overlays;

import com.renmevio.remake.client.gui.util.GuiColors;
import com.renmevio.remake.client.gui.util.GuiRenderUtil;
import com.renmevio.remake.state.PlayerBindState;
import com.renmevio.remake.tasks.PlayerStateTask;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Generic progress overlay for blocking actions.
 *
 * <p>Displays progress bar for:</p>
 * <ul>
 *   <li>Tying up someone (orange)</li>
 *   <li>Untying (green)</li>
 *   <li>Feeding (tan)</li>
 * </ul>
 *
 * <h3>Rendering Event:</h3>
 * <p>Uses {@link RenderGuiOverlayEvent.Post} to render after the crosshair
 * overlay.</p>
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(
    modid = "renmevio",
    value = Dist.CLIENT
)
public class ProgressOverlay {

    /**
     * The bar is 200 by 12 pixels. PADDING widens the dark background by 4 pixels on each side.
     */
    private static final int BAR_WIDTH = 200;
    private static final int BAR_HEIGHT = 12;
    private static final int PADDING = 4;

    /** Smoothed progress value for animation */
    private static float smoothProgress = 0f;

    /** Animation speed (0.0 - 1.0) */
    private static final float SMOOTH_SPEED = 0.15f;

    /**
     * Runs for every overlay's Post event, but the check below leaves only the crosshair's.
     */
    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Only render over the crosshair
        if (event.getOverlay() != VanillaGuiOverlay.CROSSHAIR.type()) {
            return;
        }

        // Every early return before the smoothing step leaves smoothProgress unchanged for the
        // next frame.
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player == null) return;

        PlayerBindState state = PlayerBindState.getInstance(player);
        // Without bind state there are no tasks to read, so the frame is skipped entirely.
        if (state == null) return;

        // Check for active tasks
        ProgressInfo info = getActiveProgress(state);

        // A null result means no task is both present and current. The bar then drains at 0.15 per
        // frame: from 1.0, about seven frames.
        if (info == null) {
            // Fade out smoothly
            smoothProgress = Math.max(0, smoothProgress - SMOOTH_SPEED);
            // Once the drained value is at or below 0.01, nothing is drawn, so a lingering sliver
            // never shows.
            if (smoothProgress <= 0.01f) return;
        } else {
            // Animate towards target
            smoothProgress += (info.progress - smoothProgress) * SMOOTH_SPEED;
        }

        // Don't render if nearly invisible
        if (info == null && smoothProgress <= 0.01f) return;

        GuiGraphics graphics = event.getGuiGraphics();

        // Center horizontally, position above hotbar
        int screenWidth = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();
        // The bar is centred horizontally: on a 480-wide screen, barX is (480 - 200) / 2 = 140.
        int barX = (screenWidth - BAR_WIDTH) / 2;
        // The bar's top is 60 pixels above the bottom edge. The background below it extends 16
        // extra pixels to make room for the description line.
        int barY = screenHeight - 60; // Above hotbar

        // Background (dark border)
        graphics.m_280509_(
            barX - PADDING,
            barY - PADDING,
            barX + BAR_WIDTH + PADDING,
            barY + BAR_HEIGHT + PADDING + 16,
            GuiColors.withAlpha(-15066598, 200)
        );

        // Progress bar background
        graphics.m_280509_(
            barX, barY,
            barX + BAR_WIDTH, barY + BAR_HEIGHT,
            -12763843
        );

        // Progress fill
        int fillWidth = (int)(BAR_WIDTH * smoothProgress);
        // While draining, info is null, so the fill switches to a fixed colour whatever task just
        // ended.
        int fillColor = info != null ? info.color : -3308225;
        graphics.m_280509_(
            barX, barY,
            barX + fillWidth, barY + BAR_HEIGHT,
            fillColor
        );

        // Bar border
        GuiRenderUtil.drawBorder(graphics, barX, barY, BAR_WIDTH, BAR_HEIGHT, -11908534);

        // Percentage text
        String percentText = String.format("%.0f%%", smoothProgress * 100);
        // The percentage comes from "%.0f%%", which rounds: a smoothed value of 0.456 shows as
        // "46%". The text is centred the same way as the bar.
        int textWidth = mc.f_91062_.m_92895_(percentText);
        graphics.m_280056_(
            mc.f_91062_,
            percentText,
            barX + (BAR_WIDTH - textWidth) / 2,
            barY + (BAR_HEIGHT - mc.f_91062_.f_92710_) / 2 + 1,
            -1,
            false
        );

        // Description text below bar
        if (info != null) {
            // The bar's midpoint, barX + 100, is passed as x. The description is drawn 4 pixels
            // under the bar, and only when a task is active.
            graphics.m_280653_(
                mc.f_91062_,
                info.description,
                barX + BAR_WIDTH / 2,
                barY + BAR_HEIGHT + 4,
                -5592406
            );
        }
    }

    /**
     * Gets progress info for the currently active task.
     */
    private static ProgressInfo getActiveProgress(PlayerBindState state) {
        // Check tying task
        PlayerStateTask tyingTask = state.getClientTyingTask();
        // Outdated tasks are ignored, and checking falls through to the next kind. Because of this
        // order, tying wins when several tasks are active at once.
        if (tyingTask != null && !tyingTask.isOutdated()) {
            float progress = tyingTask.getProgress();
            Component text = getTyingDescription(tyingTask);
            return new ProgressInfo(progress, -26624, text);
        }

        // Check untying task
        PlayerStateTask untyingTask = state.getClientUntyingTask();
        // Untying is checked only when there is no current tying task.
        if (untyingTask != null && !untyingTask.isOutdated()) {
            float progress = untyingTask.getProgress();
            Component text = getUntyingDescription(untyingTask);
            return new ProgressInfo(progress, -11751600, text);
        }

        // Check feeding task
        PlayerStateTask feedingTask = state.getClientFeedingTask();
        // Feeding has the lowest priority of the three kinds.
        if (feedingTask != null && !feedingTask.isOutdated()) {
            float progress = feedingTask.getProgress();
            Component text = getFeedingDescription(feedingTask);
            return new ProgressInfo(
                progress,
                -3308225,
                text
            );
        }

        // No current task of any kind was found, which sends the caller into the fade path.
        return null;
    }

    /**
     * A null or empty other-entity name becomes "???". isKidnapper chooses between the
     * acting-player key and the target-player key, with the name as the translation argument.
     */
    private static Component getTyingDescription(PlayerStateTask task) {
        String name = task.getOtherEntityName();
        if (name == null || name.isEmpty()) {
            name = "???";
        }
        // Check if we're the kidnapper or victim
        if (task.isKidnapper()) {
            return Component.m_237110_("gui.renmevio.action.tying_target", name);
        } else {
            return Component.m_237110_("gui.renmevio.action.being_tied_by", name);
        }
    }

    /**
     * Uses the same fallback and key choice as the tying description, with the untying keys.
     */
    private static Component getUntyingDescription(PlayerStateTask task) {
        String name = task.getOtherEntityName();
        if (name == null || name.isEmpty()) {
            name = "???";
        }
        // Check if we're the kidnapper or victim
        if (task.isKidnapper()) {
            return Component.m_237110_("gui.renmevio.action.untying_target", name);
        } else {
            return Component.m_237110_("gui.renmevio.action.being_untied_by", name);
        }
    }

    /**
     * isKidnapper also decides feeding's wording: true uses the feeding-target key, false uses the
     * being-fed key.
     */
    private static Component getFeedingDescription(PlayerStateTask task) {
        String name = task.getOtherEntityName();
        if (name == null || name.isEmpty()) {
            name = "???";
        }
        // Check if we're the feeder or receiver
        if (task.isKidnapper()) {
            return Component.m_237110_("gui.renmevio.action.feeding_target", name);
        } else {
            return Component.m_237110_("gui.renmevio.action.being_fed_by", name);
        }
    }

    /**
     * Simple data class for progress info.
     */
    private static class ProgressInfo {
        /**
         * An immutable holder for one task's data. progress is copied as the task reported it and
         * is not clamped here.
         */
        final float progress;
        final int color;
        final Component description;

        ProgressInfo(float progress, int color, Component description) {
            this.progress = progress;
            this.color = color;
            this.description = description;
        }
    }
}
