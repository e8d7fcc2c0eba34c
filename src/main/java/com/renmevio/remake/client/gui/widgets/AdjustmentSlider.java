package com.renmevio.remake.client.gui.widgets;

import com.renmevio.remake.client.gui.util.GuiColors;
import com.renmevio.remake.client.gui.util.GuiLayoutConstants;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Vertical slider widget for value adjustment.
 *
 * <p>Features:
 * - Vertical orientation (up = positive, down = negative)
 * - Drag support for thumb
 * - Mouse scroll support for fine adjustment
 * - Click to jump to position
 * - Visual value label display
 * - Zero line indicator
 *
 * <p>Usage:
 * <pre>{@code
 * AdjustmentSlider slider = new AdjustmentSlider(
 *     x, y, width, height,
 *     -2.0f, 2.0f,  // min/max
 *     0.0f,         // initial value
 *     value -> { applyValue(value); }
 * );
 * }</pre>
 */
@OnlyIn(Dist.CLIENT)
public class AdjustmentSlider extends AbstractWidget {

    // ========== VALUE PROPERTIES ==========
    private float minValue;
    /**
     * minValue and maxValue are the slider's limits, and value is kept between them.
     */
    private float maxValue;
    private float value;
    private float step;

    // ========== CALLBACK ==========
    private Consumer<Float> onChange;

    // ========== STATE ==========
    private boolean dragging = false;

    // ========== COLORS ==========
    private int trackColor = GuiColors.BG_LIGHT;         // Track background
    private int thumbColor = GuiColors.ACCENT_BROWN;     // Thumb default
    private int thumbHighlightColor = GuiColors.ACCENT_TAN; // Thumb hover
    private int textColor = GuiColors.TEXT_WHITE;        // Value text
    private int labelColor = GuiColors.TEXT_GRAY;        // Min/max labels

    // ========== DIMENSIONS ==========
    private static final int THUMB_WIDTH = GuiLayoutConstants.SLIDER_THUMB_WIDTH;
    private static final int THUMB_HEIGHT = GuiLayoutConstants.SLIDER_THUMB_HEIGHT;
    private static final int TRACK_WIDTH = GuiLayoutConstants.SLIDER_TRACK_WIDTH;
    /**
     * LABEL_SPACE is reserved both above and below the track. Another 10px at the bottom holds the
     * value text.
     */
    private static final int LABEL_SPACE = 14; // Space for min/max labels

    /**
     * Constructor with all parameters.
     *
     * @param x X position
     * @param y Y position
     * @param width Widget width
     * @param height Widget height (should be tall for vertical slider)
     * @param min Minimum value
     * @param max Maximum value
     * @param initialValue Starting value
     * @param onChange Callback when value changes
     */
    public AdjustmentSlider(
        int x, int y,
        int width, int height,
        float min, float max,
        float initialValue,
        Consumer<Float> onChange
    ) {
        // The message is empty; screen readers get their text from m_168797_ instead.
        super(x, y, width, height, Component.m_237119_());
        this.minValue = min;
        this.maxValue = max;
        // The initial value is limited to the range without calling onChange. The constructor
        // never fires the callback.
        this.value = Mth.m_14036_(initialValue, min, max);
        this.step = 0.25f; // Default step (quarter increments)
        this.onChange = onChange;
    }

    /**
     * Set the step increment for values.
     * Values will snap to multiples of this step.
     *
     * @param step Step size (e.g., 0.25 for quarter increments)
     */
    public void setStep(float step) {
        // Step is used for snapping, for increment and decrement, and for the scroll amount. A
        // negative step reverses all three.
        this.step = step;
    }

    /**
     * Get current value.
     * @return Current slider value
     */
    public float getValue() {
        return value;
    }

    /**
     * Set value programmatically (triggers callback).
     * @param newValue New value (will be clamped to min/max)
     */
    public void setValue(float newValue) {
        float oldValue = this.value;
        this.value = Mth.m_14036_(newValue, minValue, maxValue);
        // The callback fires only when the limited value really changes. Pushing past a limit
        // while already at it does nothing.
        if (this.value != oldValue && onChange != null) {
            onChange.accept(this.value);
        }
    }

    /**
     * Increment value by step.
     */
    public void increment() {
        // At maxValue this is limited back to maxValue, so no callback is fired.
        setValue(value + step);
    }

    /**
     * Decrement value by step.
     */
    public void decrement() {
        setValue(value - step);
    }

    /**
     * Reset to zero (neutral position).
     */
    public void reset() {
        // If 0 is outside the range, this lands on the nearer limit instead.
        setValue(0.0f);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();

        int centerX = this.m_252754_() + this.f_93618_ / 2;
        int trackY = this.m_252907_() + LABEL_SPACE;
        // This formula must stay the same as in updateValueFromMouse and getRecommendedHeight. For
        // example, height 108 gives 108 - 28 - 10 = 70.
        int trackHeight = this.f_93619_ - LABEL_SPACE * 2 - 10; // Space for value text

        // ========== DRAW TRACK ==========
        int trackX = centerX - TRACK_WIDTH / 2;
        graphics.m_280509_(
            trackX,
            trackY,
            trackX + TRACK_WIDTH,
            trackY + trackHeight,
            trackColor
        );

        // Track border
        graphics.m_280509_(trackX - 1, trackY, trackX, trackY + trackHeight,
            GuiColors.darken(trackColor, 0.3f));
        graphics.m_280509_(trackX + TRACK_WIDTH, trackY, trackX + TRACK_WIDTH + 1, trackY + trackHeight,
            GuiColors.darken(trackColor, 0.3f));

        // ========== DRAW ZERO LINE ==========
        if (minValue < 0 && maxValue > 0) {
            // The zero line is drawn only when the range straddles zero. It uses the thumb's
            // mapping plus half a thumb so it lines up with the thumb centre. For example, -2..2
            // gives 0.5; with trackHeight 70 that is 0.5 * 50 + 10 = 35px below trackY.
            float zeroNormalized = (0 - minValue) / (maxValue - minValue);
            int zeroY = trackY + (int) ((1 - zeroNormalized) * (trackHeight - THUMB_HEIGHT)) + THUMB_HEIGHT / 2;
            graphics.m_280509_(
                centerX - THUMB_WIDTH / 2 - 2,
                zeroY - 1,
                centerX + THUMB_WIDTH / 2 + 2,
                zeroY + 1,
                GuiColors.BORDER_LIGHT
            );
        }

        // ========== DRAW THUMB ==========
        float normalized = (value - minValue) / (maxValue - minValue);
        // The top of the track means max. Normalized 1 puts the thumb at trackY, and 0 puts it at
        // trackY + trackHeight - THUMB_HEIGHT.
        int thumbY = trackY + (int) ((1 - normalized) * (trackHeight - THUMB_HEIGHT));
        int thumbX = centerX - THUMB_WIDTH / 2;

        // The thumb stays highlighted while dragging even after the pointer leaves the widget.
        int currentThumbColor = (dragging || this.m_5953_(mouseX, mouseY))
            ? thumbHighlightColor
            : thumbColor;

        // Thumb shadow
        graphics.m_280509_(thumbX + 1, thumbY + 1, thumbX + THUMB_WIDTH + 1, thumbY + THUMB_HEIGHT + 1,
            GuiColors.darken(currentThumbColor, 0.5f));

        // Main thumb
        graphics.m_280509_(thumbX, thumbY, thumbX + THUMB_WIDTH, thumbY + THUMB_HEIGHT, currentThumbColor);

        // Highlight line
        graphics.m_280509_(thumbX, thumbY, thumbX + THUMB_WIDTH, thumbY + 1,
            GuiColors.lighten(currentThumbColor, 0.3f));

        // Center grip lines
        int gripY = thumbY + THUMB_HEIGHT / 2;
        graphics.m_280509_(thumbX + 2, gripY - 2, thumbX + THUMB_WIDTH - 2, gripY - 1,
            GuiColors.darken(currentThumbColor, 0.2f));
        graphics.m_280509_(thumbX + 2, gripY + 1, thumbX + THUMB_WIDTH - 2, gripY + 2,
            GuiColors.darken(currentThumbColor, 0.2f));

        // ========== DRAW LABELS ==========
        // Max label (top)
        String maxStr = String.format("+%.1f", maxValue);
        int maxTextWidth = mc.f_91062_.m_92895_(maxStr);
        graphics.m_280488_(
            mc.f_91062_, maxStr,
            centerX - maxTextWidth / 2,
            this.m_252907_() + 2,
            labelColor
        );

        // Min label (bottom of track)
        String minStr = String.format("%.1f", minValue);
        int minTextWidth = mc.f_91062_.m_92895_(minStr);
        graphics.m_280488_(
            mc.f_91062_, minStr,
            centerX - minTextWidth / 2,
            trackY + trackHeight + 2,
            labelColor
        );

        // ========== DRAW VALUE ==========
        String valueStr = String.format("%.2f", value);
        int valueTextWidth = mc.f_91062_.m_92895_(valueStr);
        // Values within 0.01 of zero are shown in gray to mark the neutral position.
        int valueColor = (Math.abs(value) < 0.01f) ? GuiColors.TEXT_GRAY : textColor;
        graphics.m_280488_(
            mc.f_91062_, valueStr,
            centerX - valueTextWidth / 2,
            this.m_252907_() + this.f_93619_ - 10,
            valueColor
        );
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button reacts. A press inside the widget jumps the value to the pointer
        // and starts a drag.
        if (this.m_5953_(mouseX, mouseY) && button == 0) {
            dragging = true;
            updateValueFromMouse(mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Releasing the button anywhere ends the drag, so a release outside the widget still
            // stops it.
            dragging = false;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only the dragging flag is checked, so dragging keeps working outside the widget.
        // Positions past the ends pin the value to the limits.
        if (dragging && button == 0) {
            updateValueFromMouse(mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling adds delta times step to the current value without snapping, so a value that
        // is off the grid stays off the grid.
        if (this.m_5953_(mouseX, mouseY)) {
            // Scroll up = increase, scroll down = decrease
            setValue(value + (float) delta * step);
            return true;
        }
        return false;
    }

    /**
     * Update value based on mouse Y position.
     *
     * @param mouseY Mouse Y coordinate
     */
    private void updateValueFromMouse(double mouseY) {
        // This must mirror the track geometry used when drawing, or clicks would not line up with
        // the thumb.
        int trackY = this.m_252907_() + LABEL_SPACE;
        int trackHeight = this.f_93619_ - LABEL_SPACE * 2 - 10;

        // Calculate position along track (inverted - top = max)
        float relativeY = (float) (mouseY - trackY - THUMB_HEIGHT / 2.0);
        float usableHeight = trackHeight - THUMB_HEIGHT;
        // The result is inverted because screen Y grows downward and the top means max. The 0-1
        // limit lets the pointer go past either end.
        float normalized = 1.0f - Mth.m_14036_(relativeY / usableHeight, 0, 1);

        // Convert to value
        float newValue = minValue + normalized * (maxValue - minValue);

        // Snap to step
        newValue = Math.round(newValue / step) * step;

        // For example, with a range of -2..2 and step 0.25, normalized 0.62 gives 0.48, which
        // snaps to round(1.92) = 2, so 0.5. setValue limits the result again in case snapping
        // passes a limit that is not a multiple of step.
        setValue(newValue);
    }

    /**
     * Get recommended height for this slider based on track height.
     *
     * @param trackHeight Desired track height
     * @return Widget height including labels and padding
     */
    public static int getRecommendedHeight(int trackHeight) {
        // This is the inverse of the track height formula. For example, track 70 gives 70 + 28 +
        // 10 = 108.
        return trackHeight + LABEL_SPACE * 2 + 10;
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        // Narration reads out the current value through a translation key.
        output.m_169146_(NarratedElementType.TITLE,
            Component.m_237110_("gui.renmevio.adjustment_slider", value));
    }
}
