// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.core.util.Pair): what the stand-in needs.
package dev.kosmx.playerAnim.core.util;

public record Pair<L, R>(L left, R right) {
}
