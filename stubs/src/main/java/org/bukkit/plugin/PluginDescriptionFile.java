// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.yaml.snakeyaml.Yaml;

/**
 * What a plug-in's plugin.yml says of it.
 */
public class PluginDescriptionFile
{
	// Name, main class and version
	private final String name, main, version;
	// Commands by name
	private final Map<String, Command> commands = new LinkedHashMap<String, Command>();

	/**
	 * Host: reads plugin.yml.
	 */
	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream in)
	{
		Map<String, Object> yml = new Yaml().load(in);
		// A missing name, main or version reads as "null" here, unlike Bukkit, which rejects the
		// file.
		this.name = String.valueOf(yml.get("name"));
		this.main = String.valueOf(yml.get("main"));
		this.version = String.valueOf(yml.get("version"));
		// Each command with its usage text, "/<command>" when it has none
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
		for (Map.Entry<String, Map<String, Object>> command : declared.entrySet())
		{
			Object usage = command.getValue() == null ? null : command.getValue().get("usage");
			this.commands.put(command.getKey(), new Command(command.getKey(), usage == null ? "/<command>" : usage.toString()));
		}
	}

	public String getVersion()
	{
		return this.version;
	}

	/**
	 * Host: the plug-in's name.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Host: the plug-in's main class.
	 */
	public String getMain()
	{
		return this.main;
	}

	/**
	 * Host: the plug-in's commands by name.
	 */
	public Map<String, Command> getCommands()
	{
		return this.commands;
	}
}
