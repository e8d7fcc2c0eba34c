// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.ShaderInstance): a named shader, never compiled.
package net.minecraft.client.renderer;

public class ShaderInstance {

    public ShaderInstance(String name) {}
}
