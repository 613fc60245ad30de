// Stand-in for Bukkit's plug-in manager: enables plug-ins, hands events to @EventHandler methods and
// finds the plug-in command for a label.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<>();

	public void enablePlugin(String name, JavaPlugin plugin, Iterable<String> commands) {
		plugins.put(name, plugin);
		plugin.enable(new File("plugins", name), commands);
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	public PluginCommand getCommand(String label) {
		return plugins.values().stream().map(plugin -> plugin.getCommand(label)).filter(command -> command != null).findFirst().orElse(null);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.put(method, listener);
			}
		}
	}

	/**
	 * Handlers run in registration order rather than by priority as in Bukkit, and registerEvents
	 * ignores its plugin argument, which Bukkit ties each handler to.
	 */
	public void callEvent(Object event) {
		for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
			try {
				if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
					handler.getKey().invoke(handler.getValue(), event);
				}
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
		}
	}
}
