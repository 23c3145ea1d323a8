// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit;

/**
 * Chat colours; each reads as the section sign and its code.
 */
public enum ChatColor
{
	GREEN('a'), GOLD('6'), GRAY('7'), RED('c'), WHITE('f');

	// Colour code
	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "\u00a7" + this.code;
	}
}
