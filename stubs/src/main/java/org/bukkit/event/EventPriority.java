// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit.event;

/**
 * Order in which handlers are called, lowest first.
 */
public enum EventPriority
{
	NORMAL, HIGH
}
