// Stand-in for Vault: the plugin that registers the economy with the server's services.
package net.milkbowl.vault;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
	@Override
	public void onEnable() {
		// This always registers an economy. The real Vault registers one only when an economy
		// plugin is present.
		getServer().getServicesManager().register(Economy.class, new Economy());
	}
}
