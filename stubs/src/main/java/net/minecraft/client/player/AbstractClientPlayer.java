// Stand-in for Minecraft 1.20.1 (net.minecraft.client.player.AbstractClientPlayer): only what the mod uses. Like the game
// with PlayerAnimator installed, client players carry an animation stack, and the layers of the registered animation
// factories are built for them on first use. (The IAnimatedPlayer interface itself is declared by the concrete client
// player classes, as PlayerAnimator's mixin adds it at run time and the mod tests for it with instanceof.)
package net.minecraft.client.player;

import dev.kosmx.playerAnim.api.layered.AnimationStack;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
    private static final ResourceLocation WIDE_SKIN = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
    private static final ResourceLocation SLIM_SKIN = new ResourceLocation("minecraft", "textures/entity/player/slim/alex.png");

    private final AnimationStack animationStack = new AnimationStack();
    private final AnimationApplier animationApplier = new AnimationApplier(animationStack);
    private final Map<ResourceLocation, IAnimation> storedAnimations = new HashMap<>();
    private boolean animationsPrepared;
    private String modelName = "default";

    public AbstractClientPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, new BlockPos(0, 64, 0), 0.0F, uuid, name);
    }

    /** getModelName: "default" or "slim". */
    public String m_108564_() { return modelName; }

    /** getSkinTextureLocation */
    public ResourceLocation m_108560_() { return "slim".equals(modelName) ? SLIM_SKIN : WIDE_SKIN; }

    // ---- PlayerAnimator ----

    private void prepareAnimations() {
        if (animationsPrepared) return;
        animationsPrepared = true;
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.prepareAnimations(this, animationStack,
            new PlayerAnimationAccess.PlayerAssociatedAnimationData(this));
    }

    public AnimationStack getAnimationStack() {
        prepareAnimations();
        return animationStack;
    }

    public AnimationApplier playerAnimator_getAnimation() {
        prepareAnimations();
        return animationApplier;
    }

    public IAnimation playerAnimator_getAnimation(ResourceLocation id) {
        prepareAnimations();
        return storedAnimations.get(id);
    }

    public IAnimation playerAnimator_setAnimation(ResourceLocation id, IAnimation animation) {
        if (animation == null) return storedAnimations.remove(id);
        return storedAnimations.put(id, animation);
    }
}
