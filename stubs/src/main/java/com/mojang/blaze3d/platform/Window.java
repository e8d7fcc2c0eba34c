// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d.platform.Window): only what the mod uses.
package com.mojang.blaze3d.platform;

/** The game window: a fixed GUI-scaled size for the console host. */
public class Window {
    private int guiScaledWidth = 427;
    private int guiScaledHeight = 240;
    private double guiScale = 2.0;

    /** getGuiScaledWidth */
    public int m_85445_() { return guiScaledWidth; }
    /** getGuiScaledHeight */
    public int m_85446_() { return guiScaledHeight; }
    /** getGuiScale */
    public double m_85449_() { return guiScale; }
    /** getWindow (native handle); 0 in the console host. */
    public long m_85439_() { return 0L; }
}
