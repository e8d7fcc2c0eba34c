// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer): only what the mod uses; plays a
// keyframe animation's time line (ticks until its end unless it loops).
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;

public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private int currentTick;

    public KeyframeAnimationPlayer(KeyframeAnimation data) { this(data, 0); }

    public KeyframeAnimationPlayer(KeyframeAnimation data, int startTick) {
        this.data = data;
        this.currentTick = startTick;
    }

    public KeyframeAnimation getData() { return data; }

    @Override
    public boolean isActive() { return data != null && (data.isInfinite || currentTick <= data.endTick); }

    @Override
    public void tick() { if (isActive()) currentTick++; }
}
