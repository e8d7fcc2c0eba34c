// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.impl.IMutableModel): what the mod implements.
package dev.kosmx.playerAnim.impl;

import dev.kosmx.playerAnim.core.impl.AnimationProcessor;
import dev.kosmx.playerAnim.core.util.SetableSupplier;

public interface IMutableModel {
    void setEmoteSupplier(SetableSupplier<AnimationProcessor> emoteSupplier);

    SetableSupplier<AnimationProcessor> getEmoteSupplier();
}
