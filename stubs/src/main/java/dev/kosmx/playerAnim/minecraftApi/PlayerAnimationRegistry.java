// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry): only what the mod uses. No
// animation files are bundled, so lookups find nothing unless the host registers one.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, KeyframeAnimation> ANIMATIONS = new HashMap<>();

    private PlayerAnimationRegistry() {}

    /** The animation with this id, or null. */
    public static KeyframeAnimation getAnimation(ResourceLocation id) {
        synchronized (ANIMATIONS) { return ANIMATIONS.get(id); }
    }

    /** Host: make an animation available under an id. */
    public static void register(ResourceLocation id, KeyframeAnimation animation) {
        synchronized (ANIMATIONS) { ANIMATIONS.put(id, animation); }
    }
}
