package com.renmevio.remake.client.animation.render;

import com.renmevio.remake.state.PlayerBindState;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hide held items when player has bound arms or mittens.
 *
 * <p>Items are removed from the hands before the player is rendered and
 * restored afterwards.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(
    modid = "renmevio",
    bus = Mod.EventBusSubscriber.Bus.FORGE,
    value = Dist.CLIENT
)
public class HeldItemHideHandler {

    /**
     * Holds copies of both hand stacks between Pre and Post of one render, keyed by entity ID.
     * Index 0 is the main hand and index 1 is the off hand.
     */
    private static final Int2ObjectMap<ItemStack[]> storedItems =
        new Int2ObjectOpenHashMap<>();

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        if (!(player instanceof AbstractClientPlayer)) return;
        if (player.m_213877_() || !player.m_6084_()) return;

        PlayerBindState state = PlayerBindState.getInstance(player);
        if (state == null) return;

        // Only hide items when arms are actually bound (or mittens equipped).
        boolean hasArmsBound = state.hasArmsBound();
        boolean hasMittens = state.hasMittens();
        if (!hasArmsBound && !hasMittens) return;

        ItemStack mainHand = player.m_21120_(InteractionHand.MAIN_HAND);
        ItemStack offHand = player.m_21120_(InteractionHand.OFF_HAND);
        // With both hands empty nothing is stored, so Post finds no entry and leaves the hands
        // alone.
        if (mainHand.m_41619_() && offHand.m_41619_()) return;

        int playerId = player.m_19879_();

        // Keep track of the stored items for restoration after render
        storedItems.put(playerId, new ItemStack[] {
            mainHand.m_41777_(),
            offHand.m_41777_()
        });

        // Empty the hands for this frame; they are restored after render.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        if (!(player instanceof AbstractClientPlayer)) return;

        int playerId = player.m_19879_();
        // remove ensures each stored pair is used once. Post does not recheck the bind state, so
        // whatever Pre took out is put back even if the state changed in between.
        var items = storedItems.remove(playerId);
        if (items != null) {
            player.m_21008_(InteractionHand.MAIN_HAND, items[0]);
            player.m_21008_(InteractionHand.OFF_HAND, items[1]);
        }
    }
}
