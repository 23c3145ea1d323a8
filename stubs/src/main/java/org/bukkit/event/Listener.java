// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit.event;

/**
 * Marks a class whose EventHandler methods are registered.
 */
public interface Listener
{
}
