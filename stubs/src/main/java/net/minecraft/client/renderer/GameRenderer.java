// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.GameRenderer): only what the mod uses.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance ENTITY_TRANSLUCENT = new ShaderInstance("rendertype_entity_translucent");

    /** getPositionColorShader */
    public static ShaderInstance m_172811_() { return POSITION_COLOR; }

    /** getRendertypeEntityTranslucentShader */
    public static ShaderInstance m_172645_() { return ENTITY_TRANSLUCENT; }
}
