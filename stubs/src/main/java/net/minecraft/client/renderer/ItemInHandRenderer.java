// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.ItemInHandRenderer): accepted, draws nothing.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {}
