// Stand-in for PlayerAnimator (dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory): only what the mod uses.
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public interface PlayerAnimationFactory {
    /** Builds a player's animation layer. */
    IAnimation invoke(AbstractClientPlayer player);

    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    final class FactoryHolder {
        private record Entry(ResourceLocation id, int priority, PlayerAnimationFactory factory) {}

        private final List<Entry> factories = new ArrayList<>();

        private FactoryHolder() {}

        /** Register a factory: each client player gets a layer from it, stored under the id at the priority. */
        public synchronized void registerFactory(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
            factories.add(new Entry(id, priority, factory));
        }

        /** Stand-in: build every registered layer for a new client player. */
        public synchronized void prepareAnimations(AbstractClientPlayer player, dev.kosmx.playerAnim.api.layered.AnimationStack stack,
                                                   PlayerAnimationAccess.PlayerAssociatedAnimationData data) {
            List<Entry> sorted = new ArrayList<>(factories);
            sorted.sort(Comparator.comparingInt(Entry::priority));
            for (Entry e : sorted) {
                IAnimation layer = e.factory().invoke(player);
                if (layer == null) continue;
                stack.addAnimLayer(e.priority(), layer);
                data.set(e.id(), layer);
            }
        }
    }
}
