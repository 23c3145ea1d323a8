// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/**
 * A flat world: every block below y=64 is stone, the rest air. It keeps its entities, and a chunk
 * (block x and z shifted right by 4) is loaded once anything has stood in it.
 */
public class World
{
	// Name of the world
	private final String name;
	// Entities in the world, players among them
	private final List<Entity> entities = new ArrayList<Entity>();
	// Chunk x and z of every chunk loaded so far
	private final Set<List<Integer>> loadedChunks = new LinkedHashSet<List<Integer>>();

	/**
	 * Host: a new empty world.
	 */
	public World(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}

	public Chunk[] getLoadedChunks()
	{
		List<Chunk> chunks = new ArrayList<Chunk>();
		for (List<Integer> key : this.loadedChunks)
		{
			// Each chunk holds the entities standing in it when asked
			chunks.add(() -> this.entities.stream().filter(e -> key.equals(chunkOf(e.getLocation()))).toArray(Entity[]::new));
		}
		return chunks.toArray(new Chunk[0]);
	}

	public Block getBlockAt(Location location)
	{
		Material type = location.getBlockY() < 64 ? Material.STONE : Material.AIR;
		return () -> type;
	}

	/**
	 * Host: puts an entity in this world, loading its chunk.
	 */
	public void add(Entity entity)
	{
		this.entities.add(entity);
		this.loadedChunks.add(chunkOf(entity.getLocation()));
	}

	/**
	 * Host: takes an entity out of this world.
	 */
	public void remove(Entity entity)
	{
		this.entities.remove(entity);
	}

	// Chunk x and z of a place
	private static List<Integer> chunkOf(Location location)
	{
		return List.of(location.getBlockX() >> 4, location.getBlockZ() >> 4);
	}
}
