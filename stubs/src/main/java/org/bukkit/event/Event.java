// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit.event;

/**
 * Something that happened on the server.
 */
public abstract class Event
{
}
