// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.core.util.Vec3f): what the stand-in needs.
package dev.kosmx.playerAnim.core.util;

public record Vec3f(float x, float y, float z) {
    public static final Vec3f ZERO = new Vec3f(0, 0, 0);
}
