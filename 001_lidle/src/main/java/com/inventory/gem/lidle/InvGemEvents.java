/*
 * Opens a per-player virtual inventory when a player right-clicks while holding a gem, or
 * right-clicks an item frame that holds one. Its contents are stored in one YAML file per gem type
 * and player UUID. The inventory title, made of the gold colour code, the player name, a space and
 * the material name, is what links the steps. The open and close handlers rebuild that title for
 * each enabled gem type and load or save only on a match. Gem types come from
 * InventoryGem.recipeMatTypes and set the size: 9, 18, 27 or 36 slots. Each type is gated by its
 * own invgem.use permission.
 */
package com.inventory.gem.lidle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InvGemEvents implements Listener{

	InventoryGem plugin;
	public InvGemEvents(InventoryGem plugin) {
		// The listener registers itself here, so constructing it once in onEnable is enough.
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.plugin = plugin;
	}

	// ------------------OPEN INV EVENTS--------------------------//

	@EventHandler
	public void onInteractEvent(PlayerInteractEvent e) {
		// Both air and block right-clicks open the inventory; unlike the item-frame handler, this
		// event is not cancelled.
		if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
			ItemStack item = e.getPlayer().getItemInHand();
			Player p = e.getPlayer();
			for (int i = 0; i < InventoryGem.recipeMatTypes.size(); i++) {
				// isSimilar compares type and meta but not amount, so a stack of several gems
				// matches, while a plain ingot without the gem name and lore does not.
				if (item.isSimilar(InventoryGem.recipeMatTypes.get(i))) {
					String type = InventoryGem.recipeMatTypes.get(i).getType().toString();
					Inventory inv = null;
					switch (type) {
					case "IRON_INGOT":
						if (p.hasPermission("invgem.use.iron")) {
							// For a player Alex holding an iron gem, the title is the gold code
							// plus "Alex IRON_INGOT". invOpen and invClose look for this exact
							// string.
							inv = Bukkit.createInventory(e.getPlayer(), 9, ChatColor.GOLD +
									e.getPlayer().getName() + " " + type);
							e.getPlayer().openInventory(inv);
						} else noPermission(p);
						// Returns at the first matching gem type, so one click opens at most one
						// inventory.
						return;
					case "GOLD_INGOT":
						if (p.hasPermission("invgem.use.gold")) {
							inv = Bukkit.createInventory(e.getPlayer(), 18, ChatColor.GOLD +
									e.getPlayer().getName() + " " + type);
							e.getPlayer().openInventory(inv);	
						} else noPermission(p);
						return;
					case "DIAMOND":
						if (p.hasPermission("invgem.use.diamond")) {
							inv = Bukkit.createInventory(e.getPlayer(), 27, ChatColor.GOLD +
									e.getPlayer().getName() + " " + type);
							e.getPlayer().openInventory(inv);
						} else noPermission(p);
						return;
					case "EMERALD":
						if (p.hasPermission("invgem.use.emerald")) {
							inv = Bukkit.createInventory(e.getPlayer(), 36, ChatColor.GOLD +
									e.getPlayer().getName() + " " + type);
							e.getPlayer().openInventory(inv);
						} else noPermission(p);
						return;
					}

				}
			}
		}
	}
	
	@EventHandler
	public void onRightClick(PlayerInteractEntityEvent e) {
		ItemFrame itemFrame;
		// Applies the same type lookup to the item shown in a clicked frame instead of the item in
		// hand.
		if (e.getRightClicked() instanceof ItemFrame) {
			itemFrame = (ItemFrame) e.getRightClicked();
			ItemStack item = itemFrame.getItem();
			Player p = e.getPlayer();
			for (int i = 0; i < InventoryGem.recipeMatTypes.size(); i++) {
				if (item.isSimilar(InventoryGem.recipeMatTypes.get(i))) {
					String type = InventoryGem.recipeMatTypes.get(i).getType().toString();
					Inventory inv = null;
					switch (type) {
					case "IRON_INGOT":
						if (p.hasPermission("invgem.use.iron")) {
							inv = Bukkit.createInventory(e.getPlayer(), 9, ChatColor.GOLD +
									e.getPlayer().getName() + " " + type);
							e.getPlayer().openInventory(inv);
							// The event is cancelled only when the inventory opens, so the frame's
							// normal right-click action is stopped just in that case.
							e.setCancelled(true);
						} else noPermission(p);
						return;
					case "GOLD_INGOT":
						if (p.hasPermission("invgem.use.gold")) {
							inv = Bukkit.createInventory(e.getPlayer(), 18, ChatColor.GOLD +
									e.getPlayer().getName() + " " + type);
							e.getPlayer().openInventory(inv);
							e.setCancelled(true);	
						} else noPermission(p);
						return;
					case "DIAMOND":
						if (p.hasPermission("invgem.use.diamond")) {
							inv = Bukkit.createInventory(e.getPlayer(), 27, ChatColor.GOLD +
									e.getPlayer().getName() + " " + type);
							e.getPlayer().openInventory(inv);
							e.setCancelled(true);
						} else noPermission(p);
						return;
					case "EMERALD":
						if (p.hasPermission("invgem.use.emerald")) {
							inv = Bukkit.createInventory(e.getPlayer(), 36, ChatColor.GOLD +
									e.getPlayer().getName() + " " + type);
							e.getPlayer().openInventory(inv);
							e.setCancelled(true);
						} else noPermission(p);
						return;
					}	
				}	
			}
		}
	}

	//------------------SAVE INV DATA EVENTS--------------------------//

	@EventHandler
	public void invOpen(InventoryOpenEvent e) {
		// A title match means the inventory was built by one of the handlers above for this same
		// player, so its saved contents are loaded into it before it is shown.
		for (int i = 0; i < InventoryGem.recipeMatTypes.size(); i++) {
			String type = InventoryGem.recipeMatTypes.get(i).getType().toString();
			if (e.getInventory().getName().equals(ChatColor.GOLD + e.getPlayer().getName() + " " + type)) {
				loadInventory((Player)e.getPlayer(), e.getInventory(), type);
			}
		}
	}
	
	@EventHandler
	public void invClose(InventoryCloseEvent e) {
		for (int i = 0; i < InventoryGem.recipeMatTypes.size(); i++) {
			String type = InventoryGem.recipeMatTypes.get(i).getType().toString();
			// Saving on close keeps the file in step with what the player left in the inventory.
			if (e.getInventory().getName().equals(ChatColor.GOLD + e.getPlayer().getName() + " " + type)) {
				saveInventory((Player)e.getPlayer(), e.getInventory(), type);
			}
		}
	}
	
	private void loadInventory(Player p, Inventory inv, String type) {
		String uuid = p.getUniqueId().toString();
		// The path is plugins/InventoryGem/inventories/<MATERIAL>/<uuid>.yml. With no file yet,
		// the new inventory stays empty.
		File file = new File("plugins//InventoryGem//inventories//" + type + "//" + uuid + ".yml");
		if (file.exists()) {
			YamlConfiguration inventory = YamlConfiguration.loadConfiguration(file);
			// Saved items are written without gaps, so they fill the first slots in saved order.
			inv.clear();
			ItemStack[] contents = inv.getContents();
			List<?> list = inventory.getList("Inventory");
			for (int i = 0; i < list.size(); i++) {
				contents[i] = 	(ItemStack) list.get(i);
			}
			inv.setContents(contents);
		}
	}

	private void saveInventory(Player p, Inventory inv, String type) {
		List<ItemStack> list = new ArrayList<ItemStack>();
		String uuid = p.getUniqueId().toString();
		// Builds the same path as loadInventory, so a save is found again on the next open of that
		// gem type.
		File file = new File("plugins//InventoryGem//inventories//" + type + "//" + uuid + ".yml");
		if (!file.exists()) {
			try {
				// If creating the file throws, the exception message is sent to the player and the
				// save below is still attempted.
				file.createNewFile();
			} catch (IOException e) {
				p.sendMessage(e.getMessage());
			}
		}
		// Loading the existing file first keeps any other keys in it; only "Inventory" is
		// replaced.
		YamlConfiguration inventory = YamlConfiguration.loadConfiguration(file);
		ItemStack[] contents = inv.getContents();
		for (int i = 0; i < contents.length; i++) {
			ItemStack item = contents[i];
			// Empty slots are skipped, so gaps close on the next load: items in slots 0 and 5 come
			// back in slots 0 and 1.
			if (item != null) {
				list.add(item);
			}
		}
		inventory.set("Inventory", list);
		try {
			inventory.save(file);
		} catch (IOException e) {
			p.sendMessage(e.getMessage());
		}
	}

	/**
	 * Shared denial message used by both open handlers.
	 */
	public static void noPermission(Player p) {
		p.sendMessage(ChatColor.RED + "You do not have permission!");
	}
}
