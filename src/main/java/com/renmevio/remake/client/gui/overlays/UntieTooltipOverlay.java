package com.renmevio.remake.client.gui.overlays;

import com.renmevio.remake.client.ModKeybindings;
import com.renmevio.remake.state.I_Kidnapped;
import com.renmevio.remake.util.KidnappedHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Untie Tooltip Overlay.
 *
 * <h3>Display:</h3>
 * <p>Shows action prompt below crosshair when looking at tied player.</p>
 * <ul>
 *   <li>"[Right-click] Untie" - for normally tied players</li>
 *   <li>"[key] Help struggle" - for locked tied players</li>
 *   <li>"[Right-click] Remove gag" - for gagged players</li>
 *   <li>etc.</li>
 * </ul>
 *
 * <h3>Position:</h3>
 * <p>Centered below crosshair at screen center.</p>
 *
 * <h3>Rendering Event:</h3>
 * <p>Uses {@link RenderGuiOverlayEvent.Post} for reliable rendering.</p>
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "renmevio", value = Dist.CLIENT)
public class UntieTooltipOverlay {

    // =====================================================
    // Constants
    // =====================================================

    /** Y offset from center */
    private static final int Y_OFFSET = 12;

    /** Text color */
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    /** Shadow color */
    private static final int SHADOW_COLOR = 0x80000000;

    // =====================================================
    // Event Handlers
    // =====================================================

    /**
     * Renders the untie tooltip.
     */
    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        // Only render over crosshair
        if (event.getOverlay() != VanillaGuiOverlay.CROSSHAIR.type()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // Get what player is looking at
        HitResult hitResult = mc.f_91077_;
        // Only entity hits produce a prompt. Looking at a block or at nothing shows no tooltip.
        if (!(hitResult instanceof EntityHitResult entityHit)) {
            return;
        }

        Entity target = entityHit.m_82443_();
        // Only living entities can carry a kidnapped state, so other entities are skipped.
        if (!(target instanceof LivingEntity livingTarget)) {
            return;
        }

        I_Kidnapped state = KidnappedHelper.getKidnappedState(livingTarget);
        // A target with no kidnapped state gets no prompt.
        if (state == null) return;

        // Determine what text to show
        String tooltipText = getTooltipText(state);
        if (tooltipText == null) return;

        GuiGraphics graphics = event.getGuiGraphics();

        // Center position
        int screenWidth = mc.m_91268_().m_85445_();
        int screenHeight = mc.m_91268_().m_85446_();
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;

        int textWidth = mc.f_91062_.m_92895_(tooltipText);
        int x = centerX - textWidth / 2;
        // This sits 12 pixels below the screen centre, under the crosshair. On a 427-wide screen a
        // 60-pixel text starts at 213 - 30 = 183.
        int y = centerY + Y_OFFSET;

        // Draw with shadow
        graphics.m_280056_(mc.f_91062_, tooltipText, x + 1, y + 1, SHADOW_COLOR, false);
        // This is drawn after the shadow pass at +1,+1, so the white text sits on top of it.
        graphics.m_280056_(mc.f_91062_, tooltipText, x, y, TEXT_COLOR, false);
    }

    // =====================================================
    // Logic
    // =====================================================

    /**
     * Gets the tooltip text based on player state.
     *
     * @param state Kidnapped state of target
     * @return Tooltip text or null if none
     */
    private static String getTooltipText(I_Kidnapped state) {
        // Format struggle key for display
        String keyName = "[" + ModKeybindings.STRUGGLE_KEY.m_90863_().getString() + "]";

        // Check in priority order
        if (state.isRenmeVio()) {
            // Only the first active item in this order gets a prompt. A tied target that is also
            // gagged shows only the untie or struggle prompt.
            ItemStack bind = state.getCurrentBind();
            // A locked item swaps the right-click prompt for the struggle key's current name.
            if (state.isLocked(bind, false)) {
                return keyName + " Help struggle";
            }
            return "[Right-click] Untie";
        }

        if (state.isGagged()) {
            // Show "Feed" when the local player holds food in the main hand
            Minecraft mc = Minecraft.m_91087_();
            // The food check comes before the lock check, so even a locked gag shows "Feed" while
            // food is held.
            if (mc.f_91074_ != null && mc.f_91074_.m_21205_().m_41720_().m_41472_()) {
                return "[Right-click] Feed";
            }
            ItemStack gag = state.getCurrentGag();
            if (state.isLocked(gag, false)) {
                return keyName + " Help struggle";
            }
            return "[Right-click] Remove gag";
        }

        if (state.isBlindfolded()) {
            ItemStack blindfold = state.getCurrentBlindfold();
            if (state.isLocked(blindfold, false)) {
                return keyName + " Help struggle";
            }
            return "[Right-click] Remove blindfold";
        }

        // Collar is checked before earplugs here. This differs from the icon order in
        // StatusOverlay.
        if (state.hasCollar()) {
            ItemStack collar = state.getCurrentCollar();
            if (state.isLocked(collar, false)) {
                return keyName + " Help struggle";
            }
            return "[Right-click] Remove collar";
        }

        if (state.hasEarplugs()) {
            ItemStack earplugs = state.getCurrentEarplugs();
            if (state.isLocked(earplugs, false)) {
                return keyName + " Help struggle";
            }
            return "[Right-click] Remove earplugs";
        }

        if (state.hasMittens()) {
            ItemStack mittens = state.getCurrentMittens();
            if (state.isLocked(mittens, false)) {
                return keyName + " Help struggle";
            }
            return "[Right-click] Remove mittens";
        }

        // Nothing to untie
        return null;
    }
}
