/*
 * Handles the /invgem command. An operator who gives no arguments gets one gem of each of the four
 * kinds. "buy <kind>" charges the player through the Vault economy and hands over one gem. Gems
 * are plain items given the plugin's static name and lore, built like the crafting results so the
 * listener's isSimilar check recognises them. Prices sit in static fields that setPrices
 * overwrites from the config.
 */
package com.inventory.gem.lidle;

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

public class InvGemCommands implements CommandExecutor {	
	
	/**
	 * Copied from InventoryGem.economy at the start of each onCommand.
	 */
	private Economy eco = null;
	
	/**
	 * Starting prices only; setPrices replaces all four with the config values during onEnable.
	 */
	public static double ironPrice = 100.0;
	public static double goldPrice = 200.0;
	public static double diamondPrice = 300.0;
	public static double emeraldPrice = 400.0;
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) 
	{
		// Read on every command, since the static field is only set once initVault has run. It
		// stays null when Vault or an economy provider is absent, and buying then says so.
		eco = InventoryGem.economy;
		
		if(sender instanceof Player)
		{
			Player p = (Player)sender;
			
			if(cmd.getName().equalsIgnoreCase("invgem"))
			{				
				// A non-operator with no arguments falls through to return false, so Bukkit shows
				// the command's usage text.
				if(args.length == 0 && p.isOp())
				{
					p.getInventory().addItem(createGem(new ItemStack(Material.IRON_INGOT)));
					p.getInventory().addItem(createGem(new ItemStack(Material.GOLD_INGOT)));
					p.getInventory().addItem(createGem(new ItemStack(Material.DIAMOND)));
					p.getInventory().addItem(createGem(new ItemStack(Material.EMERALD)));
					return true;
				}
				
				// "buy" is matched ignoring case, but buyOption matches the kind exactly, so "buy
				// Iron" is rejected as an invalid parameter. Arguments after the kind are ignored.
				if(args.length > 1 && args[0].equalsIgnoreCase("buy"))
				{
					if(p.hasPermission("invgem.command.buy"))
					{
						buyOption(p, args[1]);
					} 
					else 
					{
						p.sendMessage(ChatColor.RED + "You do not have permission!");
					}
					return true;
				}
			}
		}
		return false;
	}
	
	private void buyOption(Player p, String type)
	{
		EconomyResponse r = null;

		switch(type)
		{
			case "iron":
				gemBuyTransaction(r, ironPrice, p, Material.IRON_INGOT);
				return;
			case "gold":
				gemBuyTransaction(r, goldPrice, p, Material.GOLD_INGOT);
				return;
			case "diamond":
				gemBuyTransaction(r, diamondPrice, p, Material.DIAMOND);
				return;
			case "emerald":
				gemBuyTransaction(r, emeraldPrice, p, Material.EMERALD);
				return;
		}
		p.sendMessage(ChatColor.RED + "Invalid parameter '" + type + "'");
	}
	
	/**
	 * Withdraws first and only then tries to place the gem; the incoming r is simply replaced by
	 * the withdraw result.
	 */
	private void gemBuyTransaction(EconomyResponse r, double price, Player p, Material mat)
	{
		ItemStack item = null;
		
		if(eco == null)
		{
			p.sendMessage(ChatColor.RED + "No economy plugin detected!");
			return;
		}
		r = eco.withdrawPlayer(Bukkit.getOfflinePlayer(p.getName()), price);
		if(r.transactionSuccess())
		{
			item = createGem(new ItemStack(mat));
			// With no room for the gem, the money goes back.
			if(!p.getInventory().addItem(item).isEmpty())
			{
				// Refunds the exact amount withdrawn, so a full inventory leaves the balance
				// unchanged.
				eco.depositPlayer(Bukkit.getOfflinePlayer(p.getName()), price);
				p.sendMessage(ChatColor.RED + "Your inventory is full!");
				return;
			}
			// The price is truncated for display, so 99.99 shows as $99.
			p.sendMessage(ChatColor.GREEN + "Bought one inventory gem for" + ChatColor.RED + " $" + (int)price);
		} 
		else 
		{
			p.sendMessage(ChatColor.RED + "Not enough money!");
		}
	}
	
	/**
	 * Sets name and lore on the passed stack in place and returns that same stack.
	 */
	private ItemStack createGem(ItemStack result)
	{		
		ItemMeta im;
		im = result.getItemMeta();
		im.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + InventoryGem.gemName);
		im.setLore(InventoryGem.gemDesc);
		result.setItemMeta(im);
		return result;
	}
	
	public static void setPrices(InventoryGem plugin)
	{
		ironPrice = plugin.getConfig().getDouble("iron-price");
		goldPrice = plugin.getConfig().getDouble("gold-price");
		diamondPrice = plugin.getConfig().getDouble("diamond-price");
		emeraldPrice = plugin.getConfig().getDouble("emerald-price");	
	}
}
