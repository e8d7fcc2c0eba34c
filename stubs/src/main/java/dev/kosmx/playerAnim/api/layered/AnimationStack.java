// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.api.layered.AnimationStack): only what the mod uses. Layers run in
// priority order; later (higher) layers override earlier ones.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Pair;
import dev.kosmx.playerAnim.core.util.Vec3f;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AnimationStack implements IAnimation {
    private final List<Pair<Integer, IAnimation>> layers = new ArrayList<>();

    @Override
    public boolean isActive() {
        for (Pair<Integer, IAnimation> layer : layers) if (layer.right().isActive()) return true;
        return false;
    }

    @Override
    public void tick() {
        for (Pair<Integer, IAnimation> layer : new ArrayList<>(layers)) if (layer.right().isActive()) layer.right().tick();
    }

    @Override
    public void setupAnim(float tickDelta) {
        for (Pair<Integer, IAnimation> layer : layers) if (layer.right().isActive()) layer.right().setupAnim(tickDelta);
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        for (Pair<Integer, IAnimation> layer : layers) {
            if (layer.right().isActive()) value0 = layer.right().get3DTransform(modelName, type, tickDelta, value0);
        }
        return value0;
    }

    /** Add a layer at a priority (stable for equal priorities). */
    public void addAnimLayer(int priority, IAnimation layer) {
        // A new layer lands after older layers of equal priority here, so it applies later and
        // wins; PlayerAnimator inserts it before them.
        layers.add(new Pair<>(priority, layer));
        layers.sort(Comparator.comparingInt(Pair::left));
    }
}
