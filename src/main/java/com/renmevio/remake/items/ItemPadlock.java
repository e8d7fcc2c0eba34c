package com.renmevio.remake.items;

import net.minecraft.world.item.Item;

/**
 * Padlock - combined with a lockable bondage item on an anvil to make it lockable
 * (see AnvilEventHandler; one padlock per attachment).
 */
public class ItemPadlock extends Item {

    public ItemPadlock() {
        super(new Item.Properties());
    }
}
