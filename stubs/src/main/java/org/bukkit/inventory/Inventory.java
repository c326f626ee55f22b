// Stand-in for the Bukkit API: a titled row of item slots, empty ones null.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {
	private final String name;
	private final ItemStack[] slots;

	public Inventory(int size, String name) {
		this.name = name;
		this.slots = new ItemStack[size];
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return slots.length;
	}

	public ItemStack getItem(int slot) {
		return slots[slot];
	}

	public void setItem(int slot, ItemStack item) {
		slots[slot] = item;
	}

	/** Puts each stack in the first free slot; a stack with no room is dropped. */
	public void addItem(ItemStack... items) {
		for (ItemStack item : items) {
			int free = Arrays.asList(slots).indexOf(null);
			if (free >= 0) {
				slots[free] = item;
			}
		}
	}

	public void clear() {
		Arrays.fill(slots, null);
	}

	public ItemStack[] getContents() {
		return slots.clone();
	}

	/** A shorter array leaves the remaining slots empty. */
	public void setContents(ItemStack[] items) {
		if (items.length > slots.length) {
			throw new IllegalArgumentException("Invalid inventory size; expected " + slots.length + " or less");
		}
		clear();
		System.arraycopy(items, 0, slots, 0, items.length);
	}
}
