// Stand-in for a Bukkit server (stubs/), written for EntityWatch: not a real server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The stand-in server. Run in a server folder, it loads every plug-in in plugins/ (a jar, or a
 * folder holding plugin.yml), enables it, then runs 20 ticks a second and each console line on
 * that one thread. Tests use it in-process: loadPlugin, line and tick, which return what was sent.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler
{
	// Server folder
	private final File folder;
	// Flat worlds, the first one where players join
	private final List<World> worlds = List.of(new World("world"), new World("world_nether"), new World("world_the_end"));
	// Loaded plug-ins by name
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
	// Online players by name
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	// Event handlers, lowest priority first
	private final List<Handler> handlers = new ArrayList<Handler>();
	// Repeating tasks
	private final List<Task> tasks = new ArrayList<Task>();
	// Every line sent to the console or a player
	private final List<String> sent = new ArrayList<String>();
	// Ticks run so far, and tasks scheduled so far
	private long ticks = 0;
	private int taskCount = 0;
	// The console: prints what it is sent and may do anything
	private final CommandSender console = new CommandSender()
	{
		@Override
		public void sendMessage(String message)
		{
			StandInServer.this.send(message);
		}

		@Override
		public boolean hasPermission(String permission)
		{
			return true;
		}
	};

	public StandInServer(File folder)
	{
		this.folder = folder;
		Bukkit.setServer(this);
	}

	/**
	 * Starts the server in the current folder and runs it until "stop" or the end of input.
	 */
	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
		StandInServer server = new StandInServer(new File("."));
		// Load every plug-in in plugins/
		File[] files = new File("plugins").listFiles();
		files = files == null ? new File[0] : files;
		Arrays.sort(files);
		for (File file : files)
		{
			if (file.getName().endsWith(".jar") || new File(file, "plugin.yml").exists())
			{
				server.loadPlugin(file);
			}
		}
		// Console lines are read on their own thread and run on the server's
		BlockingQueue<String> input = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in)))
			{
				for (String line = in.readLine(); line != null; line = in.readLine())
				{
					input.add(line);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			input.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		System.out.println("Done. Type a console line, or stop.");
		// One tick every 50 ms, then the lines typed since, then a wait for the next tick
		for (long next = System.nanoTime(); true; next += 50000000L)
		{
			server.tick(1);
			for (String line = input.poll(); line != null; line = input.poll())
			{
				if (line.trim().equals("stop"))
				{
					server.disable();
					return;
				}
				try
				{
					server.line(line);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			server.sent.clear();
			TimeUnit.NANOSECONDS.sleep(next + 50000000L - System.nanoTime());
		}
	}

	/**
	 * Loads a plug-in from a jar or folder with its own class loader and enables it.
	 */
	public JavaPlugin loadPlugin(File file) throws Exception
	{
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, StandInServer.class.getClassLoader());
		PluginDescriptionFile description;
		try (InputStream in = loader.findResource("plugin.yml").openStream())
		{
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(this.folder, "plugins/" + description.getName()), loader);
		this.plugins.put(description.getName(), plugin);
		plugin.onEnable();
		return plugin;
	}

	/**
	 * Disables every plug-in.
	 */
	public void disable()
	{
		// Unlike Bukkit's, this stub neither cancels the plug-ins' tasks nor unregisters their
		// listeners on disable.
		for (JavaPlugin plugin : this.plugins.values())
		{
			plugin.onDisable();
		}
	}

	/**
	 * Runs one console line and returns what was sent meanwhile.
	 */
	public List<String> line(String line) throws Exception
	{
		int from = this.sent.size();
		String[] words = line.trim().split("\\s+");
		if (words[0].isEmpty())
		{
			return List.of();
		}
		// A player's command: "<name>: <command>"
		if (words[0].endsWith(":"))
		{
			Player player = this.players.get(words[0].substring(0, words[0].length() - 1));
			if (player == null)
			{
				this.send("No such player: " + words[0]);
			}
			else
			{
				this.dispatchCommand(player, line.substring(line.indexOf(':') + 1).trim());
			}
		}
		// Entities of one kind at one place
		else if (words[0].equals("spawn"))
		{
			World world = this.world(words[1]);
			Class<?> kind = Class.forName("org.bukkit.entity." + words[2]);
			Location location = new Location(world, Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
			int count = words.length > 6 ? Integer.parseInt(words[6]) : 1;
			for (int i = 0; i < count; i++)
			{
				world.add((Entity) Proxy.newProxyInstance(Entity.class.getClassLoader(), new Class<?>[] { kind }, new StandInEntity(words[2], location, false)));
			}
			this.send("Spawned " + count + " " + words[2] + " in " + world.getName());
		}
		// A player joins at 0 64 0 in the first world
		else if (words[0].equals("join"))
		{
			Location location = new Location(this.worlds.get(0), 0, 64, 0);
			Player player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] { Player.class }, new StandInEntity(words[1], location, words.length > 2 && words[2].equals("op")));
			this.players.put(words[1], player);
			location.getWorld().add(player);
			this.send(words[1] + " joined the game");
			this.callEvent(new PlayerJoinEvent(player));
		}
		// Where a player stands
		else if (words[0].equals("where"))
		{
			Location location = this.players.get(words[1]).getLocation();
			this.send(words[1] + " is in " + location.getWorld().getName() + " at " + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ());
		}
		else
		{
			this.dispatchCommand(this.console, line.trim());
		}
		return new ArrayList<String>(this.sent.subList(from, this.sent.size()));
	}

	/**
	 * Runs ticks without waiting, each running the tasks due, and returns what was sent meanwhile.
	 */
	public List<String> tick(int count)
	{
		int from = this.sent.size();
		for (int i = 0; i < count; i++)
		{
			this.ticks++;
			// A task may cancel others, so each is run only while still scheduled
			for (Task task : new ArrayList<Task>(this.tasks))
			{
				if (task.next <= this.ticks && this.tasks.contains(task))
				{
					task.next += task.period;
					task.runnable.run();
				}
			}
		}
		return new ArrayList<String>(this.sent.subList(from, this.sent.size()));
	}

	// Prints a line sent to the console or a player, and keeps it for the tests
	private void send(String line)
	{
		System.out.println(line);
		this.sent.add(line);
	}

	// A world by name
	private World world(String name)
	{
		return this.worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElseThrow(() -> new IllegalArgumentException("No such world: " + name));
	}

	@Override
	public List<World> getWorlds()
	{
		return this.worlds;
	}

	@Override
	public PluginManager getPluginManager()
	{
		return this;
	}

	@Override
	public BukkitScheduler getScheduler()
	{
		return this;
	}

	@Override
	public CommandSender getConsoleSender()
	{
		return this.console;
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers()
	{
		// This is the live, changeable view of the map, where Bukkit gives an unmodifiable
		// collection.
		return this.players.values();
	}

	/**
	 * Runs a command of a plug-in's plugin.yml; its usage is sent when it returns false.
	 */
	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine)
	{
		String[] words = commandLine.split("\\s+");
		for (JavaPlugin plugin : this.plugins.values())
		{
			Command command = plugin.getDescription().getCommands().get(words[0].toLowerCase());
			if (command != null)
			{
				try
				{
					if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)))
					{
						// An empty usage is sent here as an empty line, while Bukkit sends
						// nothing.
						sender.sendMessage(command.getUsage().replace("<command>", words[0]));
					}
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
					sender.sendMessage("An internal error occurred while attempting to perform this command");
				}
				return true;
			}
		}
		sender.sendMessage("Unknown command");
		return false;
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin)
	{
		// Only public methods are found here, while Bukkit also registers the listener class's own
		// non-public handlers.
		for (Method method : listener.getClass().getMethods())
		{
			if (method.isAnnotationPresent(EventHandler.class))
			{
				this.handlers.add(new Handler(listener, method));
			}
		}
		this.handlers.sort(Comparator.comparing(h -> h.method.getAnnotation(EventHandler.class).priority()));
	}

	@Override
	public Plugin getPlugin(String name)
	{
		return this.plugins.get(name);
	}

	@Override
	public void callEvent(Event event)
	{
		for (Handler handler : this.handlers)
		{
			if (handler.method.getParameterTypes()[0].isInstance(event))
			{
				try
				{
					handler.method.invoke(handler.listener, event);
				}
				catch (IllegalAccessException | InvocationTargetException e)
				{
					// Unlike Bukkit, which logs a handler's exception and goes on to the next
					// handler, this stub stops the event and throws.
					throw new IllegalStateException(e);
				}
			}
		}
	}

	@Override
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable runnable, long delay, long period)
	{
		// Unlike Bukkit, which refuses a null or disabled plug-in, this stub accepts any plug-in.
		this.tasks.add(new Task(plugin, runnable, this.ticks + delay, period));
		return ++this.taskCount;
	}

	@Override
	public void cancelTasks(Plugin plugin)
	{
		this.tasks.removeIf(task -> task.plugin == plugin);
	}

	/**
	 * A registered event handler.
	 */
	private static class Handler
	{
		// The listener and its method
		final Listener listener;
		final Method method;

		Handler(Listener listener, Method method)
		{
			this.listener = listener;
			this.method = method;
		}
	}

	/**
	 * A repeating task and the tick it is next due at.
	 */
	private static class Task
	{
		// Owner, work and timing
		final Plugin plugin;
		final Runnable runnable;
		long next;
		final long period;

		Task(Plugin plugin, Runnable runnable, long next, long period)
		{
			this.plugin = plugin;
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	/**
	 * Serves an entity interface through a proxy: it stands at a place in a world, and a player
	 * also has a name, is or is not an operator (who has every permission), and is sent messages.
	 */
	private class StandInEntity implements InvocationHandler
	{
		// Kind or player name, operator or not, and place
		private final String name;
		private final boolean op;
		private Location location;

		// The place is never changed, only replaced, so entities may share it
		StandInEntity(String name, Location location, boolean op)
		{
			this.name = name;
			this.op = op;
			this.location = location;
		}

		// A copy of a place, which its holder may change
		private Location copy(Location location)
		{
			return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
		{
			switch (method.getName())
			{
				case "getLocation":
					return this.copy(this.location);
				case "remove":
					this.location.getWorld().remove((Entity) proxy);
					return null;
				case "teleport":
					// Moves out of its world and into the place's, loading that chunk
					this.location.getWorld().remove((Entity) proxy);
					this.location = this.copy((Location) args[0]);
					this.location.getWorld().add((Entity) proxy);
					return true;
				case "getName":
					return this.name;
				case "isOp":
				case "hasPermission":
					return this.op;
				case "sendMessage":
					StandInServer.this.send(this.name + ": " + args[0]);
					return null;
				case "equals":
					return proxy == args[0];
				case "hashCode":
					return System.identityHashCode(proxy);
				// Any other method answers with the name, so a call whose return type is not a
				// String type fails with a ClassCastException.
				default:
					return this.name;
			}
		}
	}
}
