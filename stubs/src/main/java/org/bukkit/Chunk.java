// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit;

import org.bukkit.entity.Entity;

/**
 * A loaded chunk of a world.
 */
public interface Chunk
{
	Entity[] getEntities();
}
