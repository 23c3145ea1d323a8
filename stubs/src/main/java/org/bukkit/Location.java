// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit;

import org.bukkit.block.Block;

/**
 * A place in a world.
 */
public class Location
{
	// World and coordinates
	private World world;
	private double x, y, z;

	public Location(World world, double x, double y, double z)
	{
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Block getBlock()
	{
		return this.world.getBlockAt(this);
	}

	public World getWorld()
	{
		return this.world;
	}

	public double getX()
	{
		return this.x;
	}

	public double getY()
	{
		return this.y;
	}

	public void setY(double y)
	{
		this.y = y;
	}

	public double getZ()
	{
		return this.z;
	}

	public int getBlockX()
	{
		return (int) Math.floor(this.x);
	}

	public int getBlockY()
	{
		return (int) Math.floor(this.y);
	}

	public int getBlockZ()
	{
		return (int) Math.floor(this.z);
	}
}
