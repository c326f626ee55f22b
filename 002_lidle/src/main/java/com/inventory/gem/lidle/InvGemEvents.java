/*
 * Turns gems into personal storage. Right-clicking with a gem in hand, or right-clicking an item
 * frame holding one, opens an empty inventory whose size depends on the gem's material. The title
 * is the gold-coloured player name, a space and the material name, and it is the only link between
 * opening and saving. When an inventory opens with a matching title, its contents are loaded from
 * a YAML file chosen by material and UUID. When it closes, the same match writes them back. Gems
 * are recognised by isSimilar against InventoryGem.recipeMatTypes, so name and lore must match.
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

public class InvGemEvents implements Listener  {
	
	InventoryGem plugin;
	
	/**
	 * Registers itself with the plugin manager on construction, so creating the object is all
	 * onEnable needs to do.
	 */
	public InvGemEvents(InventoryGem plugin)
	{
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
		this.plugin = plugin;
	}
	
	@EventHandler 
	public void onInteractEvent(PlayerInteractEvent e)
	{
		// Left clicks and physical actions are ignored.
		if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK)
		{
			ItemStack item = e.getPlayer().getItemInHand();
			String type;
			Inventory inv = null;
			Player p = e.getPlayer();
			
			// Only gem kinds enabled in the config are in the list, so a gem of a disabled kind
			// never matches and opens nothing.
			for(int i = 0; i < InventoryGem.recipeMatTypes.size(); i++)
			{
				if(item.isSimilar(InventoryGem.recipeMatTypes.get(i)))
				{
					type = InventoryGem.recipeMatTypes.get(i).getType().toString();						
					
					// The general right-click permission is checked before the per-material one;
					// lacking it ends the handler after one message.
					if (!p.hasPermission("invgem.rightclick.use"))
					{
						noPermission(p);
						return;
					}
					
					switch(type)
					{
						case "IRON_INGOT" :
							if(p.hasPermission("invgem.use.iron"))
							{
								// Iron gives one row of 9 slots; gold, diamond and emerald give
								// 18, 27 and 36. The title must keep the exact form invOpen and
								// invClose rebuild, or the contents are neither loaded nor saved.
								inv = Bukkit.createInventory(e.getPlayer(), 9, ChatColor.GOLD + e.getPlayer().getName() + " " + type);
								e.getPlayer().openInventory(inv); 
							} 
							else { noPermission(p);}
							// continue resumes the loop over the remaining prototypes rather than
							// leaving the switch; the return below runs only for a material none
							// of the cases names.
							continue;
						case "GOLD_INGOT" :
							if(p.hasPermission("invgem.use.gold"))
							{
								inv = Bukkit.createInventory(e.getPlayer(), 18, ChatColor.GOLD + e.getPlayer().getName() + " " + type);
								e.getPlayer().openInventory(inv);
							} 
							else { noPermission(p);}
							continue;
						case "DIAMOND" :
							if(p.hasPermission("invgem.use.diamond"))
							{
								inv = Bukkit.createInventory(e.getPlayer(), 27, ChatColor.GOLD + e.getPlayer().getName() + " " + type);
								e.getPlayer().openInventory(inv);
							}
							else { noPermission(p);}
							continue;
						case "EMERALD" :
							if(p.hasPermission("invgem.use.emerald"))
							{
								inv = Bukkit.createInventory(e.getPlayer(), 36, ChatColor.GOLD + e.getPlayer().getName() + " " + type);
								e.getPlayer().openInventory(inv);
							} 
							else { noPermission(p);}
							continue;	
					}
					return;
				}
			}
		}
	}
	
	@EventHandler
	public void onRightClick(PlayerInteractEntityEvent e)
	{
		if (e.getRightClicked() instanceof ItemFrame) 
		{
			ItemFrame itemFrame = (ItemFrame)e.getRightClicked();
			ItemStack item = itemFrame.getItem();
			String type;
			Inventory inv = null;
			Player p = e.getPlayer();
			
			for(int i = 0; i < InventoryGem.recipeMatTypes.size(); i++)
			{
				if(item.isSimilar(InventoryGem.recipeMatTypes.get(i)))
				{
					type = InventoryGem.recipeMatTypes.get(i).getType().toString();						
					
					if(!p.hasPermission("invgem.itemframe.use"))
					{
						noPermission(p);
						// Cancelling keeps the frame from handling the click itself, here even
						// though the player is refused.
						e.setCancelled(true);
						return;
					}
					
					switch(type)
					{
						case "IRON_INGOT" :
							if(p.hasPermission("invgem.use.iron"))
							{
								inv = Bukkit.createInventory(e.getPlayer(), 9, ChatColor.GOLD + e.getPlayer().getName() + " " + type);
								e.getPlayer().openInventory(inv);
								// The event is cancelled only when the inventory opens; a refused
								// per-material permission leaves the click to the frame.
								e.setCancelled(true);
							} 
							else { noPermission(p);}
							continue;
						case "GOLD_INGOT" :
							if(p.hasPermission("invgem.use.gold"))
							{
								inv = Bukkit.createInventory(e.getPlayer(), 18, ChatColor.GOLD + e.getPlayer().getName() + " " + type);
								e.getPlayer().openInventory(inv);
								e.setCancelled(true);
							} 
							else { noPermission(p);}
							continue;
						case "DIAMOND" :
							if(p.hasPermission("invgem.use.diamond"))
							{
								inv = Bukkit.createInventory(e.getPlayer(), 27, ChatColor.GOLD + e.getPlayer().getName() + " " + type);
								e.getPlayer().openInventory(inv);
								e.setCancelled(true);
							} 
							else { noPermission(p);}
							continue;
						case "EMERALD" :
							if(p.hasPermission("invgem.use.emerald"))
							{
								inv = Bukkit.createInventory(e.getPlayer(), 36, ChatColor.GOLD + e.getPlayer().getName() + " " + type);
								e.getPlayer().openInventory(inv);
								e.setCancelled(true);
							} 
							else { noPermission(p);}
							continue;	
					}
					return;
				}
			}
		}
	}
	
	@EventHandler
	public void invOpen(InventoryOpenEvent e)
	{
		String type;
		
		for(int i = 0; i < InventoryGem.recipeMatTypes.size(); i++)
		{
			type = InventoryGem.recipeMatTypes.get(i).getType().toString();
			// The title is rebuilt for each enabled material and compared exactly. For example, a
			// diamond gem of a player named X gives the gold-coloured title "X DIAMOND"; any other
			// title does not match.
			if(e.getInventory().getName().equals(ChatColor.GOLD + e.getPlayer().getName() + " " + type))
			{
				loadInventory((Player)e.getPlayer(), e.getInventory(), type);
			}
		}
	}
	
	@EventHandler
	public void invClose(InventoryCloseEvent e)
	{
		String type;
		
		for(int i = 0; i < InventoryGem.recipeMatTypes.size(); i++)
		{
			type = InventoryGem.recipeMatTypes.get(i).getType().toString();
			if(e.getInventory().getName().equals(ChatColor.GOLD + e.getPlayer().getName() + " " + type))
			{
				saveInventory((Player)e.getPlayer(), e.getInventory(), type);
			}
		}
	}
	
	private void loadInventory(Player p, Inventory inv, String type)
	{
		String uuid = p.getUniqueId().toString();
		// Files live under plugins/InventoryGem/inventories/<MATERIAL>/<uuid>.yml, relative to the
		// server's working directory. With no file, the inventory stays as created, which is
		// empty.
		File file = new File("plugins//InventoryGem//inventories//" + type + "//" + uuid + ".yml");
		YamlConfiguration inventory;
		ItemStack[] contents;
		
		if(file.exists())
		{
			inventory = YamlConfiguration.loadConfiguration(file);
			
			// Taking the contents of the just-cleared inventory gives a correctly sized array of
			// empty slots to fall back on.
			inv.clear();
			contents = inv.getContents();
			String buffer = "";
			
			// The stored list is joined into one string, since saveInventory writes the base64
			// text as the list's single element.
			List<?> list = inventory.getList("Inventory");
			
			for(int i = 0; i < list.size(); i++)
			{
				buffer = buffer + list.get(i);
			}
			
			try 
			{
				contents = BukkitSerialization.itemStackArrayFromBase64(buffer);
			}
			catch(IOException e)
			{
				p.sendMessage(ChatColor.RED + e.getMessage());
				file.renameTo(new File(file.getPath() + ".bak"));
			}
			
			// If decoding fails, contents is still the array of the cleared inventory, so the
			// player sees an empty inventory. The file is first moved aside to UUID.yml.bak, so
			// that the save on close does not write over it.
			inv.setContents(contents);
			return;
		}
	}
	
	private void saveInventory(Player p, Inventory inv, String type)
	{
		List<String> list = new ArrayList<>();
		String uuid = p.getUniqueId().toString();
		
		File file = new File("plugins//InventoryGem//inventories//" + type + "//" + uuid + ".yml");
		YamlConfiguration inventory;
		
		// Creating the file first lets loadConfiguration read an empty file on a player's first
		// save.
		if(!file.exists())
		{
			try 
			{
				file.createNewFile();
			} 
			catch(IOException e) 
			{
				p.sendMessage(ChatColor.GREEN + "Inventory created for player: " + ChatColor.GOLD + p.getName());
			}
		}
		
		inventory = YamlConfiguration.loadConfiguration(file);
		
		// The whole contents array, empty slots included, becomes one base64 string in a
		// one-element list under "Inventory". This is the form loadInventory and convertFile
		// expect.
		list.add(BukkitSerialization.itemStackArrayToBase64(inv.getContents()));
		inventory.set("Inventory", list);
		
		try 
		{
			inventory.save(file);
		} 
		catch (IOException e)
		{
			p.sendMessage(e.getMessage());
		}
	}
	
	/**
	 * Shared refusal message; the command class sends the same text on its own.
	 */
	public static void noPermission(Player p)
	{
		p.sendMessage(ChatColor.RED + "You do not have permission!");
	}
}
