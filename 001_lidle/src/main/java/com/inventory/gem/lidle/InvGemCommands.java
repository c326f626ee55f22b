/*
 * Handles the invgem command. With no arguments, an op gets one gem of each of the four kinds.
 * With "buy <type>", the player pays through the Vault economy and receives one gem. Prices are
 * static fields that setPrices overwrites from the plugin config at enable. The economy is re-read
 * from InventoryGem.economy on every command, so a server with no provider gets an error message
 * instead of a sale.
 */
package com.inventory.gem.lidle;

import java.util.Arrays;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class InvGemCommands implements CommandExecutor{
	/**
	 * Copied from InventoryGem.economy at the start of each command and stays null when no economy
	 * provider was registered.
	 */
	private Economy eco = null;
	/**
	 * These defaults apply only until setPrices runs during enable.
	 */
	public static double ironPrice = 100;
	public static double goldPrice = 200;
	public static double diamondPrice = 300;
	public static double emeraldPrice = 400;

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		eco = InventoryGem.economy;
		if (sender instanceof Player) {
			Player p = (Player) sender;
			if (cmd.getName().equalsIgnoreCase("invgem")) {
				// Non-op players who give no arguments reach the final return false, which makes
				// Bukkit show the command's usage text.
				if (args.length == 0) {
					if (p.isOp()) {
						// ops get one of each gem
						p.getInventory().addItem(createGem(new ItemStack(Material.IRON_INGOT)));
						p.getInventory().addItem(createGem(new ItemStack(Material.GOLD_INGOT)));
						p.getInventory().addItem(createGem(new ItemStack(Material.DIAMOND)));
						p.getInventory().addItem(createGem(new ItemStack(Material.EMERALD)));
						return true;
					}
				}
				else if (args[0].equalsIgnoreCase("buy")) {
					if (p.hasPermission("invgem.command.buy")) {
						// A bare "buy" with no gem type also returns false, so the usage text is
						// shown.
						if (args.length < 2) return false;
						this.buyOption(p, args[1]);
					} else p.sendMessage(ChatColor.RED + "You do not have permission!");
					return true;
				}
			}
		}
		return false;
	}

	
	private void buyOption(Player p, String type) {
		EconomyResponse r = null;
		// The match is case-sensitive, so "Iron" falls to the default branch and is reported as
		// invalid.
		switch (type) {
		case "iron":
			gemBuyTransaction(r, ironPrice, p, Material.IRON_INGOT);
			break;
		case "gold":
			gemBuyTransaction(r, goldPrice, p, Material.GOLD_INGOT);
			break;
		case "diamond":
			gemBuyTransaction(r, diamondPrice, p, Material.DIAMOND);
			break;
		case "emerald":
			gemBuyTransaction(r, emeraldPrice, p, Material.EMERALD);
			break;
		default:
			p.sendMessage(ChatColor.RED + "Invalid parameter '" + type + "'");
			return;
		}
		
	}
	private void gemBuyTransaction(EconomyResponse r, double price, Player p, Material mat) {
		ItemStack item = null;
		
		if (eco == null) {
			p.sendMessage(ChatColor.RED + "No economy plugin detected!");
			return;
		}
		// Money is taken before the gem is added. A failed withdrawal, such as too low a balance,
		// leaves the inventory untouched.
		r = eco.withdrawPlayer(Bukkit.getOfflinePlayer(p.getName()), price);
		if(r.transactionSuccess()) {
			item = createGem(new ItemStack(mat));
			// addItem returns the stacks that did not fit. A non-empty result means the gem was
			// not added, so the full price is deposited back: 100 withdrawn, then 100 returned.
			if (!p.getInventory().addItem(item).isEmpty()) {
				// no room for the gem: the money goes back
				eco.depositPlayer(Bukkit.getOfflinePlayer(p.getName()), price);
				p.sendMessage(ChatColor.RED + "Your inventory is full!");
				return;
			}
			// The cast truncates the shown price, so 150.75 appears as $150.
			p.sendMessage(ChatColor.GREEN + "Bought one inventory gem for" + ChatColor.RED + " $" +(int)price);
			} else p.sendMessage(ChatColor.RED + "Not enough money!");
	}
	/**
	 * Changes and returns the stack it is given. The name and lore match those set in
	 * createRecipes, so isSimilar in InvGemEvents treats a bought gem like a crafted one.
	 */
	private ItemStack createGem(ItemStack result) {
		ItemMeta im = result.getItemMeta();
		im.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "Inventory Gem");
		im.setLore(Arrays.asList("Place this in an item frame", "to create a new inventory!"));
		result.setItemMeta(im);
		return result;
	}
	
	/**
	 * Called once from onEnable after initConfig, and replaces all four static prices.
	 */
	public static void setPrices(InventoryGem plugin) {
		ironPrice = plugin.getConfig().getDouble("iron-price");
		goldPrice = plugin.getConfig().getDouble("gold-price");
		diamondPrice = plugin.getConfig().getDouble("diamond-price");
		emeraldPrice = plugin.getConfig().getDouble("emerald-price");
	}
}
