package com.renmevio.remake.items;

import com.renmevio.remake.items.base.IHasGaggingEffect;
import com.renmevio.remake.items.base.ItemBlindfold;
import com.renmevio.remake.util.GagMaterial;

import net.minecraft.world.item.Item;

/**
 * Hood Item - covers the whole head.
 *
 * <p>Difference with ItemBlindfold:
 * <ul>
 *   <li>ItemBlindfold: Covers ONLY eyes with cloth</li>
 *   <li>ItemHood: Covers WHOLE head and also gags (stuffed material)</li>
 * </ul>
 *
 * <p>Extends {@link ItemBlindfold} and adds the
 * {@link IHasGaggingEffect} capability.
 *
 * @see ItemBlindfold Parent class
 * @see IHasGaggingEffect Interface for the gagging effect
 */
public class ItemHood
    extends ItemBlindfold
    implements IHasGaggingEffect {

    private final GagMaterial gagMaterial = GagMaterial.STUFFED;

    public ItemHood() {
        super(new Item.Properties().m_41487_(16));
    }

    // === IHasGaggingEffect implementation ===

    public GagMaterial getGagMaterial() {
        return gagMaterial;
    }

    // === Texture handling ===

    /**
     * Returns the texture subfolder for item icons.
     *
     * @return "hoods"
     */
    @Override
    public String getTextureSubfolder() {
        return "hoods";
    }
}
