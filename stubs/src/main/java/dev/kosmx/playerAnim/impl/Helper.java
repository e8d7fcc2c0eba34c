// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.impl.Helper): only what the mod uses.
package dev.kosmx.playerAnim.impl;

public final class Helper {
    private Helper() {}

    /** Bending needs bendy-lib, which is not present. */
    public static boolean isBendEnabled() { return false; }
}
