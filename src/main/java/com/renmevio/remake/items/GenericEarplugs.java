package com.renmevio.remake.items;

import com.renmevio.remake.items.base.EarplugsVariant;
import com.renmevio.remake.items.base.ItemEarplugs;

import net.minecraft.world.item.Item;

/**
 * Generic earplugs item that can represent any type of earplugs.
 *
 * This class eliminates the need for individual earplugs item classes by
 * using EarplugsVariant to store the specific configuration.
 */
public class GenericEarplugs extends ItemEarplugs {

  /**
   * This variant supplies only the texture subfolder here. All other earplugs behaviour comes
   * unchanged from ItemEarplugs.
   */
  private final EarplugsVariant variant;

  public GenericEarplugs(EarplugsVariant variant) {
    super(new Item.Properties().m_41487_(16));
    this.variant = variant;
  }

  public EarplugsVariant getVariant() {
    return variant;
  }

  @Override
  public String getTextureSubfolder() {
    return variant.getTextureSubfolder();
  }

}
