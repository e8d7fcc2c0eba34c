// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.impl.animation.IBendHelper): only what the mod uses. Bending (bendy-lib)
// is not available, so the helper does nothing.
package dev.kosmx.playerAnim.impl.animation;

import com.mojang.blaze3d.vertex.PoseStack;
import dev.kosmx.playerAnim.core.util.Pair;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;
import org.joml.Quaternionf;

public interface IBendHelper {
    IBendHelper INSTANCE = new IBendHelper() {};

    /** Bend a part by (axis, amount); a no-op without bendy-lib. */
    default void bend(ModelPart modelPart, Pair<Float, Float> pair) {}

    /** Prepare a part for bending from the given direction; a no-op without bendy-lib. */
    default void initBend(ModelPart modelPart, Direction direction) {}

    /** Rotate the matrix stack by a bend (axis, amount). */
    static void rotateMatrixStack(PoseStack matrices, Pair<Float, Float> pair) {
        if (pair == null) return;
        float axis = pair.left();
        float angle = pair.right();
        if (angle == 0.0F) return;
        matrices.m_252880_(0, 0.375F, 0);
        matrices.m_252781_(new Quaternionf().rotateAxis(angle, (float) Math.cos(axis), 0, (float) Math.sin(axis)));
        matrices.m_252880_(0, -0.375F, 0);
    }
}
