// Stand-in for the Bukkit API: the enabled plugins, their permissions and their event listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Map<String, JavaPlugin> plugins = new HashMap<>();
	private final Map<String, Permission> permissions = new HashMap<>();
	private final List<Listener> listeners = new ArrayList<>();

	public void enablePlugin(JavaPlugin plugin) {
		plugin.onEnable();
		plugins.put(plugin.getName(), plugin);
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void addPermission(Permission perm) {
		if (permissions.putIfAbsent(perm.getName(), perm) != null) {
			throw new IllegalArgumentException("The permission " + perm.getName() + " is already defined");
		}
	}

	/**
	 * The plugin argument is ignored here, whereas Bukkit ties each listener to its plugin and
	 * handler priority.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	/** Calls each @EventHandler method whose parameter type the event is. */
	public void callEvent(Object event) {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (IllegalAccessException | InvocationTargetException e) {
						// Bukkit logs a handler's exception and goes on to the next handler; this
						// stub throws instead.
						throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
					}
				}
			}
		}
	}
}
