package com.renmevio.remake.items;

import com.renmevio.remake.items.base.BlindfoldVariant;
import com.renmevio.remake.items.base.ItemBlindfold;

import net.minecraft.world.item.Item;

/**
 * Generic blindfold item that can represent any type of blindfold.
 *
 * This class eliminates the need for individual blindfold item classes by
 * using BlindfoldVariant to store the specific configuration.
 */
public class GenericBlindfold extends ItemBlindfold {

  /**
   * This variant supplies only the texture subfolder here. All other blindfold behaviour comes
   * unchanged from ItemBlindfold.
   */
  private final BlindfoldVariant variant;

  public GenericBlindfold(BlindfoldVariant variant) {
    super(new Item.Properties().m_41487_(16));
    this.variant = variant;
  }

  public BlindfoldVariant getVariant() {
    return variant;
  }

  @Override
  public String getTextureSubfolder() {
    return variant.getTextureSubfolder();
  }

}
