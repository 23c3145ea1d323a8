package com.hm.ew;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Plugin AutoCommands Class that runs entity watch commands
 * 
 */
public class EntityWatchAutoCommands implements Runnable {

	// List of commands to run automatically
	private List<String> autoCommands;

	// Main EntityWatch
	private EntityWatch ew;

	/**
	 * Constructor
	 */
	public EntityWatchAutoCommands(EntityWatch ew) {

		// Use EntityWatch Main Class
		this.ew = ew;
		// Get the list of auto commands
		this.autoCommands = this.ew.getAutoCommands();
	}

	@Override
	public void run() {

		// Run each command separately
		for (int i = 0; i < this.autoCommands.size(); i++) {
			// Each entry is run from the console with "ew " prepended, so entries hold only the
			// subcommand and its arguments. The list was fetched once in the constructor, so later
			// changes to the configured list are not seen here.
			this.ew.getServer().dispatchCommand(this.ew.getServer().getConsoleSender(), "ew " + this.autoCommands.get(i));
		}
		// The notice goes only to online operators, and it is sent even when the list is empty.
		for (Player player : this.ew.getServer().getOnlinePlayers())
			if (player.isOp())
				player.sendMessage(ChatColor.GRAY + "[" + ChatColor.RED + "\u2022" + ChatColor.GRAY + "] " + ChatColor.GRAY + "Entity Watch auto commands processed.");
	}
}
