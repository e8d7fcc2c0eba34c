package com.renmevio.remake.items.base;

/**
 * Marker interface for items that can blind the wearer.
 */
public interface IHasBlindingEffect {}
