// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit.plugin;

/**
 * A plug-in loaded by the server.
 */
public interface Plugin
{
}
