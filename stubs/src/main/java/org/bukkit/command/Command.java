// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit.command;

/**
 * A command of a plug-in's plugin.yml.
 */
public class Command
{
	// Name and usage text
	private final String name, usage;

	/**
	 * Host: a command read from plugin.yml.
	 */
	public Command(String name, String usage)
	{
		this.name = name;
		this.usage = usage;
	}

	public String getName()
	{
		return this.name;
	}

	/**
	 * Host: the usage text, "<command>" standing for the label.
	 */
	public String getUsage()
	{
		return this.usage;
	}
}
