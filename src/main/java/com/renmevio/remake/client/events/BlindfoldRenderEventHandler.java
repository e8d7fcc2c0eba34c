package com.renmevio.remake.client.events;

import com.mojang.blaze3d.systems.RenderSystem;
import com.renmevio.remake.core.ModConfig;
import com.renmevio.remake.core.RenmeVioMod;
import com.renmevio.remake.state.PlayerBindState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side event handler for blindfold rendering.
 *
 * <p><b>Responsibilities:</b></p>
 * <ul>
 *   <li>Render blindfolded.png texture overlay when local player is blindfolded</li>
 *   <li>Redraw the hotbar background on top of the overlay</li>
 *   <li>Skip rendering while the GUI is hidden (F1)</li>
 * </ul>
 *
 * <p><b>Architecture (DRY):</b></p>
 * <ul>
 *   <li>Uses PlayerBindState.getInstance() for capability access</li>
 *   <li>Uses state.isBlindfolded() for blindfold check</li>
 * </ul>
 *
 * @see com.renmevio.remake.state.PlayerBindState PlayerBindState for state management
 */
@Mod.EventBusSubscriber(modid = "renmevio", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class BlindfoldRenderEventHandler {

	/** Custom blindfold texture overlay */
	private static final ResourceLocation BLINDFOLD_TEXTURE =
		ResourceLocation.fromNamespaceAndPath("renmevio", "textures/misc/blindfolded.png");

	/** Vanilla widgets texture for redrawing the hotbar */
	private static final ResourceLocation WIDGETS_TEXTURE =
		ResourceLocation.fromNamespaceAndPath("minecraft", "textures/gui/widgets.png");

	/** Track blindfold state changes for debugging */
	private static boolean wasBlindfolded = false;

	/**
	 * Render post-GUI event - renders the blindfold overlay after the vanilla hotbar
	 * has been drawn, then redraws the hotbar background on top of it.
	 *
	 * Skips overlay rendering when the GUI is hidden (F1).
	 */
	@SubscribeEvent
	public static void onRenderGuiPost(RenderGuiOverlayEvent.Post event) {
		// Only render blindfold overlay AFTER hotbar is drawn
		if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
			// The event fires once per vanilla overlay each frame. Filtering to HOTBAR draws the
			// blindfold exactly once, right after the hotbar, so the redraw below can put the
			// hotbar back on top.
			return;
		}

		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer player = mc.f_91074_;

		// Skip when there is no player or the GUI is hidden
		if (player == null || mc.f_91066_.f_92062_) {
			return;
		}

		// If hardcore mode is ON, the overlay is rendered even while a screen is open.
		// If hardcore mode is OFF, don't render in screens
		boolean hardcore = ModConfig.CLIENT.hardcoreBlindfold.get();
		if (!hardcore && mc.f_91080_ != null) {
			return;
		}

		// Check if player is blindfolded using capability
		PlayerBindState state = PlayerBindState.getInstance(player);
		// Without state nothing is drawn, and wasBlindfolded keeps its last value, so no
		// transition is logged.
		if (state == null) {
			return;
		}

		boolean isBlindfolded = state.isBlindfolded();

		// State change logging
		if (isBlindfolded != wasBlindfolded) {
			if (isBlindfolded) {
				RenmeVioMod.LOGGER.info("[BLINDFOLD] Player is now blindfolded - rendering overlay");
			} else {
				RenmeVioMod.LOGGER.info("[BLINDFOLD] Player is no longer blindfolded - stopping overlay");
			}
			wasBlindfolded = isBlindfolded;
		}

		if (!isBlindfolded) {
			return;
		}

		try {
			int screenWidth = mc.m_91268_().m_85445_();
			int screenHeight = mc.m_91268_().m_85446_();

			// Opacity is fixed at 100% when hardcoreBlindfold is on,
			// only configurable when hardcore mode is off.
			float opacity = hardcore ? 1.0f : ModConfig.CLIENT.blindfoldOverlayOpacity.get().floatValue();

			// 1. Draw blindfold overlay over the hotbar with configurable opacity
			RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, opacity);
			RenderSystem.enableBlend();
			RenderSystem.defaultBlendFunc(); // Standard alpha blending

			// The scaled screen size is passed as both the drawn size and the texture size, so the
			// whole image is stretched once over the full screen. For example, a 480x270 scaled
			// screen gets the full png at 480x270.
			event.getGuiGraphics().m_280163_(BLINDFOLD_TEXTURE, 0, 0, 0.0F, 0.0F, screenWidth, screenHeight, screenWidth, screenHeight);

			// 2. Reset shader color
			RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

			// 3. Redraw the hotbar elements (so they're visible through the overlay)
			redrawHotbar(mc, event.getGuiGraphics(), screenWidth, screenHeight, player);
		} catch (RuntimeException e) {
			// A render failure is logged and the frame goes on, which can log once per frame while
			// it persists.
			RenmeVioMod.LOGGER.error("[BLINDFOLD] Error rendering overlay", e);
		}
	}

	/**
	 * Redraw hotbar elements after overlay so they remain visible.
	 *
	 * @param mc Minecraft instance
	 * @param guiGraphics GUI graphics context
	 * @param screenWidth Scaled screen width
	 * @param screenHeight Scaled screen height
	 * @param player Local player
	 */
	private static void redrawHotbar(
		Minecraft mc,
		GuiGraphics guiGraphics,
		int screenWidth,
		int screenHeight,
		LocalPlayer player) {

		// Reset shader to white with full alpha
		RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();

		int centerX = screenWidth / 2;
		// 22 is the hotbar strip height, so the strip sits flush with the bottom edge.
		int hotbarY = screenHeight - 22; // Standard hotbar Y position

		// Redraw hotbar background from vanilla widgets.png (at 0,0 in texture)
		// Standard hotbar: 182x22 pixels, positioned at bottom-center
		guiGraphics.m_280218_(WIDGETS_TEXTURE, centerX - 91, hotbarY, 0, 0, 182, 22);

		// Redraw selected slot highlight is at 0,22 in widgets.png, 24x22
		int selectedSlot = player.m_150109_().f_35977_;
		// Slots are 20 px apart. The 24 px highlight starts 1 px left of and 1 px above its slot
		// so it frames it. Slot 3 at width 480 starts at 240 - 91 - 1 + 60 = 208.
		guiGraphics.m_280218_(WIDGETS_TEXTURE, centerX - 91 - 1 + selectedSlot * 20, hotbarY - 1, 0, 22, 24, 22);

		// Redraw offhand slot
		ItemStack offhandItem = player.m_21120_(InteractionHand.OFF_HAND);
		if (!offhandItem.m_41619_()) {
			// Offhand slot position depends on main hand arm side
			HumanoidArm offhandSide = player.m_5737_().m_20828_();
			if (offhandSide == HumanoidArm.LEFT) {
				// Offhand is on left
				guiGraphics.m_280218_(WIDGETS_TEXTURE, centerX - 91 - 29, hotbarY - 1, 24, 22, 29, 24);
			} else {
				// Offhand is on right
				guiGraphics.m_280218_(WIDGETS_TEXTURE, centerX + 91, hotbarY - 1, 53, 22, 29, 24);
			}
		}

		RenderSystem.disableBlend();
	}
}
