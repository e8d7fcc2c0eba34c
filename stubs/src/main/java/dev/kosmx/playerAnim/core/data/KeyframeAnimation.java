// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.core.data.KeyframeAnimation): only what the mod uses. No keyframe data
// is held: an animation has a length and whether it loops.
package dev.kosmx.playerAnim.core.data;

public final class KeyframeAnimation {
    public final int endTick;
    public final boolean isInfinite;
    public final String name;

    public KeyframeAnimation(String name, int endTick, boolean isInfinite) {
        this.name = name;
        this.endTick = endTick;
        this.isInfinite = isInfinite;
    }

    @Override
    public String toString() { return "KeyframeAnimation[" + name + "]"; }
}
