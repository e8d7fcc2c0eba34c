// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess): only what the mod uses.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationAccess {
    private PlayerAnimationAccess() {}

    /** The per-player store of layers (those made by registered factories, and any set by id). */
    public static PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        return new PlayerAssociatedAnimationData(player);
    }

    public static class PlayerAssociatedAnimationData {
        private final AbstractClientPlayer player;

        public PlayerAssociatedAnimationData(AbstractClientPlayer player) { this.player = player; }

        public IAnimation get(ResourceLocation id) { return player.playerAnimator_getAnimation(id); }

        public IAnimation set(ResourceLocation id, IAnimation animation) { return player.playerAnimator_setAnimation(id, animation); }
    }
}
