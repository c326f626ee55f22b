// Stand-in for the Bukkit API: an online player of the stand-in server, played from its console.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player extends OfflinePlayer implements CommandSender {
	private final Server server;
	private final Inventory inventory;
	private final Set<String> permissions = new HashSet<>();
	private boolean op;
	private int heldSlot;
	private Inventory openInventory;

	public Player(Server server, String name) {
		super(name);
		this.server = server;
		this.inventory = new Inventory(36, name);
	}

	public Inventory getInventory() {
		return inventory;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void addPermission(String node) {
		permissions.add(node);
	}

	public boolean hasPermission(String node) {
		return op || permissions.contains(node);
	}

	@Override
	public void sendMessage(String message) {
		server.print("[" + getName() + "] " + message);
	}

	public void setHeldSlot(int slot) {
		heldSlot = slot;
	}

	public ItemStack getItemInHand() {
		ItemStack item = inventory.getItem(heldSlot);
		return item == null ? new ItemStack(Material.AIR) : item;
	}

	/**
	 * The open event cannot be cancelled here, so the inventory always opens; in Bukkit a
	 * cancelled InventoryOpenEvent keeps it shut.
	 */
	public void openInventory(Inventory inv) {
		server.getPluginManager().callEvent(new InventoryOpenEvent(this, inv));
		openInventory = inv;
	}

	public Inventory getOpenInventory() {
		return openInventory;
	}

	public void closeInventory() {
		if (openInventory != null) {
			server.getPluginManager().callEvent(new InventoryCloseEvent(this, openInventory));
			openInventory = null;
		}
	}
}
