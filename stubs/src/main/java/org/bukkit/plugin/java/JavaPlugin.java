// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Base class of a plug-in's main class. Its settings live in config.yml in its data folder.
 */
public abstract class JavaPlugin implements Plugin
{
	// What the server hands over when it loads the plug-in
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private URLClassLoader classLoader;
	private Logger logger;
	// Settings, read at first use
	private FileConfiguration config;

	/**
	 * Host: hands the plug-in its server, description, data folder and class loader.
	 */
	public final void init(Server server, PluginDescriptionFile description, File dataFolder, URLClassLoader classLoader)
	{
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		this.classLoader = classLoader;
		this.logger = Logger.getLogger(description.getName());
	}

	public Server getServer()
	{
		return this.server;
	}

	public PluginDescriptionFile getDescription()
	{
		return this.description;
	}

	public Logger getLogger()
	{
		return this.logger;
	}

	public FileConfiguration getConfig()
	{
		if (this.config == null)
		{
			this.reloadConfig();
		}
		return this.config;
	}

	public void reloadConfig()
	{
		// No defaults come from the plug-in's own config.yml, unlike Bukkit, so an absent key
		// reads as 0, false or empty.
		this.config = FileConfiguration.load(new File(this.dataFolder, "config.yml"));
	}

	public void saveConfig()
	{
		this.dataFolder.mkdirs();
		this.getConfig().save(new File(this.dataFolder, "config.yml"));
	}

	/**
	 * Copies config.yml out of the plug-in into its data folder when none is there.
	 */
	public void saveDefaultConfig()
	{
		File file = new File(this.dataFolder, "config.yml");
		if (file.exists())
		{
			return;
		}
		this.dataFolder.mkdirs();
		try (InputStream in = this.classLoader.findResource("config.yml").openStream())
		{
			Files.copy(in, file.toPath());
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		return false;
	}
}
