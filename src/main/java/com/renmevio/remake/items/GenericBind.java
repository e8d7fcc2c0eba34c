package com.renmevio.remake.items;

import com.renmevio.remake.items.base.BindVariant;
import com.renmevio.remake.items.base.ItemBind;
import com.renmevio.remake.items.base.PoseType;

import net.minecraft.world.item.Item;

/**
 * Generic bind item that can represent any type of restraint.
 *
 * This class eliminates the need for individual bind item classes by using
 * BindVariant to store the specific configuration. All behavior is driven
 * by the variant properties.
 *
 * Default resistance comes from the variant.
 */
public class GenericBind extends ItemBind {

  /**
   * Every name, pose, resistance and texture lookup reads this variant, so two GenericBind
   * instances differ only by the variant they hold.
   */
  private final BindVariant variant;

  /**
   * Creates a generic bind item with the given variant.
   * Default resistance is taken from the variant.
   *
   * @param variant The bind configuration to use
   */
  public GenericBind(BindVariant variant) {
    super(new Item.Properties().m_41487_(16));
    this.variant = variant;
  }

  @Override
  public String getItemName() {
    return variant.getItemName();
  }

  @Override
  public PoseType getPoseType() {
    return variant.getPoseType();
  }

  /**
   * Get the variant for this bind.
   */
  public BindVariant getVariant() {
    return variant;
  }

  /**
   * Reads the variant on every call, so there is no per-item override of the default resistance.
   */
  public int getDefaultResistance() {
    return variant.getResistance();
  }

  @Override
  public boolean canAttachPadlock() {
    // Tape, slime, vine and web binds cannot accept padlocks
    // All other bind types can be locked
    return switch (variant) {
      case DUCT_TAPE, SLIME, VINE_SEED, WEB_BIND -> false;
      // Every variant not listed above accepts a padlock, including any enum constant added to
      // BindVariant.
      default -> true;
    };
  }

  @Override
  public String getTextureSubfolder() {
    return variant.getTextureSubfolder();
  }
}
