// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit;

/**
 * Block types of the flat stand-in worlds.
 */
public enum Material
{
	AIR, STONE
}
