// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

/**
 * A player on the server.
 */
public interface Player extends Entity, CommandSender
{
	boolean isOp();

	boolean teleport(Location location);

	String getName();
}
