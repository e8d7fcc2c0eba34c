package com.renmevio.remake.items.base;

/**
 * Marker interface for items that can gag the wearer.
 */
public interface IHasGaggingEffect {}
