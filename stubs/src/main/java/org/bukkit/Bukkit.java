// Stand-in for the Bukkit API: static access to the running stand-in server.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ShapedRecipe;

public final class Bukkit {
	static Server server;

	private Bukkit() {
	}

	public static OfflinePlayer getOfflinePlayer(String name) {
		return server.getOfflinePlayer(name);
	}

	public static OfflinePlayer[] getOfflinePlayers() {
		return server.getOfflinePlayers();
	}

	/**
	 * The holder is ignored here; Bukkit keeps it as the inventory's holder.
	 */
	public static Inventory createInventory(Player holder, int size, String title) {
		return new Inventory(size, title);
	}

	public static boolean addRecipe(ShapedRecipe recipe) {
		return server.addRecipe(recipe);
	}
}
