/*
 * Plugin entry point. onEnable reads the gem name, lore and switches from config.yml and builds
 * one prototype gem per enabled material. It also hooks into a Vault economy if one is registered,
 * wires up the /invgem command and the listener, registers the permission nodes and converts
 * old-format stored inventories. The static fields are the state the command and listener classes
 * read: prototypes for recognising gems, name and lore for building them, and the economy for
 * purchases. They hold real values only after onEnable.
 */
package com.inventory.gem.lidle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

@SuppressWarnings("deprecation")
public class InventoryGem extends JavaPlugin
{
	public static final String PLUGIN_NAME = "InventoryGem";
	public static final String PLUGIN_VERSION = "v3.1";
	public static final String PLUGIN_AUTHOR = "Gemsmith";
	public static final String PLUGIN_MESSAGE = PLUGIN_NAME + " " + PLUGIN_VERSION + " by " + PLUGIN_AUTHOR;
	
	/**
	 * Prototype gems in the order iron, gold, diamond, emerald, holding only the kinds enabled in
	 * the config.
	 */
	public static List<ItemStack> recipeMatTypes = new ArrayList<>();
	public static String gemName = "InventoryGem";
	public static List<String> gemDesc = new ArrayList<>();
	
	/**
	 * Stays null when Vault is missing or no economy provider is registered; the command class
	 * then refuses purchases.
	 */
	public static Economy economy = null;
	
	private Vault vault;
	
	private String[] perms = {"invgem.use.iron",
							  "invgem.use.gold",
							  "invgem.use.diamond",
							  "invgem.use.emerald",
							  "invgem.command.buy",
							  "invgem.itemframe.use",
							  "invgem.rightclick.use"};
	
	@Override
    public void onEnable()
	{		
		this.getLogger().info(PLUGIN_MESSAGE + " enabled!");	
		
		// Must run first: initRecipes and setPrices read the config, and the name and lore set
		// here go on every gem the command class creates.
		initConfig();
		initRecipes();
		initVault();
		initCommands();
		initPermissions();
		InvGemCommands.setPrices(this);
		new InvGemEvents(this);
		// Runs last, over every player the server has seen, rewriting only files still stored as
		// item lists.
		updateInventories();
    }
 
    @Override
    public void onDisable()
    {
        this.getLogger().info(PLUGIN_MESSAGE + " disabled!");
    }
    
    private void initConfig()
    {
    	this.getConfig().options().copyDefaults(true);
    	// Writes the bundled config.yml to the data folder when none exists, so the reads below
    	// find values.
    	this.saveDefaultConfig();
    	
    	gemName = this.getConfig().getString("gem-name");
    	gemDesc = this.getConfig().getStringList("gem-lore");
    }
    
    private void initPermissions()
    {    	    	
    	for(int i = 0; i < perms.length; i++)
    	{
    		Permission perm = new Permission(perms[i]);
    		PluginManager pm = this.getServer().getPluginManager();
    		pm.addPermission(perm);
    	}
    }
    
    private void initVault()
    {
    	// getPlugin returns null when Vault is not installed, and economy then stays null.
    	vault = (Vault) this.getServer().getPluginManager().getPlugin("Vault");
    	
    	if (vault != null) 
    	{
    		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
    		
    		if(rsp != null)
    		{    			
    			economy = rsp.getProvider();
    			getLogger().info("[Debug] Economy enabled");
    		} 
    		else if(rsp == null)
    		{
    			getLogger().info("[Debug] No economy plugin detected!");
    		}
    	}
    }
    
    private void initRecipes()
    {    	
    	if(this.getConfig().getBoolean("iron-inv-gem"))
    	{
    		createRecipes(new ItemStack(Material.IRON_INGOT), Material.IRON_BLOCK, Material.IRON_INGOT);
    	}
    
    	if(this.getConfig().getBoolean("gold-inv-gem"))
    	{
    		createRecipes(new ItemStack(Material.GOLD_INGOT), Material.GOLD_BLOCK, Material.GOLD_INGOT);
    	}
    	
    	if(this.getConfig().getBoolean("diamond-inv-gem"))
    	{
    		createRecipes(new ItemStack(Material.DIAMOND), Material.DIAMOND_BLOCK, Material.DIAMOND);
    	}
    	
    	if(this.getConfig().getBoolean("emerald-inv-gem"))
    	{
    		createRecipes(new ItemStack(Material.EMERALD), Material.EMERALD_BLOCK, Material.EMERALD);
    	}
    }
    
    private void initCommands()
    {
    	this.getCommand("invgem").setExecutor(new InvGemCommands());
    }
    			
    private void createRecipes(ItemStack result, Material mat1, Material mat2)
    {
    	ItemMeta im;
    	
    	im = result.getItemMeta();
    	// Same gold, bold name and lore as InvGemCommands.createGem, so bought and crafted gems
    	// are alike and isSimilar matches either.
    	im.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + this.getConfig().getString("gem-name"));
    	im.setLore(this.getConfig().getStringList("gem-lore"));
    	result.setItemMeta(im);
    	
    	if(this.getConfig().getBoolean("allow-crafting"))
    	{
    		ShapedRecipe recipe = new ShapedRecipe(result);
    		// Eight blocks around one ingot or gem of the same material; for iron, eight iron
    		// blocks surround one iron ingot.
    		recipe.shape("BBB", "BIB", "BBB");
    		recipe.setIngredient('B', mat1);
    		recipe.setIngredient('I', mat2);
    		Bukkit.addRecipe(recipe);
    	}
    	// Added even with crafting disabled, so bought or given gems still open their inventories.
    	recipeMatTypes.add(result);
    }
    
    public void updateInventories()
	{
		convertFile();
	}
    
    // Rewrites inventory files stored as item lists into a single base64 entry
    private void convertFile()
    {
    	String uuid;
    	// These names equal Material.toString() of the four gem materials, the same folder names
    	// the listener uses.
    	String[] invTypes = {"IRON_INGOT", "GOLD_INGOT", "DIAMOND", "EMERALD"};
    	File file;
    	YamlConfiguration inventory;

		for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) 
		{
			uuid = offlinePlayer.getUniqueId().toString();
			
			files:
			for(int k = 0; k < invTypes.length; k++)
			{
				file = new File("plugins//InventoryGem//inventories//" + invTypes[k] + "//" + uuid + ".yml");
				
				if(file.exists())
				{
					inventory = YamlConfiguration.loadConfiguration(file);
					
					List<?> list = inventory.getList("Inventory");
					List<ItemStack> itemList = new ArrayList<>();
					String buffer = "";
					
					for(int j = 0; j < list.size(); j++)
					{
						// A file already stored as a base64 string is skipped. An empty slot stays
						// empty.
						if(list.get(j) != null && !(list.get(j) instanceof ItemStack))
						{
							// The label leaves this file unconverted and moves on to the next
							// material for the same player.
							continue files;
						}
						
						ItemStack item = (ItemStack)list.get(j);
						itemList.add(item);
					}
					// The array keeps the list's order and length, so slot positions survive the
					// conversion.
					ItemStack[] contents = new ItemStack[itemList.size()];
					
					for(int j = 0; j < itemList.size(); j++)
					{
						contents[j] = itemList.get(j);
					}
					
					buffer = BukkitSerialization.itemStackArrayToBase64(contents);
					List<String> bufferList = new ArrayList<String>();
					bufferList.add(buffer);
					
					inventory.set("Inventory", bufferList);
					
					try
					{
						inventory.save(file);
					} 
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
    }
}
