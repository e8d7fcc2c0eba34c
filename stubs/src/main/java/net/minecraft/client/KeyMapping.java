// Stand-in for Minecraft 1.20.1 (net.minecraft.client.KeyMapping): only what the mod uses, plus a host hook to press a mapping.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.chat.Component;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.defaultKey = new InputConstants.Key(type, keyCode);
        this.key = defaultKey;
        synchronized (ALL) { ALL.put(name, this); }
    }

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /** consumeClick: true once per click that has not been consumed yet. */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** isDown */
    public boolean m_90857_() { return isDown; }

    /** setDown */
    public void m_7249_(boolean down) {
        this.isDown = down;
        if (key.m_84868_() == InputConstants.Type.KEYSYM) InputConstants.setHeld(key.m_84873_(), down);
    }

    /** matches(keysym, scancode) */
    public boolean m_90832_(int keysym, int scancode) {
        return key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keysym;
    }

    /** getTranslatedKeyMessage */
    public Component m_90863_() { return Component.m_237113_(keyLabel(key)); }

    /** getName */
    public String m_90860_() { return name; }

    /** Forge: getKey */
    public InputConstants.Key getKey() { return key; }

    @Override
    public int compareTo(KeyMapping o) { return name.compareTo(o.name); }

    @Override
    public String toString() { return name + " [" + keyLabel(key) + "]"; }

    // ---- console host ----

    /** Host: the mapping registered under this name (e.g. "key.renmevio.struggle"), or null. */
    public static KeyMapping byName(String name) {
        synchronized (ALL) {
            KeyMapping m = ALL.get(name);
            if (m != null) return m;
            for (KeyMapping k : ALL.values()) if (k.name.endsWith("." + name)) return k;
            return null;
        }
    }

    /** Host: every mapping created so far. */
    public static Collection<KeyMapping> all() {
        synchronized (ALL) { return Collections.unmodifiableList(new ArrayList<>(ALL.values())); }
    }

    /** Host: press a mapping by name: it goes down and gets one click. Returns false if unknown. */
    public static boolean press(String name) {
        KeyMapping m = byName(name);
        if (m == null) return false;
        m.m_7249_(true);
        m.clickCount++;
        return true;
    }

    /** Host: release a mapping by name. */
    public static boolean release(String name) {
        KeyMapping m = byName(name);
        if (m == null) return false;
        m.m_7249_(false);
        return true;
    }

    /** Host: release every mapping and drop unconsumed clicks. */
    public static void releaseAll() {
        for (KeyMapping m : all()) { m.m_7249_(false); m.clickCount = 0; }
    }

    static String keyLabel(InputConstants.Key key) {
        int v = key.m_84873_();
        if (key.m_84868_() == InputConstants.Type.MOUSE) {
            return switch (v) { case 0 -> "Left Button"; case 1 -> "Right Button"; case 2 -> "Middle Button"; default -> "Button " + (v + 1); };
        }
        if ((v >= 'A' && v <= 'Z') || (v >= '0' && v <= '9')) return String.valueOf((char) v);
        return switch (v) {
            case 32 -> "Space";
            case 256 -> "Escape";
            case 257 -> "Enter";
            case 258 -> "Tab";
            case 340 -> "Left Shift";
            case 341 -> "Left Control";
            case 342 -> "Left Alt";
            case 344 -> "Right Shift";
            case 345 -> "Right Control";
            case 346 -> "Right Alt";
            case -1 -> "Not bound";
            default -> "Key " + v;
        };
    }
}
