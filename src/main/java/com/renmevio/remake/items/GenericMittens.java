/*
 * Mittens item that takes its texture subfolder from the MittensVariant fixed at construction.
 */
package com.renmevio.remake.items;

import com.renmevio.remake.items.base.ItemMittens;
import com.renmevio.remake.items.base.MittensVariant;

import net.minecraft.world.item.Item;

/**
 * Generic mittens item that uses MittensVariant for configuration.
 */
public class GenericMittens extends ItemMittens {

  private final MittensVariant variant;

  public GenericMittens(MittensVariant variant) {
    super(new Item.Properties().m_41487_(16));
    this.variant = variant;
  }

  public MittensVariant getVariant() {
    return variant;
  }

  /**
   * Reads the subfolder from the variant on each call, so items built with the same variant share
   * one texture folder.
   */
  @Override
  public String getTextureSubfolder() {
    return variant.getTextureSubfolder();
  }
}
