// Stand-in for Minecraft 1.20.1 (net.minecraft.client.resources.model.ModelManager): only what the stand-in needs.
package net.minecraft.client.resources.model;

/** Baked models: the stand-in bakes none, so every lookup answers the empty model. */
public class ModelManager {
}
