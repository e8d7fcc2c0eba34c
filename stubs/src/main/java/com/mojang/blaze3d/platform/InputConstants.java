// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.platform.InputConstants): only what the mod uses.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class InputConstants {
    /** Key codes currently held (set through KeyMapping.setDown by the console host). */
    private static final Set<Integer> HELD = new HashSet<>();

    /** isKeyDown(window, key): answers from the keys the host holds down. */
    public static boolean m_84830_(long window, int key) {
        synchronized (HELD) { return HELD.contains(key); }
    }

    /** Host side: mark a key code held or released. */
    public static void setHeld(int key, boolean held) {
        synchronized (HELD) { if (held) HELD.add(key); else HELD.remove(key); }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) { this.type = type; this.value = value; }

        /** getValue */
        public int m_84873_() { return value; }
        /** getType */
        public Type m_84868_() { return type; }

        public String getName() { return type.name().toLowerCase() + "." + value; }

        @Override public boolean equals(Object o) { return o instanceof Key k && k.type == type && k.value == value; }
        @Override public int hashCode() { return type.hashCode() * 31 + value; }
        @Override public String toString() { return getName(); }
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;
    }
}
