/*
 * Watches entity numbers in the loaded chunks of every world that is not excluded, and can remove
 * entities from crowded chunks on request. onEnable adds any missing config keys, registers the
 * join listener and calls configurationLoad, which copies alert levels, excluded worlds and auto
 * commands into fields and schedules the TPS meter and auto-command tasks. Every /ew command goes
 * through onCommand to entityWatchCommand, which hands off to a helper or runs list, clear and
 * trim itself. Those three count entities per chunk and per world, remove some under clear and
 * trim, and report each chunk at the average position of its entities. That position is stored in
 * positionArray and worldArray, which list resets and listTeleport reads later. The excluded world
 * list is shared by the scans, the include and exclude commands and config.yml.
 */
package com.hm.ew;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Boat;
import org.bukkit.entity.ComplexLivingEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Flying;
import org.bukkit.entity.Golem;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Painting;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.bukkit.entity.Squid;
import org.bukkit.entity.Villager;
import org.bukkit.plugin.java.JavaPlugin;

public class EntityWatch extends JavaPlugin {
	// Plugin logger
	private Logger log;

	/**
	 * Set only from the update checker's result while checkForUpdate is true; it keeps its last
	 * value otherwise and is read and written through isUpdateNeeded and setUpdateNeeded.
	 */
	private boolean updateNeeded = false;
	private EntityWatchUpdateChecker updateChecker;
	private final ChatColor GREEN = ChatColor.GREEN;
	private final ChatColor GOLD = ChatColor.GOLD;
	private final ChatColor GRAY = ChatColor.GRAY;
	private final ChatColor RED = ChatColor.RED;
	private final ChatColor WHITE = ChatColor.WHITE;
	/**
	 * Chat header for command replies, also handed to other classes by getPrefix; listPrefix below
	 * is the shorter marker used on list lines.
	 */
	private final String prefix = GRAY + "[" + RED + "•EntityWatch•" + GRAY + "] " + WHITE;
	private final String listPrefix = GRAY + "[" + RED + "•" + GRAY + "] " + WHITE;
	/**
	 * Per-category thresholds filled by configurationLoad. A category is flagged when its count in
	 * a world is at or above its level, so a level of 0 flags every world; a key missing from
	 * config.yml reads as 0 through getInt.
	 */
	private int entityItemsAlertLevel, entityItemframeAlertLevel, entityPaintingAlertLevel, entityMinecartAlertLevel, entityMonsterAlertLevel, entityAnimalAlertLevel, entityArrowAlertLevel, entityBoatAlertLevel, entityExperienceorbAlertLevel, entityOtherAlertLevel, entityGolemAlertLevel, entityVillagerAlertLevel, entityEnderdragonAlertLevel, entitySquidAlertLevel;
	private List<String> excludedWorldList, autoCommands;
	/**
	 * Running number printed in front of list results; each list resets it to 1, so the n-th
	 * numbered chunk line carries n.
	 */
	private int chunkItem;
	/**
	 * Flat x, y, z triples for chunks recorded with type all. Entry n, counted from 1, sits at
	 * indices 3(n-1) to 3(n-1)+2 and belongs to worldArray.get(n-1).
	 */
	private ArrayList<Integer> positionArray = new ArrayList<Integer>();
	/**
	 * World of each recorded chunk, one per triple in positionArray; listTeleport treats both
	 * lists being empty as no list run yet.
	 */
	private ArrayList<World> worldArray = new ArrayList<World>();
	/**
	 * Built at field initialisation with this plugin, then registered as an event listener in
	 * onEnable.
	 */
	private EntityWatchJoinAlerts joinAlerts = new EntityWatchJoinAlerts(this);
	/**
	 * Auto-command period in seconds, turned into ticks when the task is scheduled.
	 */
	private int autoDelay;

	// Actions upon enabling the plugin
	public void onEnable()
	{
		// Save default configuration to config.yml under default data folder
		saveDefaultConfig();
		// The logger has to be set before configurationLoad, which logs once it finishes, and
		// before onDisable, which logs too.
		log = getLogger();
		log.info("EntityWatch v" + this.getDescription().getVersion() + " has been enabled.");
		
		// If checkForUpdate not in config, set it to "true" by default.
		if (!this.getConfig().getKeys(false).contains("checkForUpdate"))
		{
			// Only keys missing at the top level get a default, so values already in the file are
			// kept; each default is saved as soon as it is set.
			getConfig().set("checkForUpdate", true);
			this.saveConfig();
		}
		
		// If entity types to alert on not in config, set it to default values.
		if (!this.getConfig().getKeys(false).contains("entityGolemAlertLevel"))
		{
			// Only these four alert levels get defaults here; the other ten come from the bundled
			// file written by saveDefaultConfig, and read as 0 if that file lacks them.
			getConfig().set("entityGolemAlertLevel", 200);
			this.saveConfig();
		}
		if (!this.getConfig().getKeys(false).contains("entityVillagerAlertLevel"))
		{
			getConfig().set("entityVillagerAlertLevel", 500);
			this.saveConfig();
		}
		if (!this.getConfig().getKeys(false).contains("entityEnderdragonAlertLevel"))
		{
			getConfig().set("entityEnderdragonAlertLevel", 5);
			this.saveConfig();
		}
		if (!this.getConfig().getKeys(false).contains("entitySquidAlertLevel"))
		{
			getConfig().set("entitySquidAlertLevel", 200);
			this.saveConfig();
		}
		
		// If excluded world list not in config, set it to default.
		if (!this.getConfig().getKeys(false).contains("excludedWorlds"))
		{
			// Placeholder names; they exclude a world only if one has exactly that name, ignoring
			// case.
			List<String> list = new ArrayList<String>();
			list.add("your_world_1");
			list.add("your_world_2");
			getConfig().set("excludedWorlds", list);
			this.saveConfig();
		}
		
		// If auto commands list not in config, set it to an empty list.
		if (!this.getConfig().getKeys(false).contains("autoCommands"))
		{
			// With an empty list configurationLoad schedules no auto-command task.
			getConfig().set("autoCommands", new ArrayList<String>());
			this.saveConfig();
		}
		
		// TPS meter property
		if (!this.getConfig().getKeys(false).contains("tpsMeter"))
		{
			getConfig().set("tpsMeter", true);
			this.saveConfig();
		}
		
		// Auto commands property
		if (!this.getConfig().getKeys(false).contains("autoDelay"))
		{
			// 900 seconds, which becomes 18000 ticks once configurationLoad multiplies it by 20.
			getConfig().set("autoDelay", 900);
			this.saveConfig();
		}
		
		// Register listeners
		getServer().getPluginManager().registerEvents(joinAlerts, this);
				
		// Start configuration loading (first time and reload)
		configurationLoad();
	}
	
	/**
	 * Called from onEnable and from /ew reload. Each call schedules new repeating tasks, so reload
	 * cancels this plugin's tasks first; that leaves one TPS task and at most one auto-command
	 * task running.
	 */
	private void configurationLoad()
	{
		// Load entity alert levels and other settings from config.yml
		entityItemsAlertLevel = this.getConfig().getInt("entityItemsAlertLevel");
		entityItemframeAlertLevel = this.getConfig().getInt("entityItemframeAlertLevel");
		entityPaintingAlertLevel = this.getConfig().getInt("entityPaintingAlertLevel");
		entityMinecartAlertLevel = this.getConfig().getInt("entityMinecartAlertLevel");
		entityMonsterAlertLevel = this.getConfig().getInt("entityMonsterAlertLevel");
		entityAnimalAlertLevel = this.getConfig().getInt("entityAnimalAlertLevel");
		entityArrowAlertLevel = this.getConfig().getInt("entityArrowAlertLevel");
		entityBoatAlertLevel = this.getConfig().getInt("entityBoatAlertLevel");
		entityExperienceorbAlertLevel = this.getConfig().getInt("entityExperienceorbAlertLevel");
		entityOtherAlertLevel = this.getConfig().getInt("entityOtherAlertLevel");
		entityGolemAlertLevel = this.getConfig().getInt("entityGolemAlertLevel");
		entityVillagerAlertLevel = this.getConfig().getInt("entityVillagerAlertLevel");
		entityEnderdragonAlertLevel = this.getConfig().getInt("entityEnderdragonAlertLevel");
		entitySquidAlertLevel = this.getConfig().getInt("entitySquidAlertLevel");
		// Matched against world names ignoring case by the scans; exclude and include edit this
		// same list and write it back to config.yml.
		excludedWorldList = this.getConfig().getStringList("excludedWorlds");
		autoCommands = this.getConfig().getStringList("autoCommands");
		autoDelay = this.getConfig().getInt("autoDelay");
		
		// (Re-)start update checker if checkForUpdate is enabled in the config
		if (this.getConfig().getBoolean("checkForUpdate"))
		{
			// A new checker is built on every load and its answer stored in updateNeeded; with
			// checkForUpdate false the earlier checker and flag keep their values.
			this.updateChecker = new EntityWatchUpdateChecker(this, "http://dev.bukkit.org/bukkit-plugins/entity-watch/files.rss");
			this.updateNeeded = updateChecker.updateNeeded();
		}
		
		// (Re-)start task
		if (this.getConfig().getBoolean("tpsMeter"))
		{
			// The plugin finds itself by name for the scheduler. The TPS task starts at once and
			// repeats every EntityWatchTPS.INTERVAL_TICKS ticks, and the static disabled flag set
			// next is the one lagCommand checks.
			Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(Bukkit.getPluginManager().getPlugin("EntityWatch"), new EntityWatchTPS(), 0L, EntityWatchTPS.INTERVAL_TICKS);
			EntityWatchTPS.setDisabled(false);
		}
		else
		{
			EntityWatchTPS.setDisabled(true);
		}
		if (autoCommands.size() != 0)
		{
			// The server runs 20 ticks per second, so autoDelay * 20 converts seconds to ticks:
			// the default 900 gives a first run after 18000 ticks and the same period after that.
			Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(Bukkit.getPluginManager().getPlugin("EntityWatch"), new EntityWatchAutoCommands(this), autoDelay * 20, autoDelay * 20);
		}
		
		// Send log message
		log.info("EntityWatch configurations successfully loaded!");
	}
	
	// Actions upon this plugin being disabled
	public void onDisable()
	{
		log.info("EntityWatch has been disabled.");
	}
	
	// Utility
	public static String getOnlyNumerics(String str)
	{
		   // Keeps only the digit characters, so signs, dots and spaces are dropped: "-12.5" gives
		   // "125", and null gives "0". Callers put "0" in front so that Integer.valueOf always
		   // gets at least one digit.
		   if (str == null) {
		       	return "0";
		   }
		   StringBuffer strBuff = new StringBuffer();
		   char c;
		   for (int i = 0; i < str.length() ; i++) {
		      c = str.charAt(i);
		      if (Character.isDigit(c)) {
		         strBuff.append(c);
		      }
		   }
		   return strBuff.toString();
	}
		
	/**
	 * Handles only the ew command. Returning false, for another command or for a sender without
	 * entitywatch.use, makes Bukkit print the command's usage text; true means entityWatchCommand
	 * has answered.
	 */
	@Override
	// Actions when a command is used
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args)
	{
		// EntityWatch command
		if (cmd.getName().equalsIgnoreCase("ew"))
		{
			if (sender.hasPermission("entitywatch.use"))
			{
				// Handle the command and report it as handled
				entityWatchCommand(sender, args);
				return true;
			}
			else
			{
				sender.sendMessage(ChatColor.RED + "You do not have permission to use EntityWatch (permission entitywatch.use).");
			}
		}
		return false;
	}
	
	// Scan entities
	public void scanEntities(Player sender)
	{
		// Counts entities in each non-excluded world and sends the player one alert line for each
		// category whose count reaches its level; no entity is changed.
		List<World> worldList = Bukkit.getServer().getWorlds();
		for (Iterator<World> worldIterator = worldList.iterator(); worldIterator.hasNext(); )
		{
			// Find the first world not excluded
			World world = worldIterator.next();
			// Check if world is in the excluded list
			for (int i = 0; i < excludedWorldList.size(); i++)
			{
				// A matching world is swapped for the next one from the same iterator and checked
				// again; if no world is left, the whole method returns.
				if (world.getName().equalsIgnoreCase(excludedWorldList.get(i)))
				{
					if (!worldIterator.hasNext())
					{
						return;
					}
					world = worldIterator.next();
					// Restart the check from the first excluded entry for the new world
					i = -1;
				}
			}
			
			// Scanners for entities
			int entityItems = 0, entityOther = 0, entityMonster = 0, entityItemframe = 0, entityPainting = 0, entityMinecart = 0, entityAnimal = 0, entityArrow = 0, entityBoat = 0, entityExperienceorb = 0, entityGolem = 0, entityVillager = 0, entityEnderdragon = 0, entitySquid = 0;
			
			// Go through every loaded chunk in the world
			for (Chunk c : world.getLoadedChunks())
			{
				for (Entity e : c.getEntities())
				{
					// The first matching test decides the category, so Monster, Flying and Slime
					// are checked before any other type, and players are left out of every count.
					if (e instanceof Monster || e instanceof Flying || e instanceof Slime)
					{
						entityMonster++;
					}
					else if (e instanceof ItemFrame)
					{
						entityItemframe++;
					}
					else if (e instanceof Painting)
					{
						entityPainting++;
					}
					else if (e instanceof Minecart)
					{
						entityMinecart++;
					}
					else if (e instanceof Animals)
					{
						entityAnimal++;
					}
					else if (e instanceof Arrow)
					{
						entityArrow++;
					}
					else if (e instanceof Boat)
					{
						entityBoat++;
					}
					else if (e instanceof ExperienceOrb)
					{
						entityExperienceorb++;
					}
					else if (e instanceof Item)
					{
						entityItems++;
					}
					else if (e instanceof Golem)
					{
						entityGolem++;
					}
					else if (e instanceof Villager)
					{
						entityVillager++;
					}
					else if (e instanceof ComplexLivingEntity)
					{
						// Any ComplexLivingEntity is counted under the ender dragon category.
						entityEnderdragon++;
					}
					else if (e instanceof Squid)
					{
						entitySquid++;
					}
					else if (!(e instanceof Player))
					{
						entityOther++;
					}
				}
			}
			
			// Alerts for each entity type at or over its alert level
			if (entityItems >= entityItemsAlertLevel)
			{
				// The test is >=, so a count equal to the level already alerts: with level 500,
				// exactly 500 dropped items send this line.
				sender.sendMessage(prefix + RED + "Alert: " + WHITE + "Over " + entityItemsAlertLevel + " dropped item entities have been detected in: " + world.getName());
			}
			if (entityItemframe >= entityItemframeAlertLevel)
			{
				sender.sendMessage(prefix + RED + "Alert: " + WHITE + "Over " + entityItemframeAlertLevel + " item frame entities have been detected in: " + world.getName());
			}
			if (entityPainting >= entityPaintingAlertLevel)
			{
				sender.sendMessage(prefix + RED + "Alert: " + WHITE + "Over " + entityPaintingAlertLevel + " painting entities have been detected in: " + world.getName());
			}
			if (entityMinecart >= entityMinecartAlertLevel)
			{
				sender.sendMessage(prefix + RED + "Alert: " + WHITE + "Over " + entityMinecartAlertLevel + " minecart entities have been detected in: " + world.getName());
			}
			if (entityBoat >= entityBoatAlertLevel)
			{
				sender.sendMessage(prefix + RED + "Alert: " + WHITE + "Over " + entityBoatAlertLevel + " boat entities have been detected in: " + world.getName());
			}
			if (entityAnimal >= entityAnimalAlertLevel)
			{
				sender.sendMessage(prefix + RED + "Alert: " + WHITE + "Over " + entityAnimalAlertLevel + " animal entities have been detected in: " + world.getName());
			}
			if (entityGolem >= entityGolemAlertLevel)
			{
				sender.sendMessage(prefix + RED + "Alert: " + WHITE + "Over " + entityGolemAlertLevel + " golem entities have been detected in: " + world.getName());
			}
			if (entityVillager >= entityVillagerAlertLevel)
			{
				sender.sendMessage(prefix + RED + "Alert: " + WHITE + "Over " + entityVillagerAlertLevel + " villager entities have been detected in: " + world.getName());
			}
			if (entitySquid >= entitySquidAlertLevel)
			{
				sender.sendMessage(prefix + RED + "Alert: " + WHITE + "Over " + entitySquidAlertLevel + " squid entities have been detected in: " + world.getName());
			}
			if (entityMonster >= entityMonsterAlertLevel)
			{
				sender.sendMessage(prefix + RED + "Alert: " + WHITE + "Over " + entityMonsterAlertLevel + " monster entities have been detected in: " + world.getName());
			}
			if (entityEnderdragon >= entityEnderdragonAlertLevel)
			{
				sender.sendMessage(prefix + RED + "Alert: " + WHITE + "Over " + entityEnderdragonAlertLevel + " ender dragon entities have been detected in: " + world.getName());
			}
			if (entityArrow >= entityArrowAlertLevel)
			{
				sender.sendMessage(prefix + RED + "Alert: " + WHITE + "Over " + entityArrowAlertLevel + " arrow entities have been detected in: " + world.getName());
			}
			if (entityExperienceorb >= entityExperienceorbAlertLevel)
			{
				sender.sendMessage(prefix + RED + "Alert: " + WHITE + "Over " + entityExperienceorbAlertLevel + " experience orb entities have been detected in: " + world.getName());
			}
			if (entityOther >= entityOtherAlertLevel)
			{
				sender.sendMessage(prefix + RED + "Alert: " + WHITE + "Over " + entityOtherAlertLevel + " other entities have been detected in: " + world.getName());
			}
		}
	}
	
	/**
	 * Dispatches on the lowercased first argument and the number of arguments. A combination that
	 * matches nothing, or no argument at all, falls through to the help text.
	 */
	public void entityWatchCommand(CommandSender sender, String[] args)
	{
		// Lag checker command
		String action = "";
		if (args.length > 0)
		{
			// Lowercasing once here makes every equals check below ignore case.
			action = args[0].toLowerCase();
		}
		if (args.length == 1 && action.equals("lag"))
		{
			lagCommand(sender);
		}
		else if (args.length == 1 && action.equals("reload"))
		{
			// Reloading from disk first lets configurationLoad see edits made to the file; the
			// tasks are cancelled before it runs so the repeating tasks do not pile up.
			this.reloadConfig();
			Bukkit.getScheduler().cancelTasks(this);
			configurationLoad();
			sender.sendMessage(listPrefix + GRAY + "Configuration successfully reloaded.");
		}
		else if (args.length == 1 && action.equals("autostop"))
		{
			// Cancels every scheduled task of this plugin; the TPS disabled flag is left as it
			// was.
			Bukkit.getScheduler().cancelTasks(this);
			sender.sendMessage(listPrefix + GRAY + "Auto commands and TPS monitor tasks stopped until next reload.");
		}
		else if (args.length == 2 && action.equals("tp"))
		{
			// tp, include and exclude need exactly one argument after the action, because each of
			// them reads args[1].
			listTeleport(sender, args);
		}
		else if (args.length == 2 && action.equals("include"))
		{
			includeWorld(sender, args);
		}
		else if (args.length == 2 && action.equals("exclude"))
		{
			excludeWorld(sender, args);
		}
		// List, clear or trim chunks by their number of entities of a type
		else if ((args.length == 3 && (action.equals("clear") || action.equals("trim"))) || action.equalsIgnoreCase("list"))
		{
			// clear and trim need both a limit and a type, but list accepts any number of
			// arguments: /ew list alone uses 500 and all, and /ew list 20 uses 20 and all. The
			// type is matched against fixed words, so an unknown type matches no entity.
			String type = "all";
			int entityLimit = 500;
			if (args.length >= 2)
			{
				// Putting "0" in front keeps the string numeric when args[1] has no digits: "abc"
				// gives "0" and so 0, while "-20" gives "020" and so 20. A run of digits beyond
				// int range makes Integer.valueOf throw NumberFormatException.
				entityLimit = Integer.valueOf(getOnlyNumerics("0" + args[1]));
				if (entityLimit < 0)
				{
					entityLimit = 0;
				}
				if (args.length >= 3)
				{
					type = args[2].toLowerCase();
				}
			}
			if (action.equalsIgnoreCase("list"))
			{
				// Reset number for list commands
				chunkItem = 1;
				// Reset tp command arrays
				positionArray = new ArrayList<Integer>();
				// Only list resets the numbering and the teleport record; clear and trim with type
				// all add to whatever the last list left.
				worldArray = new ArrayList<World>();
				if (!type.equals("all"))
				{
					sender.sendMessage(prefix + "Scanning loaded chunks for " + GOLD + entityLimit + "+ " + type + WHITE + " entities:");	
				}
				else
				{
					sender.sendMessage(prefix + "Scanning loaded chunks for " + GOLD + entityLimit + "+" + WHITE + " entities:");
				}
			}
			else if (action.equals("clear"))
			{
				if (!type.equals("all"))
				{
					sender.sendMessage(prefix + "Clearing loaded chunks with " + GOLD + entityLimit + "+ " + type + WHITE + " entities:");					
				}
				else
				{
					sender.sendMessage(prefix + "Clearing loaded chunks with " + GOLD + entityLimit + "+" + WHITE + " entities:");
				}
			}
			else if (action.equals("trim"))
			{
				if (!type.equals("all"))
				{
					sender.sendMessage(prefix + "Trimming loaded chunks to " + GOLD + entityLimit + " " + type + WHITE + " entities:");				
				}
				else
				{
					sender.sendMessage(prefix + "Trimming loaded chunks to " + GOLD + entityLimit + WHITE + " entities:");
				}
			}
			// Worlds are skipped the same way as in scanEntities: an excluded last world ends the
			// command at once.
			List<World> worldList = Bukkit.getServer().getWorlds();
			for (Iterator<World> worldIterator = worldList.iterator(); worldIterator.hasNext(); )
			{
				// Find the first world not excluded
				World world = worldIterator.next();
				// Check if world is in the excluded list
				for (int i = 0; i < excludedWorldList.size(); i++)
				{
					if (world.getName().equalsIgnoreCase(excludedWorldList.get(i)))
					{
						if (!worldIterator.hasNext())
						{
							return;
						}
						world = worldIterator.next();
						// Restart the check from the first excluded entry for the new world
						i = -1;
					}
				}
				
				// Scanners for entities
				int entityItems = 0, entityItemframe = 0, entityPainting = 0, entityMinecart = 0, entityAnimal = 0, entityMonster = 0, entityArrow = 0, entityBoat = 0, entityExperienceorb = 0, entityGolem = 0, entityVillager = 0, entityEnderdragon = 0, entityOther = 0, entitySquid = 0;
				
				// The header goes out before the chunks are scanned, so it appears even when no
				// chunk in this world qualifies.
				sender.sendMessage(listPrefix + GREEN + "--( " + GREEN + world.getName() + " )--");
				// Go through every loaded chunk in the world
				for (Chunk c : world.getLoadedChunks())
				{
					// The array is fetched once and walked twice, first to count and average
					// positions and then to remove, so the removal pass sees exactly the entities
					// that were counted.
					Entity[] chunkEntities = c.getEntities();
					// Per chunk, x, y and z hold the running mean block position, num how many
					// positions are in that mean, typeEntities the count of the chosen type and
					// clearedEntities how many were removed.
					int x = 0, y = 0, z = 0, num = 0, clearedEntities = 0, typeEntities = 0;
					for (Entity e : chunkEntities)
					{
						// Each entity adds to its world total and, if it is of the chosen type, to
						// typeEntities; the first matching category wins.
						if (e instanceof ItemFrame)
						{
							entityItemframe++;
							if (type.equals("itemframe"))
							{
								typeEntities++;
							}
						}
						else if (e instanceof Painting)
						{
							entityPainting++;
							if (type.equals("painting"))
							{
								typeEntities++;
							}
						}
						else if (e instanceof Minecart)
						{
							entityMinecart++;
							if (type.equals("minecart"))
							{
								typeEntities++;
							}
						}
						else if (e instanceof Animals)
						{
							entityAnimal++;
							if (type.equals("animal"))
							{
								typeEntities++;
							}
						}
						else if (e instanceof Monster || e instanceof Flying || e instanceof Slime)
						{
							entityMonster++;
							if (type.equals("monster"))
							{
								typeEntities++;
							}
						}
						else if (e instanceof Arrow)
						{
							entityArrow++;
							if (type.equals("arrow"))
							{
								typeEntities++;
							}
						}
						else if (e instanceof Boat)
						{
							entityBoat++;
							if (type.equals("boat"))
							{
								typeEntities++;
							}
						}
						else if (e instanceof ExperienceOrb)
						{
							entityExperienceorb++;
							if (type.equals("xp"))
							{
								typeEntities++;
							}
						}
						else if (e instanceof Item)
						{
							entityItems++;
							if (type.equals("item"))
							{
								typeEntities++;
							}
						}
						else if (e instanceof Golem)
						{
							entityGolem++;
							if (type.equals("golem"))
							{
								typeEntities++;
							}
						}
						else if (e instanceof Villager)
						{
							entityVillager++;
							if (type.equals("villager"))
							{
								typeEntities++;
							}
						}
						else if (e instanceof ComplexLivingEntity)
						{
							entityEnderdragon++;
							if (type.equals("dragon"))
							{
								typeEntities++;
							}
						}
						else if (e instanceof Squid)
						{
							entitySquid++;
							if (type.equals("squid"))
							{
								typeEntities++;
							}
						}
						else
						{	
							// Anything the tests above did not match, players included, is counted
							// here.
							entityOther++;
							if (type.equals("other"))
							{
								typeEntities++;
							}
						}
						// With type all, every entity in the chunk counts toward the limit.
						if (type.equals("all"))
						{
							typeEntities++;
						}
						Location l = e.getLocation();
						int x1 = l.getBlockX(), y1 = l.getBlockY(), z1 = l.getBlockZ();
						// Running mean of block positions with integer division at every step: x
						// values 10 then 13 give (10*1+13)/2 = 11, then a third at 20 gives
						// (11*2+20)/3 = 14. The truncation can move the reported point slightly
						// away from the true mean.
						if (num == 0)
						{
							x = x1;
							y = y1;
							z = z1;
							num = 1;
						}
						else
						{
							x = (x * num + x1) / (num + 1);
							y = (y * num + y1) / (num + 1);
							z = (z * num + z1) / (num + 1);
							num++;
						}
					}
					// The condition is checked again for each entity. For clear, typeEntities
					// never changes, so once a chunk reaches the limit every matching entity in it
					// is removed.
					for (Entity e : chunkEntities)
					{
						// For trim the removals count down to the limit: with limit 3, type item
						// and a chunk of 5 items and 2 arrows, two items go and 3 stay.
						if (action.equals("clear") && typeEntities >= entityLimit || (action.equals("trim") && typeEntities - clearedEntities > entityLimit))
						{
							// Removal tests the categories in a fixed order, and each world total
							// goes down so the summary line shows what is left.
							if ((type.equals("item") || type.equals("all")) && e instanceof Item)
							{
								e.remove();
								entityItems--;
							}
							else if ((type.equals("itemframe") || type.equals("all")) && e instanceof ItemFrame)
							{
								e.remove();
								entityItemframe--;
							}
							else if ((type.equals("painting") || type.equals("all")) && e instanceof Painting)
							{
								e.remove();
								entityPainting--;
							}
							else if ((type.equals("minecart") || type.equals("all")) && e instanceof Minecart)
							{
								e.remove();
								entityMinecart--;
							}
							else if ((type.equals("animal") || type.equals("all")) && e instanceof Animals)
							{
								e.remove();
								entityAnimal--;
							}
							else if ((type.equals("golem") || type.equals("all")) && e instanceof Golem)
							{
								e.remove();
								entityGolem--;
							}
							else if ((type.equals("villager") || type.equals("all")) && e instanceof Villager)
							{
								e.remove();
								entityVillager--;
							}
							else if ((type.equals("squid") || type.equals("all")) && e instanceof Squid)
							{
								e.remove();
								entitySquid--;
							}
							else if ((type.equals("monster") || type.equals("all")) && (e instanceof Monster || e instanceof Flying || e instanceof Slime))
							{
								e.remove();
								entityMonster--;
							}
							else if ((type.equals("dragon") || type.equals("all")) && e instanceof ComplexLivingEntity)
							{
								e.remove();
								entityEnderdragon--;
							}
							else if ((type.equals("arrow") || type.equals("all")) && e instanceof Arrow)
							{
								e.remove();
								entityArrow--;
							}
							else if ((type.equals("boat") || type.equals("all")) && e instanceof Boat)
							{
								e.remove();
								entityBoat--;
							}
							else if ((type.equals("xp") || type.equals("all")) && e instanceof ExperienceOrb)
							{
								e.remove();
								entityExperienceorb--;
							}
							else if ((type.equals("other") || type.equals("all")) && !(e instanceof Player || e instanceof ItemFrame || e instanceof Painting || e instanceof Minecart || e instanceof Animals || e instanceof Golem || e instanceof Squid || e instanceof Monster || e instanceof Flying || e instanceof Slime || e instanceof Arrow || e instanceof Boat || e instanceof Item || e instanceof ExperienceOrb || e instanceof Villager || e instanceof ComplexLivingEntity))
							{
								// Removes only entities that match none of the named classes;
								// Player is among them, so players are never removed here.
								e.remove();
								entityOther--;
							}
							else
							{
								// An entity that is not removed cancels the increment below,
								// leaving clearedEntities unchanged: an arrow under type item adds
								// -1 and then +1.
								clearedEntities--;
							}
							clearedEntities++;
						}
					}
					// Per-chunk report: clear and trim print a line only when something was
					// removed, and list prints one when the count of the chosen type reaches the
					// limit. Teleport targets are recorded only for type all.
					if (!type.equals("all"))
					{
						if (action.equals("clear") || action.equals("trim"))
						{
							if (clearedEntities > 0)
							{
								sender.sendMessage(listPrefix + "Cleared " + GOLD + clearedEntities + " " + type + WHITE + " entities. Chunk: x=" + x + ", y=" + y + ", z=" + z);
								chunkItem++;
							}
						}
						else if (typeEntities >= entityLimit)
						{
							sender.sendMessage(GRAY + "[" + RED + chunkItem + GRAY + "] " + WHITE + "Found " + GOLD + typeEntities + " " + type + WHITE + " entities. Chunk: x=" + x + ", y=" + y + ", z=" + z);
							chunkItem++;
						}
					}
					else
					{
						if (action.equals("clear") || action.equals("trim"))
						{
							if (clearedEntities > 0)
							{
								// Chunks that were cleared are recorded for tp in the same way as
								// listed ones.
								sender.sendMessage(listPrefix + "Cleared " + GOLD + clearedEntities + WHITE + " entities. Chunk: x=" + x + ", y=" + y + ", z=" + z);
								chunkItem++;
								// Add to teleport list
								positionArray.add(x);
								positionArray.add(y);
								positionArray.add(z);
								worldArray.add(world);
							}
						}
						else if (typeEntities >= entityLimit)
						{
							sender.sendMessage(GRAY + "[" + RED + chunkItem + GRAY + "] " + WHITE + "Found " + GOLD + typeEntities + WHITE + " entities. Chunk: x=" + x + ", y=" + y + ", z=" + z);
							chunkItem++;
							// Add to teleport list
							positionArray.add(x);
							positionArray.add(y);
							positionArray.add(z);
							worldArray.add(world);
						}
					}
				}
				// List all entities
				ChatColor itemC = GRAY, otherC = GRAY, itemframeC = GRAY, paintingC = GRAY, minecartC = GRAY, animalC = GRAY, monsterC = GRAY, arrowC = GRAY, boatC = GRAY, experienceorbC = GRAY, golemC = GRAY, villagerC = GRAY, enderdragonC = GRAY, squidC = GRAY;
				// A world total at or above its category's alert level shows in red and any other
				// in gray; after clear or trim the totals no longer include removed entities.
				if (entityItems >= entityItemsAlertLevel)
				{
					itemC = RED;
				}
				if (entityMonster >= entityMonsterAlertLevel)
				{
					monsterC = RED;
				}
				if (entityItemframe >= entityItemframeAlertLevel)
				{
					itemframeC = RED;
				}
				if (entityPainting >= entityPaintingAlertLevel)
				{
					paintingC = RED;
				}
				if (entityMinecart >= entityMinecartAlertLevel)
				{
					minecartC = RED;
				}
				if (entityAnimal >= entityAnimalAlertLevel)
				{
					animalC = RED;
				}
				if (entityArrow >= entityArrowAlertLevel)
				{
					arrowC = RED;
				}
				if (entityBoat >= entityBoatAlertLevel)
				{
					boatC = RED;
				}
				if (entityExperienceorb >= entityExperienceorbAlertLevel)
				{
					experienceorbC = RED;
				}
				if (entityGolem >= entityGolemAlertLevel)
				{
					golemC = RED;
				}
				if (entityVillager >= entityVillagerAlertLevel)
				{
					villagerC = RED;
				}
				if (entitySquid >= entitySquidAlertLevel)
				{
					squidC = RED;
				}
				if (entityEnderdragon >= entityEnderdragonAlertLevel)
				{
					enderdragonC = RED;
				}
				if (entityOther >= entityOtherAlertLevel)
				{
					otherC = RED;
				}
				// One summary line per world, sent after that world's chunk lines.
				sender.sendMessage(listPrefix + itemC + entityItems + " items | " + itemframeC + entityItemframe + " item frames | " + paintingC + entityPainting + " paintings | " + minecartC + entityMinecart + " minecarts | " + boatC + entityBoat + " boats | " + animalC + entityAnimal + " animals | " + golemC + entityGolem + " golems | " + villagerC + entityVillager + " villagers | " + squidC + entitySquid + " squids | " + monsterC + entityMonster + " monsters | " + enderdragonC + entityEnderdragon + " dragons | " + arrowC + entityArrow + " arrows | " + experienceorbC + entityExperienceorb + " XP | " + otherC + entityOther + " others");
			}
		}
		else
		{
			if (args.length == 0)
			{
				// The banner and the closing types list appear only for a bare /ew; with arguments
				// the next line reports an invalid command before the help.
				sender.sendMessage(RED + "-=-=-=-=-=-=-=-=-" + GRAY + "[" + RED + "•§lEntityWatch" + " §lv" + this.getDescription().getVersion() + "§r" + RED + "•" + GRAY + "]" + RED + "-=-=-=-=-=-=-=-=-");
			}
			if (args.length != 0)
			{
				sender.sendMessage(prefix + RED + "Invalid command. Please use:");
			}
			sender.sendMessage(listPrefix + GOLD + "/ew lag" + WHITE + " - Monitor server TPS (ticks per second).");
			sender.sendMessage(listPrefix + GOLD + "/ew reload" + WHITE + " - Reload the plugin's configuration.");
			sender.sendMessage(listPrefix + GOLD + "/ew autostop" + WHITE + " - Stop auto commands and TPS monitor tasks.");
			sender.sendMessage(listPrefix + GOLD + "/ew list §ox type" + WHITE + " - List chunks with over §ox type §rentities.");
			sender.sendMessage(listPrefix + GOLD + "/ew clear §ox type" + WHITE + " - Clear all §otype §rentities from chunks with over §ox type §rentities.");
			sender.sendMessage(listPrefix + GOLD + "/ew trim §ox type" + WHITE + " - Trim down to §ox type §rentities chunks with over §ox type §rentities.");
			sender.sendMessage(listPrefix + GOLD + "/ew tp §ox" + WHITE + " - Teleport to a previously listed chunk.");
			sender.sendMessage(listPrefix + GOLD + "/ew exclude §oworld" + WHITE + " - Exclude §oworld §rfrom scans.");
			sender.sendMessage(listPrefix + GOLD + "/ew include §oworld" + WHITE + " - Include §oworld §rin scans.");		
			if (args.length == 0)
			{
				sender.sendMessage(listPrefix + GOLD + "Types: " + WHITE + "§oall §r| §oitem §r| §oitemframe §r| §opainting §r| §ominecart §r| §oboat §r| §oanimal §r| §ogolem §r| §ovillager §r| §osquid §r| §omonster §r| §odragon §r| §oarrow §r| §oxp §r| §oother§r.");
				sender.sendMessage(RED + "-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-");
			}
		}
	}
	/**
	 * Lets other classes reuse the chat header.
	 */
	public String getPrefix()
	{
		return prefix;
	}
	
	private void excludeWorld(CommandSender sender, String[] args)
	{
		// Adds args[1] as typed, without checking that such a world exists or is already listed,
		// then writes the whole list to excludedWorlds and saves it.
		excludedWorldList.add(args[1]);
		getConfig().set("excludedWorlds", excludedWorldList);
		saveConfig();
		sender.sendMessage(listPrefix + WHITE + "World excluded successfully. New excluded list:");
		for (String world : excludedWorldList)
		{
			sender.sendMessage(WHITE + " - " + world);
		}
	}
	
	private void includeWorld(CommandSender sender, String[] args)
	{
		// Records whether any entry was removed; the list is saved either way.
		boolean successful = false;
		// Every entry matching ignoring case goes, as the scans compare world names ignoring case.
		for (int i = 0; i < excludedWorldList.size(); i++)
		{
			if (excludedWorldList.get(i).equalsIgnoreCase(args[1]))
			{
				// i-- keeps the index on the element that moved into position i, so two matches in
				// a row are both removed.
				excludedWorldList.remove(i--);
				successful = true;
			}
		}
		getConfig().set("excludedWorlds", excludedWorldList);
		saveConfig();
		if (successful)
		{
			sender.sendMessage(listPrefix + WHITE + "World included successfully. New excluded list:");
		}
		else
		{
			// Nothing was removed, so the list shown below is the same as before.
			sender.sendMessage(listPrefix + WHITE + "World not found. Previous excluded list:");
		}
		for (String world : excludedWorldList)
		{
			sender.sendMessage(WHITE + " - " + world);
		}
	}
	
	/**
	 * Reads the three averages held by EntityWatchTPS and colours each one: 15 or more green, 10
	 * up to 15 gold, below 10 red.
	 */
	private void lagCommand(CommandSender sender)
	{
		// Exit if TPS meter is disabled
		if (EntityWatchTPS.getDisabled())
		{
			sender.sendMessage(prefix + GRAY + "TPS meter disabled in §oEntityWatch/config.yml");
			return;
		}
		// Formatter with at most 2 digits after decimal
		NumberFormat df = new DecimalFormat("#.##");
		// HALF_UP rounding to two decimals: 19.996 formats as "20" and 12.346 as "12.35".
		df.setRoundingMode(RoundingMode.HALF_UP);
		// Convert to double with only 2 digits after decimal
		double s30TPS = Double.valueOf(df.format(EntityWatchTPS.get30sTPS()).replace(",", "."));
		double m2TPS = Double.valueOf(df.format(EntityWatchTPS.get2mTPS()).replace(",", "."));
		double m5TPS = Double.valueOf(df.format(EntityWatchTPS.get5mTPS()).replace(",", "."));
		// Set color
		ChatColor s30C, m2C, m5C;
		// For example 12.35 is below 15 but at least 10, so it shows gold.
		if (s30TPS >= 15)
		{
			s30C = GREEN;
		}
		else if (s30TPS >= 10)
		{
			s30C = GOLD;
		}
		else
		{
			s30C = RED;
		}
		if (m2TPS >= 15)
		{
			m2C = GREEN;
		}
		else if (m2TPS >= 10)
		{
			m2C = GOLD;
		}
		else
		{
			m2C = RED;
		}
		if (m5TPS >= 15)
		{
			m5C = GREEN;
		}
		else if (m5TPS >= 10)
		{
			m5C = GOLD;
		}
		else
		{
			m5C = RED;
		}
		// Sender message
		sender.sendMessage(prefix + GRAY + "TPS (last 30s, 2m, 5m): " + s30C + s30TPS + " " + m2C + m2TPS + " " + m5C + m5TPS);
	}
	
	private void listTeleport(CommandSender sender, String[] args)
	{
		// A sender that is not a player gets no reply and nothing happens.
		if (sender instanceof Player)
		{
			Player player = (Player)sender;
			if (positionArray.size() == 0 && worldArray.size() == 0)
			{
				sender.sendMessage(listPrefix + GRAY + "Please use the list command first.");
			}
			else
			{
				// The number is read like the list limit: "#3" gives 3, and anything outside 1 to
				// the number of recorded chunks is refused below.
				int tpChunk = Integer.valueOf(getOnlyNumerics("0" + args[1]));
				// Only the numbers shown by the last list
				if (tpChunk < 1 || tpChunk > worldArray.size())
				{
					sender.sendMessage(listPrefix + GRAY + "No chunk " + tpChunk + " in the last list.");
					return;
				}
				// Entry n uses world n-1 and the triple starting at 3(n-1): for n = 2 that is
				// positions 3, 4 and 5.
				Location location = new Location(worldArray.get(tpChunk - 1), positionArray.get(3 * (tpChunk - 1)), positionArray.get(3 * (tpChunk - 1) + 1), positionArray.get(3 * (tpChunk - 1) + 2));
				// Compared by material name, so any block whose name is not AIR starts the climb.
				if (!location.getBlock().getType().name().equalsIgnoreCase("AIR"))
				{
					// Alert user about potential danger
					sender.sendMessage(listPrefix + GRAY + "Not a safe location to teleport, moving upwards.");
					// Tries to move the user to a safe place
					while (!location.getBlock().getType().name().equalsIgnoreCase("AIR") && location.getY() < 128)
					{
						// Moves up one block at a time until it reaches an AIR block or y 128:
						// from y 64 inside stone with the first air at 70, the player ends up at
						// 70. Once y reaches 128 the climb stops and the teleport goes ahead at
						// that height.
						location.setY(location.getY() + 1);
					}
				}
				player.teleport(location);
			}
		}
	}

	public Logger getLog()
	{
		return log;
	}

	public boolean isUpdateNeeded()
	{
		return updateNeeded;
	}

	public void setUpdateNeeded(boolean updateNeeded)
	{
		this.updateNeeded = updateNeeded;
	}

	/**
	 * Holds the checker built by the last load that had checkForUpdate true, and stays null if
	 * none was built.
	 */
	public EntityWatchUpdateChecker getUpdateChecker()
	{
		return updateChecker;
	}

	public void setUpdateChecker(EntityWatchUpdateChecker updateChecker)
	{
		this.updateChecker = updateChecker;
	}

	/**
	 * Returns the list field itself; setAutoCommands replaces it until the next configurationLoad
	 * reads the config again.
	 */
	public List<String> getAutoCommands()
	{
		return autoCommands;
	}

	public void setAutoCommands(List<String> autoCommands)
	{
		this.autoCommands = autoCommands;
	}
}
