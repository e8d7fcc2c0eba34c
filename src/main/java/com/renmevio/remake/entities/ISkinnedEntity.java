package com.renmevio.remake.entities;

import net.minecraft.resources.ResourceLocation;

/**
 * Interface for entities that support skinned textures.
 */
public interface ISkinnedEntity {
  /**
   * Get the texture resource for this entity's current skin.
   *
   * @return the texture ResourceLocation
   */
  ResourceLocation getSkinTexture();
}
