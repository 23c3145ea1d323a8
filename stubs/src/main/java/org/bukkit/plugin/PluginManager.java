// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/**
 * Finds plug-ins and hands events to their listeners.
 */
public interface PluginManager
{
	void registerEvents(Listener listener, Plugin plugin);

	Plugin getPlugin(String name);

	/**
	 * Host: calls every registered handler of the event.
	 */
	void callEvent(Event event);
}
