package com.renmevio.remake.client.animation.render;

import com.renmevio.remake.client.renderer.layers.ClothesRenderHelper;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.PoseType;
import com.renmevio.remake.items.clothes.ClothesProperties;
import com.renmevio.remake.state.PlayerBindState;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hide player base model parts and outer clothing layer parts based on state.
 *
 * Uses ClothesRenderHelper.getPropsForLayerHiding() to find the clothes
 * properties that decide which wearer layers are hidden.
 *
 * 1. Arms and sleeves hidden when a WRAP/LATEX_SACK bind is equipped
 * 2. Wearer layers hidden according to the worn clothes
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(
    modid = "renmevio",
    bus = Mod.EventBusSubscriber.Bus.FORGE,
    value = Dist.CLIENT
)
public class PlayerArmHideEventHandler {

    /**
     * Store which layers were hidden per player so we can restore them
     * exactly.
     */
    private static final Int2ObjectMap<boolean[]> storedLayers =
        new Int2ObjectOpenHashMap<>();

    /**
     * The model comes from the renderer, not the player, so any part hidden here must be made
     * visible again in onRenderPlayerPost. Otherwise it would carry over into later renders using
     * that model.
     */
    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        if (!(player instanceof AbstractClientPlayer clientPlayer)) {
            return;
        }
        if (player.m_213877_() || !player.m_6084_()) {
            return;
        }

        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state == null) {
            return;
        }

        PlayerModel<?> model = event.getRenderer().m_7200_();

        // --- WRAP/LATEX_SACK arm hiding ---
        if (state.hasArmsBound()) {
            ItemStack bind = state.getCurrentBind();
            if (!bind.m_41619_() && bind.m_41720_() instanceof ItemBind itemBind) {
                // This uses the item's own pose type without resolveEffectivePose, unlike the dog
                // and pet-bed handlers.
                PoseType poseType = itemBind.getPoseType();
                if (
                    poseType == PoseType.WRAP ||
                    poseType == PoseType.LATEX_SACK
                ) {
                    // All four parts are hidden together, and Post sets all four visible again.
                    model.f_102812_.f_104207_ = false;
                    model.f_102811_.f_104207_ = false;
                    model.f_103374_.f_104207_ = false;
                    model.f_103375_.f_104207_ = false;
                }
            }
        }

        // --- Wearer-side hiding via shared helper ---
        ItemStack clothes = state.getCurrentClothes();
        if (!clothes.m_41619_()) {
            ClothesProperties props =
                ClothesRenderHelper.getPropsForLayerHiding(clothes, clientPlayer);
            if (props != null) {
                boolean[] savedLayers =
                    ClothesRenderHelper.hideWearerLayers(model, props);
                // State is stored only when the helper returns a saved array. Otherwise Post has
                // nothing to restore for this player.
                if (savedLayers != null) {
                    storedLayers.put(player.m_19879_(), savedLayers);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        if (!(player instanceof AbstractClientPlayer)) {
            return;
        }

        // The four parts are made visible unconditionally, including for players that Pre returned
        // early on.
        PlayerModel<?> model = event.getRenderer().m_7200_();

        // Always restore arms to visible
        model.f_102812_.f_104207_ = true;
        model.f_102811_.f_104207_ = true;

        // Always restore sleeves to visible
        model.f_103374_.f_104207_ = true;
        model.f_103375_.f_104207_ = true;

        // Restore clothing-hidden layers exactly as they were before
        boolean[] saved = storedLayers.remove(player.m_19879_());
        // The entity ID pairs this restore with the Pre of the same player, and remove keeps a
        // saved array from being applied twice.
        if (saved != null) {
            ClothesRenderHelper.restoreWearerLayers(model, saved);
        }
    }
}
