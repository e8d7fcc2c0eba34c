/*
 * Runs the client side of a lockpicking mini-game. The player slides a pick along a 0–1 position
 * with held keys, presses a key to attempt, and the screen animates the server's verdict. Each
 * periodic update moves the pick while keys are held, eases the drawn pick toward the real
 * position, animates the tension bar, and counts down to closing once the game ends. Position
 * changes go to the server through a throttled move packet. onSuccess, onMissed, onOutOfPicks and
 * onCancelled are the entry points through which an attempt's result comes back. The isTesting and
 * gameComplete flags are shared across these paths and lock out movement and attempts while an
 * animation or the end state is showing.
 */
package com.renmevio.remake.client.gui.screens;

import com.renmevio.remake.client.gui.util.GuiLayoutConstants;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.minigame.PacketLockpickAttempt;
import com.renmevio.remake.network.minigame.PacketLockpickMiniGameMove;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Lockpick mini-game screen with a tension bar.
 *
 * - Tension bar fills up with animation
 * - Color feedback: green (close), yellow/orange (medium), red (far)
 * - Out of picks: tension drops to 10%, must restart
 */
@OnlyIn(Dist.CLIENT)
public class LockpickMiniGameScreen extends BaseScreen {

    /**
     * Identifies this game in every move and attempt packet sent to the server.
     */
    private UUID sessionId;
    private float sweetSpotCenter;
    private float sweetSpotWidth;
    /**
     * Pick position in the range 0 to 1. After construction only movePosition changes it, and this
     * is the value sent to the server.
     */
    private float currentPosition;
    private int remainingUses;
    private int maxUses;
    private boolean gameComplete;
    private boolean gameSuccess;
    /**
     * Update calls left before the screen closes itself after the game ends; set to 60 on success
     * and 40 when out of picks.
     */
    private int completionDelayTicks;
    /**
     * Drawn pick position, which trails currentPosition through lerp so the pick glides rather
     * than jumps.
     */
    private float animatedPosition;

    /**
     * Position change per update while a direction key is held, so a full sweep from 0 to 1 takes
     * about 67 updates.
     */
    private static final float MOVE_SPEED = 0.015f;

    /**
     * Set on key press and cleared on key release, so movement continues for as long as the key is
     * held.
     */
    private boolean movingLeft;
    private boolean movingRight;

    // Client->Server sync throttle
    private long lastSyncTime;
    /**
     * Minimum gap between move packets, which caps them at 20 per second. lastSyncTime starts at
     * 0, so the first move is sent at once.
     */
    private static final long SYNC_INTERVAL_MS = 50;

    // Tension animation
    private boolean isTesting = false;
    private float tensionFillTarget = 0f; // Target fill after test
    private float tensionCurrent = 0f; // Current animated fill
    private boolean tensionRising = true; // For up/down animation
    /**
     * At 0.025 per update the bar reaches a 0.85 target in about 34 updates and a full bar in
     * about 40.
     */
    private static final float FILL_SPEED = 0.025f;
    /**
     * The descent is slower than the rise: falling from 0.85 to 0 takes about 57 updates.
     */
    private static final float BOUNCE_SPEED = 0.015f;
    private int tensionColor = 0xFFAA0000; // Red by default

    public LockpickMiniGameScreen(
        UUID sessionId,
        float sweetSpotCenter,
        float sweetSpotWidth,
        float currentPosition,
        int remainingUses
    ) {
        super(Component.m_237115_("gui.renmevio.lockpick_minigame"));
        this.sessionId = sessionId;
        this.sweetSpotCenter = sweetSpotCenter;
        this.sweetSpotWidth = sweetSpotWidth;
        this.currentPosition = currentPosition;
        this.animatedPosition = currentPosition;
        this.remainingUses = remainingUses;
        // The starting count fixes how many pips are drawn for the whole game; later calls change
        // only remainingUses.
        this.maxUses = remainingUses;
        this.gameComplete = false;
        this.gameSuccess = false;
    }

    @Override
    protected int getPreferredWidth() {
        return GuiLayoutConstants.getResponsiveWidth(
            this.f_96543_,
            0.50f,
            300,
            380
        );
    }

    @Override
    protected int getPreferredHeight() {
        return GuiLayoutConstants.getResponsiveHeight(
            this.f_96544_,
            0.45f,
            200,
            260
        );
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();

        // Movement is frozen while a tension animation plays and after the game ends. Holding both
        // directions at once cancels out.
        if (!gameComplete && !isTesting) {
            if (movingLeft && !movingRight) {
                movePosition(-MOVE_SPEED);
            } else if (movingRight && !movingLeft) {
                movePosition(MOVE_SPEED);
            }
        }

        // Closes 30% of the remaining gap each update, so 0.2 heading to 0.5 becomes 0.29, and
        // snaps to the target once within 0.001.
        animatedPosition = lerp(animatedPosition, currentPosition, 0.3f);

        // Animate tension bar
        if (isTesting) {
            // Rises to the target. A target below 1 then turns into a descent, while a full target
            // leaves isTesting set, so input stays locked in the success case.
            if (tensionRising) {
                // Rising phase (filling up)
                tensionCurrent += FILL_SPEED;
                if (tensionCurrent >= tensionFillTarget) {
                    tensionCurrent = tensionFillTarget;
                    if (tensionFillTarget < 1f) {
                        // Failed pick - start descending
                        tensionRising = false;
                    }
                    // If tensionFillTarget == 1f, stay full for success animation
                }
            } else {
                // Descending phase (bouncing back down) - only for failures
                tensionCurrent -= BOUNCE_SPEED;
                // Reaching zero ends the test and re-enables movement and attempts, unless
                // gameComplete is also set.
                if (tensionCurrent <= 0f) {
                    tensionCurrent = 0f;
                    isTesting = false;
                    // Reset for next attempt
                }
            }
        }

        // Counts down only after onSuccess or onOutOfPicks has set the delay, then closes the
        // screen when it reaches zero.
        if (gameComplete && completionDelayTicks > 0) {
            completionDelayTicks--;
            if (completionDelayTicks <= 0) {
                m_7379_();
            }
        }
    }

    private void movePosition(float delta) {
        // Clamps to 0..1, e.g. 0.99 plus 0.015 becomes 1. At an edge the value stops changing, so
        // holding the key there sends no packets.
        float newPos = Math.max(0, Math.min(1, currentPosition + delta));
        if (newPos != currentPosition) {
            currentPosition = newPos;
            syncPositionToServer(); // throttled send
        }
    }

    /**
     * Send position to server with throttle (max 20/sec)
     */
    private void syncPositionToServer() {
        long now = System.currentTimeMillis();
        // Moves within 50 ms of the last send are skipped rather than queued, so the server may
        // lag behind the final position until a later send.
        if (now - lastSyncTime >= SYNC_INTERVAL_MS) {
            ModNetwork.sendToServer(
                new PacketLockpickMiniGameMove(sessionId, currentPosition)
            );
            lastSyncTime = now;
        }
    }

    public void onSuccess() {
        gameComplete = true;
        gameSuccess = true;
        // Gives the full-bar animation time to play before closing: about 40 updates to fill, then
        // about 20 more at full.
        completionDelayTicks = 60;
        triggerSuccessAnimation();
    }

    /**
     * Receives the server's updated pick count and the distance from the sweet spot; the pips and
     * the tension bar both reflect them on the next render.
     */
    public void onMissed(int newRemainingUses, float distance) {
        remainingUses = newRemainingUses;
        triggerTensionAnimation(distance);
    }

    /**
     * Ends the game with a short red bar that fills to 0.10 in about 4 updates and falls back in
     * about 7. The screen closes 40 updates later, and gameComplete keeps input locked meanwhile.
     */
    public void onOutOfPicks() {
        gameComplete = true;
        gameSuccess = false;
        remainingUses = 0;
        completionDelayTicks = 40;
        // Tension drops to 10% then player must restart
        tensionFillTarget = 0.10f;
        tensionCurrent = 0f;
        tensionRising = true;
        tensionColor = 0xFFAA0000; // Red
        isTesting = true;
        // Will reset after bounce complete
    }

    public void onCancelled() {
        m_7379_();
    }

    /**
     * Trigger tension animation based on distance to sweet spot
     */
    private void triggerTensionAnimation(float distance) {
        // Each attempt restarts the bar from empty and picks a band by strict less-than checks. A
        // distance of 0.07 fails the 0.05 test and passes the 0.10 one, giving a 0.60 yellow fill;
        // exactly 0.05 also lands in that band.
        isTesting = true;
        tensionRising = true;
        tensionCurrent = 0f;

        // Calculate target fill and color based on distance quality
        if (distance < 0.05f) {
            // Very close - high fill, green
            tensionFillTarget = 0.85f;
            tensionColor = 0xFF00AA00; // Green
        } else if (distance < 0.10f) {
            // Close - medium-high fill, yellow
            tensionFillTarget = 0.60f;
            tensionColor = 0xFFAAAA00; // Yellow
        } else if (distance < 0.20f) {
            // Medium distance - low fill, yellow-orange
            tensionFillTarget = 0.35f;
            tensionColor = 0xFFFF8800; // Yellow-orange
        } else {
            // Far - very low fill, red
            tensionFillTarget = 0.15f;
            tensionColor = 0xFFAA0000; // Red
        }

        com.renmevio.remake.core.RenmeVioMod.LOGGER.debug(
            "[LockpickMiniGameScreen] Tension animation: distance={}, fillTarget={}",
            distance,
            tensionFillTarget
        );
    }

    private void triggerSuccessAnimation() {
        isTesting = true;
        tensionRising = true;
        tensionCurrent = 0f;
        // A target of exactly 1 is what tells the update loop not to start the descent.
        tensionFillTarget = 1f; // Full
        tensionColor = 0xFF00FF00; // Bright green
    }

    @Override
    public void m_88315_(
        GuiGraphics graphics,
        int mouseX,
        int mouseY,
        float partialTick
    ) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        int centerX = this.f_96543_ / 2;
        // Rows are stacked top to bottom by advancing y after each one. Each advance must cover
        // the row's height plus anything drawn above it.
        int y = topPos + 20 + 15;

        // Position slider label
        Component posLabel = Component.m_237115_(
            "gui.renmevio.lockpick_minigame.label.position"
        ).m_130940_(ChatFormatting.GRAY);
        // Labels start at centerX minus 120, which roughly lines them up with the left edge of the
        // 240-wide bars centred below.
        graphics.m_280430_(f_96547_, posLabel, centerX - 120, y, 0xFFFFFFFF);
        y += 12;

        // Position bar
        renderPositionBar(graphics, y);
        // Advances past the 30-pixel bar plus a gap before the tension row.
        y += 55;

        // Tension bar label
        Component tensionLabel = Component.m_237115_(
            "gui.renmevio.lockpick_minigame.label.tension"
        ).m_130940_(ChatFormatting.GRAY);
        graphics.m_280430_(f_96547_, tensionLabel, centerX - 120, y, 0xFFFFFFFF);
        y += 12;

        // Tension bar
        renderTensionBar(graphics, y);
        y += 35;

        // Uses indicator (pips)
        renderUsesIndicator(graphics, y);
        y += 25;

        // Status/Hint
        if (gameComplete) {
            Component result = gameSuccess
                ? Component.m_237115_(
                      "gui.renmevio.lockpick_minigame.status.unlocked"
                  ).m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD)
                : Component.m_237115_(
                      "gui.renmevio.lockpick_minigame.status.out_of_picks"
                  ).m_130944_(ChatFormatting.RED, ChatFormatting.BOLD);
            // Measures the text so it can be centred on centerX.
            int resultWidth = f_96547_.m_92852_(result);
            graphics.m_280430_(
                f_96547_,
                result,
                centerX - resultWidth / 2,
                y,
                0xFFFFFFFF
            );
        } else {
            Component hint = Component.m_237115_(
                "gui.renmevio.lockpick_minigame.hint"
            ).m_130940_(ChatFormatting.GRAY);
            int hintWidth = f_96547_.m_92852_(hint);
            graphics.m_280430_(
                f_96547_,
                hint,
                centerX - hintWidth / 2,
                y,
                0xFFFFFFFF
            );
        }
    }

    /**
     * Render horizontal position bar (for keyboard control)
     */
    private void renderPositionBar(GuiGraphics graphics, int y) {
        int barWidth = 240;
        int barHeight = 30;
        // Centres the 240-pixel bar horizontally on the screen.
        int barX = (this.f_96543_ - barWidth) / 2;

        // Lock cylinder (dark background)
        graphics.m_280509_(
            barX,
            y,
            barX + barWidth,
            y + barHeight,
            0xFF333333
        );

        // Border
        graphics.m_280637_(
            barX,
            y,
            barWidth,
            barHeight,
            0xFF666666
        );

        // Pick position (yellow vertical line)
        int pickX = barX + (int) (animatedPosition * barWidth);
        // pickX maps the 0–1 position onto the bar, so 0.5 lands 120 pixels in. The head is drawn
        // above the bar's top edge.
        int pickColor = 0xFFFFFF00;
        int pickWidth = 10;
        int pickHeight = 14;

        // Pick head (T shape)
        graphics.m_280509_(
            pickX - pickWidth / 2,
            y - pickHeight,
            pickX + pickWidth / 2,
            y - 2,
            pickColor
        );
        // Pick shaft
        graphics.m_280509_(pickX - 1, y - 2, pickX + 1, y + 4, pickColor);
        // A translucent line spanning the bar's full height marks the pick inside the cylinder.
        graphics.m_280509_(pickX - 1, y, pickX + 1, y + barHeight, 0xAAFFFFFF);
    }

    /**
     * Render horizontal tension bar with color feedback
     */
    private void renderTensionBar(GuiGraphics graphics, int y) {
        int barWidth = 240;
        int barHeight = 20;
        int barX = (this.f_96543_ - barWidth) / 2;

        // Background (dark)
        graphics.m_280509_(
            barX,
            y,
            barX + barWidth,
            y + barHeight,
            0xFF222222
        );

        // Fill (colored based on distance)
        if (tensionCurrent > 0) {
            // Fill width scales with tensionCurrent, e.g. 0.60 gives 144 of 240 pixels.
            int fillWidth = (int) (barWidth * tensionCurrent);
            graphics.m_280509_(
                barX,
                y,
                barX + fillWidth,
                y + barHeight,
                tensionColor
            );
        }

        // Border
        graphics.m_280637_(
            barX,
            y,
            barWidth,
            barHeight,
            0xFF555555
        );

        // Success threshold marker (at 100%)
        int targetX = barX + barWidth - 2;
        // A 2-pixel white marker sits at the right end of the bar, where a full fill ends.
        graphics.m_280509_(targetX, y, targetX + 2, y + barHeight, 0xFFFFFFFF);
    }

    /**
     * Render remaining uses as pips
     */
    private void renderUsesIndicator(GuiGraphics graphics, int y) {
        int centerX = this.f_96543_ / 2;
        // Each pip takes 10 pixels plus a 4-pixel gap, and the whole row is centred on the screen.
        int totalPipWidth = maxUses * 14; // 10px pip + 4px gap
        int pipX = centerX - totalPipWidth / 2;

        for (int i = 0; i < maxUses; i++) {
            // The first remainingUses pips are green and the rest dark, so 3 of 5 uses left shows
            // three green pips, then two dark ones.
            int pipColor = i < remainingUses ? 0xFF00AA00 : 0xFF333333;
            graphics.m_280509_(
                pipX + i * 14,
                y,
                pipX + i * 14 + 10,
                y + 10,
                pipColor
            );
            // Border
            graphics.m_280637_(
                pipX + i * 14,
                y,
                10,
                10,
                0xFF666666
            );
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape is checked before the lock, so the player can close the screen at any time.
        if (keyCode == 256) {
            // ESC
            m_7379_();
            return true;
        }

        // While locked, movement and attempt keys fall through to the base handling.
        if (!gameComplete && !isTesting) {
            if (keyCode == 65 || keyCode == 263) {
                movingLeft = true;
                return true;
            }
            if (keyCode == 68 || keyCode == 262) {
                movingRight = true;
                return true;
            }
            // The attempt first sends the current position unthrottled. The throttle may have
            // skipped the latest move, and the server would otherwise judge a stale position.
            if (keyCode == 32) {
                // Send final position before attempt to avoid race condition
                ModNetwork.sendToServer(
                    new PacketLockpickMiniGameMove(sessionId, currentPosition)
                );
                ModNetwork.sendToServer(
                    new PacketLockpickAttempt(sessionId)
                );
                return true;
            }
        }

        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        // Releases are handled even while input is locked, so a key held across an attempt does
        // not leave the pick moving afterward.
        if (keyCode == 65 || keyCode == 263) {
            movingLeft = false;
            return true;
        }
        if (keyCode == 68 || keyCode == 262) {
            movingRight = false;
            return true;
        }
        return super.m_7920_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private float lerp(float current, float target, float speed) {
        // Snapping once close makes repeated easing end exactly on the target instead of
        // approaching it forever.
        if (Math.abs(current - target) < 0.001f) return target;
        return current + (target - current) * speed;
    }
}
