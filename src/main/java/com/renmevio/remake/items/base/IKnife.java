package com.renmevio.remake.items.base;

/**
 * Marker interface for knife items.
 */
public interface IKnife {
}
