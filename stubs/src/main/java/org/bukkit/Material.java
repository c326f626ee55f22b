// Stand-in for the Bukkit API: the materials that the plugin names, and AIR for an empty slot.
package org.bukkit;

public enum Material {
	AIR, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD, IRON_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK, EMERALD_BLOCK
}
