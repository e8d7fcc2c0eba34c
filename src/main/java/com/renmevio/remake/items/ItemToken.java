package com.renmevio.remake.items;

import net.minecraft.world.item.Item;

/**
 * Token - dropped by kidnappers; the slave trader and kidnappers check for a held token.
 */
public class ItemToken extends Item {

    public ItemToken() {
        super(new Item.Properties());
    }
}
