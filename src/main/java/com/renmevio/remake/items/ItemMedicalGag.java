package com.renmevio.remake.items;

import com.renmevio.remake.items.base.IHasBlindingEffect;
import com.renmevio.remake.items.base.ItemGag;
import com.renmevio.remake.util.GagMaterial;

import net.minecraft.world.item.Item;

/**
 * ItemMedicalGag - Panel gag with a blinding effect.
 *
 * Equipment Type: GAG
 * Texture: Uses generic "straps" gag texture
 */
public class ItemMedicalGag extends ItemGag implements IHasBlindingEffect {

    public ItemMedicalGag() {
        // Stacks to 16 and uses the PANEL gag material. The blinding comes from the
        // IHasBlindingEffect marker; nothing here implements it.
        super(new Item.Properties().m_41487_(16), GagMaterial.PANEL);
    }

    /**
     * Use generic "straps" textures for medical gag.
     */
    @Override
    public String getTextureSubfolder() {
        return "straps";
    }
}
