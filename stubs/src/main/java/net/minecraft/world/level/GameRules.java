// Stand-in for Minecraft 1.20.1 (net.minecraft.world.level.GameRules): only what the mod uses.
package net.minecraft.world.level;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Rule definitions are global (registered once through m_46189_); each GameRules instance holds its
 * own values, created from the definitions' defaults when first read.
 */
public class GameRules {
    private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();

    private final Map<Key<?>, Value<?>> values = new LinkedHashMap<>();

    public GameRules() {}

    /** register(name, category, type) */
    public static synchronized <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        if (KEYS.containsKey(name)) {
            throw new IllegalStateException("Duplicate game rule registration for " + name);
        }
        Key<T> key = new Key<>(name, category);
        KEYS.put(name, key);
        TYPES.put(key, type);
        return key;
    }

    /** getRule(key) */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Value<T>> T m_46170_(Key<T> key) {
        Value<?> v = values.get(key);
        if (v == null) {
            Type<?> type = TYPES.get(key);
            if (type == null) throw new IllegalArgumentException("Unknown game rule " + key);
            v = type.create();
            values.put(key, v);
        }
        return (T) v;
    }

    /** getBoolean(key) */
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }

    public boolean getBoolean(Key<BooleanValue> key) { return m_46207_(key); }

    /** getInt(key) */
    public int m_46215_(Key<IntegerValue> key) { return m_46170_(key).m_46288_(); }

    // ---- plain helpers for the /gamerule command ----

    /** Names of every registered rule, in registration order. */
    public static synchronized Map<String, Key<?>> keysByName() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(KEYS));
    }

    /** The current value of the named rule as text, or null when there is no such rule. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String getAsString(String name) {
        Key key = KEYS.get(name);
        if (key == null) return null;
        return ((Value) m_46170_(key)).serialize();
    }

    /**
     * Sets the named rule from text (as /gamerule does). Returns false when there is no such rule
     * or the text does not parse for the rule's type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean setFromString(String name, String text) {
        Key key = KEYS.get(name);
        if (key == null) return false;
        return ((Value) m_46170_(key)).deserialize(text);
    }

    public enum Category {
        PLAYER,
        MOBS,
        SPAWNING,
        DROPS,
        UPDATES,
        CHAT,
        MISC
    }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id, Category category) {
            this.id = id;
        }

        @Override
        public String toString() { return id; }
    }

    public static class Type<T extends Value<T>> {
        private final java.util.function.Supplier<T> factory;

        Type(java.util.function.Supplier<T> factory) {
            this.factory = factory;
        }

        /** createRule */
        public T create() { return factory.get(); }
    }

    public abstract static class Value<T extends Value<T>> {
        /** serialize */
        public abstract String serialize();

        /** deserialize: false when the text does not fit */
        public abstract boolean deserialize(String text);

        @Override
        public String toString() { return serialize(); }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) { this.value = value; }

        /** create(default) */
        public static Type<BooleanValue> m_46250_(boolean defaultValue) {
            return new Type<>(() -> new BooleanValue(defaultValue));
        }

        /** get */
        public boolean m_46223_() { return value; }

        public boolean get() { return value; }

        @Override
        public String serialize() { return Boolean.toString(value); }

        @Override
        public boolean deserialize(String text) {
            if ("true".equalsIgnoreCase(text)) { value = true; return true; }
            if ("false".equalsIgnoreCase(text)) { value = false; return true; }
            return false;
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) { this.value = value; }

        /** create(default) */
        public static Type<IntegerValue> m_46312_(int defaultValue) {
            return new Type<>(() -> new IntegerValue(defaultValue));
        }

        /** get */
        public int m_46288_() { return value; }

        public int get() { return value; }

        @Override
        public String serialize() { return Integer.toString(value); }

        @Override
        public boolean deserialize(String text) {
            try {
                value = Integer.parseInt(text.trim());
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

}
