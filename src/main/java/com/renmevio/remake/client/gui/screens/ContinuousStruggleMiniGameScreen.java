/*
 * Client screen for a hold-the-direction struggle. Packet handlers push the target direction,
 * resistance, shocks, escape and end into its fields. Each tick it eases the shown resistance
 * toward the real value, counts down the flash, shock and completion timers, polls which of four
 * direction keys is physically held, and every fifth tick sends that to the server. Rendering
 * reads the same fields to draw an arrow box, an instruction line, a resistance bar, an optional
 * locked warning and a status line. Closing sends a stop packet unless a completion has already
 * set gameComplete.
 */
package com.renmevio.remake.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import com.renmevio.remake.client.ModKeybindings;
import com.renmevio.remake.client.gui.util.GuiLayoutConstants;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.network.ModNetwork;
import com.renmevio.remake.network.minigame.PacketContinuousStruggleHold;
import com.renmevio.remake.network.minigame.PacketContinuousStruggleStop;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side GUI for the continuous struggle mini-game.
 *
 * Design:
 * - Big arrow in center pointing in current direction
 * - Text instruction: "Hold [KEY]" with key name
 * - Visual progress: resistance bar fills as resistance drops
 * - Visual fail: if player holds wrong key, arrow changes color
 *
 * Controls:
 * - Hold the correct direction key
 * - Escape to stop/abort struggling
 *
 * NOTE: Held direction is detected by polling the physical key state each tick.
 */
@OnlyIn(Dist.CLIENT)
public class ContinuousStruggleMiniGameScreen extends BaseScreen {

    /**
     * Sent with every hold and stop packet so the server can match them to its session.
     */
    private UUID sessionId;
    /**
     * Direction codes follow getDirectionArrow: 0 up, 1 left, 2 down, 3 right; any other value
     * draws "?".
     */
    private int currentDirection;
    private int currentResistance;
    private int maxResistance;
    /**
     * Only adds the red locked warning line; input and packets behave the same either way.
     */
    private boolean isLocked;

    // Animation state
    private float animatedResistance;
    /**
     * Set to 15 by onDirectionChange; tick clears showDirectionChangeFlash when it reaches zero.
     */
    private int flashTicks;
    private boolean showDirectionChangeFlash;
    private boolean showShockEffect;
    /**
     * Set to 20 by onShock; it also scales the red overlay's alpha as it counts down.
     */
    private int shockEffectTicks;

    // Game state
    private boolean gameComplete;
    private boolean gameSuccess;
    /**
     * While gameComplete is set and this is above zero, tick returns early, so no key polling or
     * hold packets happen during the closing delay.
     */
    private int completionDelayTicks;

    // Input state - which direction is the player currently holding (-1 = none)
    // Uses GLFW for actual key state detection (not just press events)
    private int heldDirection = -1;

    // Network update throttle
    private int ticksSinceLastUpdate = 0;

    // Colors - raw 0xAARRGGBB format
    private static final int ARROW_BG_NORMAL = 0xFF444444; // Gray dark
    private static final int ARROW_BG_HOLDING = 0xFF006600; // Dark green
    private static final int ARROW_BG_WRONG = 0xFF664400; // Brown/orange for wrong key
    private static final int ARROW_BG_SHOCKED = 0xFF660000; // Red

    /**
     * Base color passed to every text draw; Components carry their own formatting on top of it.
     */
    private static final int ARROW_TEXT_COLOR = 0xFFFFFFFF; // White

    private static final int PROGRESS_BAR_BG = 0xFF442222; // Dark reddish gray
    private static final int PROGRESS_BAR_FILL = 0xFF44AA44; // Green
    private static final int PROGRESS_BAR_EMPTY = 0xFFAA4444; // Red

    // Network update frequency (ticks)
    private static final int UPDATE_INTERVAL_TICKS = 5;

    public ContinuousStruggleMiniGameScreen(
        UUID sessionId,
        int currentDirection,
        int currentResistance,
        int maxResistance,
        boolean isLocked
    ) {
        super(Component.m_237115_("gui.renmevio.continuous_struggle"));
        this.sessionId = sessionId;
        this.currentDirection = currentDirection;
        this.currentResistance = currentResistance;
        this.maxResistance = maxResistance;
        this.isLocked = isLocked;
        // Starts equal to the real value so the bar does not sweep in from zero when the screen
        // opens.
        this.animatedResistance = currentResistance;
    }

    @Override
    protected int getPreferredWidth() {
        return GuiLayoutConstants.getResponsiveWidth(
            this.f_96543_,
            0.5f,
            280,
            350
        );
    }

    @Override
    protected int getPreferredHeight() {
        return GuiLayoutConstants.getResponsiveHeight(
            this.f_96544_,
            0.45f,
            200,
            280
        );
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        RenmeVioMod.LOGGER.info(
            "[ContinuousStruggleMiniGameScreen] Screen initialized: dir={}, resistance={}/{}, locked={}",
            currentDirection,
            currentResistance,
            maxResistance,
            isLocked
        );
    }

    // === State Updates (called from packet handlers) ===

    public void onDirectionChange(int newDirection) {
        // Restarts the 15-tick flash, during which renderDirectionArrow blinks the box instead of
        // showing hold colors.
        this.currentDirection = newDirection;
        this.showDirectionChangeFlash = true;
        this.flashTicks = 15;
        RenmeVioMod.LOGGER.debug(
            "[ContinuousStruggleMiniGameScreen] Direction changed to {}",
            getDirectionKeyName(newDirection)
        );
    }

    public void onResistanceUpdate(int newResistance) {
        // Only the target changes; tick moves animatedResistance toward it over several frames.
        this.currentResistance = newResistance;
    }

    public void onShock() {
        this.showShockEffect = true;
        this.shockEffectTicks = 20;
    }

    public void onEscape() {
        // Success keeps the screen open for 40 ticks showing the escaped status, and then tick
        // closes it; because gameComplete is already set, m_7379_ sends no stop packet.
        this.gameComplete = true;
        this.gameSuccess = true;
        this.completionDelayTicks = 40; // 2 seconds at 20 TPS
    }

    public void onEnd() {
        // gameComplete must be set before m_7379_ runs, or the close path would send a stop packet
        // for a session that has already ended.
        this.gameComplete = true;
        this.gameSuccess = false;
        this.m_7379_();
    }

    // === Tick ===

    @Override
    public void m_86600_() {
        super.m_86600_();

        // Animate resistance bar
        animatedResistance = lerp(animatedResistance, currentResistance, 0.15f);

        // Flash timer
        if (flashTicks > 0) {
            flashTicks--;
            if (flashTicks == 0) {
                showDirectionChangeFlash = false;
            }
        }

        // Shock effect timer
        if (shockEffectTicks > 0) {
            shockEffectTicks--;
            if (shockEffectTicks == 0) {
                showShockEffect = false;
            }
        }

        // Completion delay
        if (gameComplete && completionDelayTicks > 0) {
            // The countdown runs only after completion: from 40 it reaches 0 on the 40th tick and
            // closes the screen once.
            completionDelayTicks--;
            if (completionDelayTicks <= 0) {
                this.m_7379_();
            }
            // This skips polling for every tick of the delay, including the tick that closes the
            // screen.
            return;
        }

        // Don't process input if game is complete
        if (gameComplete) return;

        // Check which direction key is being held
        updateHeldDirection();

        // Send hold update to server every N ticks
        ticksSinceLastUpdate++;
        // The counter rises on every live tick and resets at 5, so a hold packet goes out every
        // fifth tick carrying whatever heldDirection was then, including -1 when nothing is held.
        if (ticksSinceLastUpdate >= UPDATE_INTERVAL_TICKS) {
            ticksSinceLastUpdate = 0;
            sendHoldUpdate();
        }
    }

    /**
     * Check which direction key is currently being held via GLFW.
     * This provides reliable continuous key-held detection.
     */
    private void updateHeldDirection() {
        // With no f_96541_ there is no window to poll, so heldDirection keeps its previous value.
        if (this.f_96541_ == null) return;

        long windowHandle = this.f_96541_.m_91268_().m_85439_();
        // Stays -1 unless one of the four bound keys is found pressed.
        int newHeldDirection = -1;

        // Check all 4 direction keys
        for (int dir = 0; dir < 4; dir++) {
            KeyMapping keyMapping =
                ModKeybindings.getStruggleDirectionKey(dir);
            // A direction with no mapping is skipped and can never count as held.
            if (keyMapping != null) {
                InputConstants.Key key =
                    keyMapping.getKey();
                // Only keyboard-symbol bindings are polled; a binding of any other input type
                // never registers as held.
                if (
                    key.m_84868_() ==
                    InputConstants.Type.KEYSYM
                ) {
                    // Check if key is physically pressed (GLFW returns PRESS or REPEAT)
                    if (
                        InputConstants.m_84830_(
                            windowHandle,
                            key.m_84873_()
                        )
                    ) {
                        // The first pressed key in loop order wins: holding up (0) and right (3)
                        // together gives 0.
                        newHeldDirection = dir;
                        break;
                    }
                }
            }
        }

        this.heldDirection = newHeldDirection;
    }

    private void sendHoldUpdate() {
        boolean isHolding = heldDirection >= 0;
        ModNetwork.sendToServer(
            new PacketContinuousStruggleHold(
                sessionId,
                heldDirection,
                isHolding
            )
        );
    }

    // === Rendering ===

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        try {
            super.m_88315_(graphics, mouseX, mouseY, partialTick);

            // Centered on the full screen width, not on the panel.
            int centerX = this.f_96543_ / 2;
            // Sections stack downward from topPos: with topPos 100 the arrow is at 135, the
            // instruction at 215, the bar at 240 and the warning or status at 280, with the status
            // moving to 298 when locked.
            int y = topPos + 20;

            y += 15;

            // === Big Direction Arrow ===
            renderDirectionArrow(graphics, centerX, y);
            y += 80;

            // === Text Instruction ===
            renderHoldInstruction(graphics, centerX, y);
            y += 25;

            // === Progress Bar ===
            renderProgressBar(graphics, y);
            y += 40;

            // === Warning (if locked) ===
            if (isLocked) {
                Component warning = Component.m_237115_(
                    "gui.renmevio.continuous_struggle.status.locked"
                ).m_130944_(ChatFormatting.RED, ChatFormatting.BOLD);
                int warningWidth = this.f_96547_.m_92852_(warning);
                graphics.m_280430_(
                    this.f_96547_,
                    warning,
                    centerX - warningWidth / 2,
                    y,
                    ARROW_TEXT_COLOR
                );
                y += 18;
            }

            // === Status ===
            renderStatus(graphics, centerX, y);

            // Shock effect overlay
            if (showShockEffect) {
                renderShockOverlay(graphics);
            }
        } catch (Exception e) {
            RenmeVioMod.LOGGER.error(
                "[ContinuousStruggleMiniGameScreen] Render error: ",
                e
            );
        }
    }

    private void renderDirectionArrow(GuiGraphics graphics, int centerX, int y) {
        int arrowSize = 60;
        int arrowX = centerX - arrowSize / 2;
        int arrowY = y;

        int bgColor;
        // Color priority is shock first, then direction flash, then correct key, then wrong key,
        // then idle.
        if (showShockEffect) {
            bgColor = ARROW_BG_SHOCKED;
        } else if (showDirectionChangeFlash) {
            // Alternates every two ticks: flashTicks 15 and 14 give gray, 13 and 12 give yellow,
            // and so on.
            bgColor = (flashTicks % 4 < 2) ? 0xFF666600 : ARROW_BG_NORMAL;
        } else if (heldDirection == currentDirection) {
            // Holding the correct key - green
            bgColor = ARROW_BG_HOLDING;
        } else if (heldDirection >= 0 && heldDirection != currentDirection) {
            // Holding the WRONG key - brown/orange warning
            bgColor = ARROW_BG_WRONG;
        } else {
            // Reached only when no direction key is held.
            bgColor = ARROW_BG_NORMAL;
        }

        // Arrow background - use raw ARGB
        graphics.m_280509_(
            arrowX,
            arrowY,
            arrowX + arrowSize,
            arrowY + arrowSize,
            bgColor
        );
        // Light gray outline over the filled 60-pixel box.
        graphics.m_280637_(arrowX, arrowY, arrowSize, arrowSize, 0xFFAAAAAA);

        // Direction arrow symbol
        String arrowSymbol = getDirectionArrow(currentDirection);
        int arrowWidth = this.f_96547_.m_92895_(arrowSymbol);
        // The symbol sits 12 pixels below the box top and the key name 20 pixels above its bottom.
        graphics.m_280488_(
            this.f_96547_,
            arrowSymbol,
            centerX - arrowWidth / 2,
            arrowY + 12,
            ARROW_TEXT_COLOR
        );

        // Key name below arrow
        String keyName = getDirectionKeyName(currentDirection);
        int keyWidth = this.f_96547_.m_92895_(keyName);
        graphics.m_280488_(
            this.f_96547_,
            keyName,
            centerX - keyWidth / 2,
            arrowY + arrowSize - 20,
            ARROW_TEXT_COLOR
        );
    }

    private void renderHoldInstruction(GuiGraphics graphics, int centerX, int y) {
        String keyName = getDirectionKeyName(currentDirection);

        // Build instruction text
        Component instruction;
        // A shock overrides the hold feedback; holding a wrong key falls through to the same "Hold
        // [KEY]" prompt as holding nothing.
        if (showShockEffect) {
            // Shocked status
            instruction = Component.m_237115_(
                "gui.renmevio.continuous_struggle.status.shocked"
            ).m_130944_(ChatFormatting.RED, ChatFormatting.BOLD);
        } else if (heldDirection == currentDirection) {
            // Correctly holding the direction
            instruction = Component.m_237115_(
                "gui.renmevio.continuous_struggle.status.struggling"
            ).m_130940_(ChatFormatting.GREEN);
        } else {
            // "Hold [KEY]" in yellow
            instruction = Component.m_237110_(
                "gui.renmevio.continuous_struggle.hold_key",
                keyName
            ).m_130940_(ChatFormatting.YELLOW);
        }

        int instructionWidth = this.f_96547_.m_92852_(instruction);
        graphics.m_280430_(
            this.f_96547_,
            instruction,
            centerX - instructionWidth / 2,
            y,
            ARROW_TEXT_COLOR
        );
    }

    private void renderProgressBar(GuiGraphics graphics, int y) {
        int barWidth = 200;
        int barHeight = 18;
        // 200-pixel bar centered on the full screen width.
        int barX = (this.f_96543_ - barWidth) / 2;

        // Fill grows as resistance falls: with max 100 and animated 25, progress is 0.75 and the
        // fill is 150 pixels. A max of 0 gives 0 instead of dividing by zero.
        float progress =
            maxResistance > 0
                ? 1.0f - (animatedResistance / maxResistance)
                : 0.0f;
        // Clamped to 0..1 in case resistance is above max or below zero.
        progress = Math.max(0, Math.min(1, progress));

        // Background - raw ARGB
        graphics.m_280509_(
            barX,
            y,
            barX + barWidth,
            y + barHeight,
            PROGRESS_BAR_BG
        );

        // Fill - raw ARGB
        int fillWidth = (int) (barWidth * progress);
        // A zero-width fill rectangle is skipped.
        if (fillWidth > 0) {
            graphics.m_280509_(
                barX,
                y,
                barX + fillWidth,
                y + barHeight,
                PROGRESS_BAR_FILL
            );
        }

        // Border
        graphics.m_280637_(
            barX,
            y,
            barWidth,
            barHeight,
            0xFF888888
        );

        // Text
        String progressText = String.format(
            "%d/%d",
            (int) animatedResistance,
            maxResistance
        );
        int textWidth = this.f_96547_.m_92895_(progressText);
        // Placed 8 pixels right of the bar; it shows the animated value truncated, so the number
        // counts down along with the fill.
        graphics.m_280488_(
            this.f_96547_,
            progressText,
            barX + barWidth + 8,
            y + 5,
            ARROW_TEXT_COLOR
        );

        // Label
        Component label = Component.m_237115_(
            "gui.renmevio.continuous_struggle.label.resistance"
        ).m_130940_(ChatFormatting.GRAY);
        // The label sits 12 pixels above the bar, aligned with its left edge.
        graphics.m_280430_(
            this.f_96547_,
            label,
            barX,
            y - 12,
            ARROW_TEXT_COLOR
        );
    }

    private void renderStatus(GuiGraphics graphics, int centerX, int y) {
        Component status;
        // Three states: escaped after onEscape, stopped after any other completion, otherwise the
        // prompt to press Escape.
        if (gameComplete && gameSuccess) {
            status = Component.m_237115_(
                "gui.renmevio.continuous_struggle.status.escaped"
            ).m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD);
        } else if (gameComplete) {
            status = Component.m_237115_(
                "gui.renmevio.continuous_struggle.status.stopped"
            ).m_130940_(ChatFormatting.GRAY);
        } else {
            status = Component.m_237115_(
                "gui.renmevio.continuous_struggle.status.press_esc"
            ).m_130940_(ChatFormatting.DARK_GRAY);
        }

        int statusWidth = this.f_96547_.m_92852_(status);
        graphics.m_280430_(
            this.f_96547_,
            status,
            centerX - statusWidth / 2,
            y,
            ARROW_TEXT_COLOR
        );
    }

    private void renderShockOverlay(GuiGraphics graphics) {
        // Alpha fades linearly from 100 at 20 ticks to 50 at 10; the overlay stops drawing once
        // the timer clears showShockEffect.
        int alpha = (int) (100 * (shockEffectTicks / 20.0f));
        // Alpha goes in the top byte over pure red RGB.
        int overlayColor = (alpha << 24) | 0xFF0000;
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, overlayColor);
    }

    // === Input Handling ===

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape - stop struggling
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            // Escape closes through m_7379_ without setting gameComplete, so a stop packet is
            // sent.
            this.m_7379_();
            return true;
        }

        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // Cleanup: send stop packet if game wasn't already completed
        if (!gameComplete) {
            // Skipped after onEscape or onEnd so the server never gets a stop for a session it
            // already finished.
            ModNetwork.sendToServer(
                new PacketContinuousStruggleStop(sessionId)
            );
        }
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    // === Helpers ===

    private String getDirectionArrow(int direction) {
        return switch (direction) {
            case 0 -> "↑"; // UP
            case 1 -> "←"; // LEFT
            case 2 -> "↓"; // DOWN
            case 3 -> "→"; // RIGHT
            default -> "?";
        };
    }

    /**
     * Get the configured key name for the given direction.
     * Reads from the actual keybindings instead of hardcoding.
     */
    private String getDirectionKeyName(int direction) {
        // Delegates to ModKeybindings so the displayed name follows the player's current bindings.
        return ModKeybindings.getStruggleDirectionKeyName(direction);
    }

    private float lerp(float current, float target, float speed) {
        // Snaps once the gap is under 0.5, otherwise it moves 15% of the gap: from 50 toward 40 it
        // goes 48.5, then about 47.2, and settles on exactly 40 instead of creeping forever.
        if (Math.abs(current - target) < 0.5f) return target;
        return current + (target - current) * speed;
    }
}
