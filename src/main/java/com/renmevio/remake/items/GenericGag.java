package com.renmevio.remake.items;

import com.renmevio.remake.items.base.GagVariant;
import com.renmevio.remake.items.base.ItemGag;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.jetbrains.annotations.Nullable;

/**
 * Generic gag item that can represent any type of gag.
 *
 * This class eliminates the need for individual gag item classes by using
 * GagVariant to store the specific configuration. All behavior is driven
 * by the variant properties.
 */
public class GenericGag extends ItemGag {

  private final GagVariant variant;

  /**
   * Creates a generic gag item with the given variant.
   *
   * @param variant The gag configuration to use
   */
  public GenericGag(GagVariant variant) {
    // The variant's material goes to ItemGag at construction, so it is fixed for this item's
    // lifetime.
    super(new Item.Properties().m_41487_(16), variant.getMaterial());
    this.variant = variant;
  }

  public GagVariant getVariant() {
    return variant;
  }

  @Override
  public boolean canAttachPadlock() {
    // Tape, slime, vine and web gags cannot receive padlocks
    return switch (variant) {
      case TAPE_GAG, SLIME_GAG, VINE_GAG, WEB_GAG -> false;
      // Every variant not listed above accepts a padlock, including any enum constant added to
      // GagVariant.
      default -> true;
    };
  }

  @Override
  public String getTextureSubfolder() {
    return variant.getTextureSubfolder();
  }

  @Override
  public boolean uses3DModel() {
    return variant.uses3DModel();
  }

  @Override
  @Nullable
  public ResourceLocation get3DModelLocation() {
    // Returns null when the variant has no model path, so callers must handle null.
    String modelPath = variant.getModelPath();
    return modelPath != null ? ResourceLocation.m_135820_(modelPath) : null;
  }

}
