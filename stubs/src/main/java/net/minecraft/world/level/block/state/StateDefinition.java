// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.block.state.StateDefinition): only what the mod uses.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Every combination of the owner's property values, made once; each combination is one canonical
 * BlockState object, so states compare by identity as in Minecraft.
 */
public class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, S> byValues = new LinkedHashMap<>();
    private final List<S> states = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private StateDefinition(O owner, List<Property<?>> properties) {
        this.properties = List.copyOf(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : this.properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.m_6908_()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> values : combos) {
            Map<Property<?>, Comparable<?>> frozen = Collections.unmodifiableMap(values);
            S state = (S) new BlockState((Block) owner, frozen, (StateDefinition<Block, BlockState>) (StateDefinition<?, ?>) this);
            byValues.put(frozen, state);
            states.add(state);
        }
    }

    /** any(): the first state (every property at its first value). */
    public S m_61090_() { return states.get(0); }

    /** getProperty(name) */
    public Property<?> m_61081_(String name) {
        for (Property<?> p : properties) if (p.m_61708_().equals(name)) return p;
        return null;
    }

    /** Plain: the canonical state with exactly these values (null when not a full combination). */
    S stateFor(Map<Property<?>, Comparable<?>> values) { return byValues.get(values); }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /** add(properties...) */
        public Builder<O, S> m_61104_(Property<?>... props) {
            for (Property<?> p : props) {
                if (properties.containsKey(p.m_61708_())) {
                    throw new IllegalArgumentException(owner + " has property " + p.m_61708_() + " twice");
                }
                properties.put(p.m_61708_(), p);
            }
            return this;
        }

        /** Plain: builds the definition (Minecraft's create(defaultState, factory)). */
        public StateDefinition<O, S> build() {
            return new StateDefinition<>(owner, new ArrayList<>(properties.values()));
        }
    }
}
