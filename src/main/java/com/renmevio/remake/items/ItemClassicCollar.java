/*
 * A plain collar: an ItemCollar built from default item properties, adding no behaviour.
 */
package com.renmevio.remake.items;

import com.renmevio.remake.items.base.ItemCollar;

import net.minecraft.world.item.Item;

/**
 * The classic collar.
 */
public class ItemClassicCollar extends ItemCollar {
	public ItemClassicCollar() {
		super(new Item.Properties());
	}
}
