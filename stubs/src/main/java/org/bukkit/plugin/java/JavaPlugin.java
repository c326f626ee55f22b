// Stand-in for the Bukkit API: the base of a plugin, with its log, config.yml and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
	private Server server;
	private String name;
	private URLClassLoader loader;
	private Map<String, Command> commands;
	private Logger logger;
	private YamlConfiguration config;

	/** Called by the server before onEnable; the loader holds the plugin's jar or folder. */
	public void init(Server server, String name, URLClassLoader loader, Map<String, Command> commands) {
		this.server = server;
		this.name = name;
		this.loader = loader;
		this.commands = commands;
		logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				// Only the raw message is printed; the record's level, parameters and exception
				// are dropped, whereas Bukkit's plugin logger passes the whole record to the
				// server log.
				server.print("[" + name + "] " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public String getName() {
		return name;
	}

	public Server getServer() {
		return server;
	}

	public Logger getLogger() {
		return logger;
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	private File getConfigFile() {
		return new File("plugins", name + File.separator + "config.yml");
	}

	/** plugins/NAME/config.yml, with the bundled config.yml as defaults. */
	public YamlConfiguration getConfig() {
		if (config == null) {
			config = YamlConfiguration.loadConfiguration(getConfigFile());
			URL bundled = loader.findResource("config.yml");
			if (bundled != null) {
				try (Reader reader = new InputStreamReader(bundled.openStream(), StandardCharsets.UTF_8)) {
					config.setDefaults(YamlConfiguration.loadConfiguration(reader));
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}
		return config;
	}

	public void saveDefaultConfig() {
		File file = getConfigFile();
		URL bundled = loader.findResource("config.yml");
		// Without a bundled config.yml nothing happens here, whereas Bukkit throws
		// IllegalArgumentException.
		if (!file.exists() && bundled != null) {
			file.getParentFile().mkdirs();
			try (InputStream in = bundled.openStream()) {
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
