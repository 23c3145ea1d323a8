// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit.entity;

/**
 * Marks an entity of this kind.
 */
public interface Painting extends Entity
{
}
