// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.entity.ItemRenderer): accepted, draws nothing.
package net.minecraft.client.renderer.entity;

public class ItemRenderer {}
