package com.hm.ew;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Join alerts class responsible for alerting players with the alert permission on login
 * 
 */
public class EntityWatchJoinAlerts implements Listener {

	// Main EW
	private EntityWatch plugin;

	/**
	 * Constructor
	 */
	public EntityWatchJoinAlerts(EntityWatch plugin) {
		// Update state and the entity scan are read from this plugin instance on each join.
		this.plugin = plugin;
	}

	/**
	 * On player login
	 * 
	 * @param event
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerJoin(PlayerJoinEvent event) {

		// Player object
		Player player = event.getPlayer();

		// Permission check
		if (!player.hasPermission("entitywatch.alert")) return;

		// If update is needed, send message
		if (this.plugin.isUpdateNeeded()) {

			// Message
			player.sendMessage(this.plugin.getPrefix() + ChatColor.WHITE + "New version available: v" + this.plugin.getUpdateChecker().getVersion() + " Download at: ");
			// The URL goes in its own message, right after the version line that ends with
			// "Download at: ".
			player.sendMessage(ChatColor.WHITE + this.plugin.getUpdateChecker().getUrl());
		}

		// Scan for entities
		this.plugin.scanEntities(player);
	}
}
