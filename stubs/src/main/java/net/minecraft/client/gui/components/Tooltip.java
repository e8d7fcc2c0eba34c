// Stand-in for Minecraft 1.20.1 (net.minecraft.client.gui.components.Tooltip): only what the mod uses.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {

    private Tooltip(Component message) {}

    /** create */
    public static Tooltip m_257550_(Component message) { return new Tooltip(message); }
}
