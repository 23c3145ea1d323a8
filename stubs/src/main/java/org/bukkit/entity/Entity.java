// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit.entity;

import org.bukkit.Location;

/**
 * Anything that stands in a world.
 */
public interface Entity
{
	Location getLocation();

	void remove();
}
