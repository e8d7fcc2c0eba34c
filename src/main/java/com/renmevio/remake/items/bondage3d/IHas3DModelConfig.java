package com.renmevio.remake.items.bondage3d;

/**
 * Interface indicating an item has a custom 3D model configuration.
 */
public interface IHas3DModelConfig {

    /**
     * Get the 3D model configuration for this item.
     *
     * @return The model configuration
     */
    Model3DConfig getModelConfig();
}
