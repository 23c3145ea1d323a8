// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit.block;

import org.bukkit.Material;

/**
 * A block of a world.
 */
public interface Block
{
	Material getType();
}
