// Stand-in for the Bukkit API: an item frame and the item it holds.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class ItemFrame {
	private final ItemStack item;

	public ItemFrame(ItemStack item) {
		this.item = item;
	}

	public ItemStack getItem() {
		return item;
	}
}
