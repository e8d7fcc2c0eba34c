// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.impl.IUpperPartHelper): only what the mod uses (ModelPart implements it).
package dev.kosmx.playerAnim.impl;

public interface IUpperPartHelper {
    boolean isUpperPart();

    void setUpperPart(boolean bl);
}
