// Stand-in for the Bukkit server: the enabled plug-ins, their listeners and permissions.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

public class PluginManager {
	/** Host side: the plug-ins that are enabled. */
	public final List<Plugin> plugins = new ArrayList<Plugin>();
	private final Map<Listener, Plugin> listeners = new LinkedHashMap<Listener, Plugin>();
	private final List<Permission> permissions = new ArrayList<Permission>();

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.put(listener, plugin);
	}

	public void addPermission(Permission perm) {
		permissions.add(perm);
	}

	public void disablePlugin(Plugin plugin) {
		if (!plugins.remove(plugin))
			return;
		listeners.values().removeIf(plugin::equals);
		plugin.onDisable();
	}

	/** Host side: hands the event to each @EventHandler method that takes it. */
	public void callEvent(Object event) throws Exception {
		for (Listener l : new ArrayList<Listener>(listeners.keySet()))
			for (Method m : l.getClass().getMethods())
				if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes().length == 1
						&& m.getParameterTypes()[0].isInstance(event))
					m.invoke(l, event);
	}
}
