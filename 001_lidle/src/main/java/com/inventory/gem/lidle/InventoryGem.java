/*
 * Main plugin class. On enable it builds the gem item for each type enabled in config, and a
 * crafting recipe for it when crafting is allowed. It then writes the default config, looks up a
 * Vault economy provider and registers the invgem executor and the permissions. Last, it loads the
 * prices and creates the event listener. recipeMatTypes and economy are static, so InvGemCommands
 * and InvGemEvents read them directly.
 */
package com.inventory.gem.lidle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

//--------------Main Plugin Class-----------------------------//
public class InventoryGem extends JavaPlugin{
	// constants
	public static final String PLUGIN_NAME = "InventoryGem";
	public static final String PLUGIN_VERSION = "v3.0";
	public static final String PLUGIN_AUTHOR = "Gemsmith";
	public static final String PLUGIN_MESSAGE = PLUGIN_NAME + " " + PLUGIN_VERSION + " by " + PLUGIN_AUTHOR;
	
	/**
	 * Holds only enabled types, added in the order iron, gold, diamond, emerald. A disabled type
	 * never matches in InvGemEvents, so it opens no inventory.
	 */
	public static List<ItemStack> recipeMatTypes = new ArrayList<ItemStack>(); // gem items of the enabled recipes
	/**
	 * Stays null when Vault or an economy provider is missing, and InvGemCommands then refuses
	 * every purchase.
	 */
	public static Economy economy = null;
	private Vault vault;
	/**
	 * The same permission names that InvGemEvents and InvGemCommands check, registered with the
	 * server by initPermissions.
	 */
	private String[] perms = {"invgem.use.iron", "invgem.use.gold", "invgem.use.diamond", "invgem.use.emerald",
			"invgem.command.buy"};
	
	public void onEnable() {
		getLogger().info(PLUGIN_MESSAGE + " enabled!");
		initRecipes();
		initConfig();
		initVault();
		initCommands();
		initPermissions();
		// Runs after initConfig, so the price keys are read from the prepared config.
		InvGemCommands.setPrices(this);
		// The listener registers itself in its constructor, so no reference to it is kept.
		new InvGemEvents(this);
	}
	
	public void onDisable() {
		getLogger().info(PLUGIN_MESSAGE + " disabled!");
	}
	//------------------INITIALISATION----------------------------------//
	private void initConfig() {
			getConfig().options().copyDefaults(true);
			// Writes config.yml only when the file does not already exist.
			saveDefaultConfig();
	}
	private void initPermissions() {
		for (int i = 0; i < perms.length; i++) {
			Permission perm = new Permission(perms[i]);
			PluginManager pm = getServer().getPluginManager();
			pm.addPermission(perm);
		}
		
	}
	private void initVault() {
		// Null when Vault is not installed. In that case no economy lookup is made and economy
		// stays null.
		vault = (Vault) getServer().getPluginManager().getPlugin("Vault");
		if (vault != null)
		{
		    RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager()
		            .getRegistration(net.milkbowl.vault.economy.Economy.class);
		    // The economy service is supplied through Vault's services manager by whichever
		    // economy plugin registered it.
		    if (rsp != null) {
		        economy = rsp.getProvider();
		        getLogger().info("[Debug] Economy enabled");
		    }
		    else if (rsp == null) {
		        getLogger().info("[Debug] No economy plugin detected!");
		    }
		}
	}

	/**
	 * Each enabled type adds one gem item, so recipeMatTypes can hold anywhere from zero to four
	 * entries.
	 */
	private void initRecipes() {
		// Runs initialisation checks and adds recipe to recipe list
		if (getConfig().getBoolean("iron-inv-gem")) {
			createRecipes(new ItemStack(Material.IRON_INGOT), Material.IRON_BLOCK, Material.IRON_INGOT);
		}
		if (getConfig().getBoolean("gold-inv-gem")) {
			createRecipes(new ItemStack(Material.GOLD_INGOT), Material.GOLD_BLOCK, Material.GOLD_INGOT);
		}
		if (getConfig().getBoolean("diamond-inv-gem")) {
			createRecipes(new ItemStack(Material.DIAMOND), Material.DIAMOND_BLOCK, Material.DIAMOND);
		}
		if (getConfig().getBoolean("emerald-inv-gem")) {
			createRecipes(new ItemStack(Material.EMERALD), Material.EMERALD_BLOCK, Material.EMERALD);
		}
	}
	private void initCommands() {
		getCommand("invgem").setExecutor(new InvGemCommands());
	}
	//------------------RECIPE CREATION----------------------------//
	private void createRecipes(ItemStack result, Material mat1, Material mat2) {
		// The gem is the base item given a gold bold name and two lore lines, the same as
		// InvGemCommands.createGem.
		ItemMeta im = result.getItemMeta();
		im.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "Inventory Gem");
		im.setLore(Arrays.asList("Place this in an item frame", "to create a new inventory!"));
		result.setItemMeta(im);
		// With crafting off, the gem is still added to recipeMatTypes, so gems given by command or
		// bought keep working.
		if (getConfig().getBoolean("allow-crafting")) {
			ShapedRecipe recipe = new ShapedRecipe(result);
			// Eight blocks surround one base item. For example, eight iron blocks around an iron
			// ingot craft one iron gem.
			recipe.shape("BBB","BIB","BBB");
			recipe.setIngredient('B', mat1);
			recipe.setIngredient('I', mat2);
			Bukkit.addRecipe(recipe);
		}
		recipeMatTypes.add(result);
	}
}
