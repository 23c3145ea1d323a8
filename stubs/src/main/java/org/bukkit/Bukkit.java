// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Static access to the running server.
 */
public final class Bukkit
{
	// The running server
	private static Server server;

	private Bukkit()
	{
	}

	public static Server getServer()
	{
		return server;
	}

	/**
	 * Host: the server sets itself here when it starts.
	 */
	public static void setServer(Server server)
	{
		// This replaces an earlier server; Bukkit throws instead.
		Bukkit.server = server;
	}

	public static PluginManager getPluginManager()
	{
		return server.getPluginManager();
	}

	public static BukkitScheduler getScheduler()
	{
		return server.getScheduler();
	}
}
