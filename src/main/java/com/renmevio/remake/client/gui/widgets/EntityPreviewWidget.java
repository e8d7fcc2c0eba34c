package com.renmevio.remake.client.gui.widgets;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Quaternionf;

/**
 * 3D preview of a LivingEntity with mouse drag rotation.
 *
 * <p>Renders the entity through InventoryScreen's entity renderer,
 * clipped to the widget bounds.</p>
 */
@OnlyIn(Dist.CLIENT)
public class EntityPreviewWidget extends AbstractWidget {

    /**
     * May be null; render then draws nothing and narration adds nothing.
     */
    private LivingEntity entity;

    // Rotation state
    private float rotationY = 0.0f;
    private float rotationX = 0.0f;
    private boolean isDragging = false;
    private double lastMouseX;
    private double lastMouseY;

    // Options
    private boolean autoRotate = false;
    /**
     * Degrees added per render call, not per second, so the spin rate follows the frame rate.
     */
    private float autoRotateSpeed = 0.5f;
    private boolean drawBackground = true;
    private int backgroundColor = 0xFF1A1A1A;
    private boolean drawBorder = true;
    private int borderColor = 0xFF4A4A4A;

    /**
     * Create a new entity preview widget.
     *
     * @param x Screen X position
     * @param y Screen Y position
     * @param width Widget width
     * @param height Widget height
     * @param entity The entity to render (can be null initially)
     */
    public EntityPreviewWidget(
        int x,
        int y,
        int width,
        int height,
        LivingEntity entity
    ) {
        super(x, y, width, height, Component.m_237119_());
        this.entity = entity;
    }

    /**
     * Set the entity to preview.
     */
    public void setEntity(LivingEntity entity) {
        this.entity = entity;
    }

    /**
     * Get the current entity.
     */
    public LivingEntity getEntity() {
        return entity;
    }

    /**
     * Enable or disable automatic rotation.
     */
    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    /**
     * Set the auto-rotation speed in degrees per frame.
     */
    public void setAutoRotateSpeed(float speed) {
        this.autoRotateSpeed = speed;
    }

    /**
     * Enable or disable the background.
     */
    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    /**
     * Set the background color (ARGB format).
     */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /**
     * Enable or disable the border.
     */
    public void setDrawBorder(boolean drawBorder) {
        this.drawBorder = drawBorder;
    }

    /**
     * Set the initial rotation.
     *
     * @param yaw Horizontal rotation in degrees
     * @param pitch Vertical rotation in degrees
     */
    public void setRotation(float yaw, float pitch) {
        this.rotationY = yaw;
        // Pitch is held within ±30 degrees, the same range enforced while dragging; yaw is left
        // unbounded.
        this.rotationX = Mth.m_14036_(pitch, -30.0f, 30.0f);
    }

    /**
     * Reset rotation to default.
     */
    public void resetRotation() {
        this.rotationY = 0.0f;
        this.rotationX = 0.0f;
    }

    /**
     * Does nothing; the entity state is managed by the caller.
     */
    public void refresh() {
    }

    @Override
    protected void m_87963_(
        GuiGraphics graphics,
        int mouseX,
        int mouseY,
        float partialTick
    ) {
        if (entity == null) return;

        // Auto-rotation
        if (autoRotate && !isDragging) {
            // Paused during a drag so the spin does not fight the pointer.
            rotationY += autoRotateSpeed;
        }

        // Background
        if (drawBackground) {
            graphics.m_280509_(
                this.m_252754_(),
                this.m_252907_(),
                this.m_252754_() + f_93618_,
                this.m_252907_() + f_93619_,
                backgroundColor
            );
        }

        // Border
        if (drawBorder) {
            // Top
            graphics.m_280509_(
                this.m_252754_(),
                this.m_252907_(),
                this.m_252754_() + f_93618_,
                this.m_252907_() + 1,
                borderColor
            );
            // Bottom
            graphics.m_280509_(
                this.m_252754_(),
                this.m_252907_() + f_93619_ - 1,
                this.m_252754_() + f_93618_,
                this.m_252907_() + f_93619_,
                borderColor
            );
            // Left
            graphics.m_280509_(
                this.m_252754_(),
                this.m_252907_(),
                this.m_252754_() + 1,
                this.m_252907_() + f_93619_,
                borderColor
            );
            // Right
            graphics.m_280509_(
                this.m_252754_() + f_93618_ - 1,
                this.m_252907_(),
                this.m_252754_() + f_93618_,
                this.m_252907_() + f_93619_,
                borderColor
            );
        }

        // Calculate entity render position
        int centerX = this.m_252754_() + f_93618_ / 2;
        // The entity is anchored 10 pixels above the bottom and scaled from f_93619_: 140 gives
        // (int) (140 / 2.8) = 50.
        int centerY = this.m_252907_() + f_93619_ - 10;
        int scale = (int) (f_93619_ / 2.8f);

        // Enable scissor to clip rendering to widget bounds
        RenderSystem.enableScissor(
            (int) (this.m_252754_() * minecraft.m_91268_().m_85449_()),
            (int) ((minecraft.m_91268_().m_85446_() - this.m_252907_() - f_93619_) * minecraft.m_91268_().m_85449_()),
            (int) (f_93618_ * minecraft.m_91268_().m_85449_()),
            (int) (f_93619_ * minecraft.m_91268_().m_85449_())
        );

        // Save original rotations
        float origBodyRot = entity.f_20883_;
        // Rendering poses the live entity, so every field overwritten below is saved here and
        // restored afterwards; a field added to one list must be added to both, or the entity
        // keeps the preview pose.
        float origHeadRot = entity.f_20885_;
        float origYRot = entity.m_146908_();
        float origXRot = entity.m_146909_();
        float origYHeadRotO = entity.f_20886_;
        float origYBodyRotO = entity.f_20884_;
        float origXRotO = entity.f_19860_;

        // Apply our rotation (added to base 180 for facing camera)
        entity.f_20883_ = 180.0f + rotationY;
        entity.f_20885_ = 180.0f + rotationY;
        entity.m_146922_(180.0f + rotationY);
        entity.m_146926_(rotationX);
        // The second group copies the first, so each pair holds the same angle; rotationY 30 puts
        // 210 in all of the yaw fields.
        entity.f_20886_ = entity.f_20885_;
        entity.f_20884_ = entity.f_20883_;
        entity.f_19860_ = entity.m_146909_();

        // Create rotation quaternions for Minecraft's renderer
        Quaternionf poseRotation = new Quaternionf().rotationX((float) Math.PI).rotateY((float) Math.PI);
        Quaternionf cameraRotation = new Quaternionf();

        // Render the entity
        InventoryScreen.m_280432_(
            graphics,
            centerX,
            centerY,
            scale,
            poseRotation,
            cameraRotation,
            entity
        );

        // Restore original rotations
        entity.f_20883_ = origBodyRot;
        entity.f_20885_ = origHeadRot;
        entity.m_146922_(origYRot);
        entity.m_146926_(origXRot);
        entity.f_20886_ = origYHeadRotO;
        entity.f_20884_ = origYBodyRotO;
        entity.f_19860_ = origXRotO;

        // Closes the clip opened before drawing and must follow it on every path, or later GUI
        // drawing stays clipped. Scissor y counts up from the bottom of the window, hence the
        // subtraction in its second argument.
        RenderSystem.disableScissor();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A drag begins only with a left press inside the bounds; the press point seeds the first
        // delta.
        if (m_5953_(mouseX, mouseY) && button == 0) {
            isDragging = true;
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Any left release ends the drag, even one outside the widget.
            isDragging = false;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(
        double mouseX,
        double mouseY,
        int button,
        double dragX,
        double dragY
    ) {
        // Each pixel moved turns 0.8 degrees of yaw and 0.5 of pitch; 50 pixels to the right adds
        // 40 degrees.
        if (isDragging && button == 0) {
            // Horizontal rotation from drag
            rotationY += (float) (mouseX - lastMouseX) * 0.8f;

            // Vertical rotation from drag (clamped)
            rotationX += (float) (mouseY - lastMouseY) * 0.5f;
            rotationX = Mth.m_14036_(rotationX, -30.0f, 30.0f);

            // Deltas are measured from the previous drag event, not from the press, so no motion
            // is counted twice.
            lastMouseX = mouseX;
            lastMouseY = mouseY;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(
        double mouseX,
        double mouseY,
        double delta
    ) {
        // Consume scroll events over the preview
        if (m_5953_(mouseX, mouseY)) {
            return true;
        }
        return false;
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        if (entity != null) {
            output.m_169146_(
                NarratedElementType.TITLE,
                Component.m_237110_(
                    "gui.renmevio.preview",
                    entity.m_7755_()
                )
            );
        }
    }

    // Need to get Minecraft instance for scissor
    private Minecraft minecraft = Minecraft.m_91087_();
}
