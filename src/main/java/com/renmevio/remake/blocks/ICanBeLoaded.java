package com.renmevio.remake.blocks;

/**
 * Marker interface for blocks that bondage items can be loaded into.
 */
public interface ICanBeLoaded {
}
