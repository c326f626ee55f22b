// Stand-in for a Bukkit server: loads the plugin jars, enables Vault and them, and plays players from its console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	// the names of the players who have joined, one a line
	private static final File PLAYERS = new File("players.txt");

	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, Command> commands = new HashMap<>();
	private final List<ShapedRecipe> recipes = new ArrayList<>();
	private final Map<String, Player> players = new HashMap<>();

	public Server(PrintStream out) {
		this.out = out;
		Bukkit.server = this;
	}

	/** Runs in the working folder with every jar in its plugins/ folder, reading the console from standard input. */
	public static void main(String[] args) throws IOException {
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars == null) {
			jars = new File[0];
		}
		Arrays.sort(jars);
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		new Server(System.out).run(Arrays.asList(jars), console);
	}

	public void print(String line) {
		out.println(line);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	OfflinePlayer getOfflinePlayer(String name) {
		return players.containsKey(name) ? players.get(name) : new OfflinePlayer(name);
	}

	OfflinePlayer[] getOfflinePlayers() {
		return joinedNames().stream().map(OfflinePlayer::new).toArray(OfflinePlayer[]::new);
	}

	boolean addRecipe(ShapedRecipe recipe) {
		return recipes.add(recipe);
	}

	/** Enables Vault and then each plugin (a jar or a folder of classes), plays the console until stop, then disables them. */
	public void run(List<File> pluginFiles, BufferedReader console) throws IOException {
		Vault vault = new Vault();
		vault.init(this, "Vault", null, Map.of());
		plugins.add(vault);
		for (File file : pluginFiles) {
			plugins.add(load(file));
		}
		for (JavaPlugin plugin : plugins) {
			pluginManager.enablePlugin(plugin);
		}
		String line;
		while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
			if (!line.isBlank()) {
				play(line.trim().split("\\s+"));
			}
		}
		// Plugins are disabled in load order here, Vault first, by calling onDisable directly;
		// Bukkit's plugin manager disables them in reverse order.
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
	}

	private JavaPlugin load(File file) throws IOException {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader()) {
			// The plugin's own classes come first, so that each start loads them anew, as from a new jar
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				synchronized (getClassLoadingLock(name)) {
					Class<?> loaded = findLoadedClass(name);
					if (loaded == null) {
						try {
							loaded = findClass(name);
						} catch (ClassNotFoundException e) {
							loaded = super.loadClass(name, resolve);
						}
					}
					return loaded;
				}
			}
		};
		Map<?, ?> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		Map<String, Command> pluginCommands = new HashMap<>();
		Map<?, ?> declared = (Map<?, ?>) description.get("commands");
		for (Map.Entry<?, ?> entry : declared == null ? Map.of().entrySet() : declared.entrySet()) {
			String name = String.valueOf(entry.getKey());
			// Only usage is read from a command entry here, so aliases and permission are ignored,
			// and the usage is sent exactly as written. Bukkit also registers the aliases and
			// replaces <command> in the usage with the label.
			Command command = new Command(name, String.valueOf(((Map<?, ?>) entry.getValue()).get("usage")));
			pluginCommands.put(name, command);
			commands.put(name, command);
		}
		try {
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
			plugin.init(this, String.valueOf(description.get("name")), loader, pluginCommands);
			return plugin;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Could not load " + file, e);
		}
	}

	private List<String> joinedNames() {
		try {
			return PLAYERS.exists() ? Files.readAllLines(PLAYERS.toPath()) : new ArrayList<>();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The online player of that name; the first time, they join. */
	private Player player(String name) {
		if (!players.containsKey(name)) {
			players.put(name, new Player(this, name));
			if (!joinedNames().contains(name)) {
				try {
					Files.writeString(PLAYERS.toPath(), name + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}
		return players.get(name);
	}

	private void play(String[] words) {
		switch (words[0]) {
		case "op":
			player(words[1]).setOp(true);
			return;
		case "perm":
			player(words[1]).addPermission(words[2]);
			return;
		case "money":
			Economy economy = servicesManager.getRegistration(Economy.class).getProvider();
			economy.depositPlayer(player(words[1]), Double.parseDouble(words[2]));
			print(words[1] + " has " + economy.getBalance(player(words[1])));
			return;
		}
		Player player = player(words[0]);
		String action = words.length > 1 ? words[1] : "";
		if (action.startsWith("/")) {
			Command command = commands.get(action.substring(1).toLowerCase());
			if (command == null) {
				player.sendMessage("Unknown command.");
			} else {
				command.execute(player, action.substring(1), Arrays.copyOfRange(words, 2, words.length));
			}
			return;
		}
		switch (action) {
		case "hold":
			player.setHeldSlot(Integer.parseInt(words[2]));
			break;
		case "use":
			pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR));
			break;
		case "frame":
			PlayerInteractEntityEvent event = new PlayerInteractEntityEvent(player, new ItemFrame(player.getItemInHand().clone()));
			pluginManager.callEvent(event);
			print(event.isCancelled() ? "the frame stays" : "the frame turns");
			break;
		case "craft":
			craft(player, Arrays.stream(words, 2, 11).map(Material::valueOf).toArray(Material[]::new));
			break;
		case "put":
			if (player.getOpenInventory() != null) {
				ItemStack item = new ItemStack(Material.valueOf(words[3]), Integer.parseInt(words[4]));
				player.getOpenInventory().setItem(Integer.parseInt(words[2]), item);
			}
			break;
		case "close":
			player.closeInventory();
			break;
		case "show":
			print(player.getName() + " inventory:");
			show(player.getInventory());
			Inventory open = player.getOpenInventory();
			if (open == null) {
				print(player.getName() + " open: none");
			} else {
				print(player.getName() + " open \"" + open.getName() + "\" " + open.getSize() + ":");
				show(open);
			}
			break;
		default:
			print("Unknown line: " + String.join(" ", words));
		}
	}

	private void craft(Player player, Material[] grid) {
		for (ShapedRecipe recipe : recipes) {
			if (recipe.matches(grid)) {
				ItemStack result = recipe.getResult();
				player.getInventory().addItem(result);
				print(player.getName() + " crafted " + result.getType() + displayName(result));
				return;
			}
		}
		print(player.getName() + " crafted nothing");
	}

	private void show(Inventory inventory) {
		for (int slot = 0; slot < inventory.getSize(); slot++) {
			ItemStack item = inventory.getItem(slot);
			if (item != null) {
				print("  " + slot + "=" + item.getType() + " x" + item.getAmount() + displayName(item));
			}
		}
	}

	private static String displayName(ItemStack item) {
		String name = item.getItemMeta().getDisplayName();
		return name == null ? "" : " \"" + name + "\"";
	}
}
