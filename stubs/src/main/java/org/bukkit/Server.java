// Stand-in for the Bukkit server: loads plugins/*.jar by their plugin.yml and plays the host's part.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	final Map<String, Player> players = new LinkedHashMap<String, Player>();
	final PluginManager pluginManager = new PluginManager();
	final BukkitScheduler scheduler = new BukkitScheduler();
	private final World world = new World("world");
	private final Map<String, Plugin> commands = new HashMap<String, Plugin>();
	private final CommandSender console = new CommandSender() {
	};
	private final Logger logger = Logger.getLogger("Minecraft");
	/** Every line the server printed: the plug-ins' log and its own answers. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	public Server() {
		// Each new server replaces the static one, unlike Bukkit, where setting the server a
		// second time throws.
		Bukkit.server = this;
		logger.setUseParentHandlers(false);
		for (Handler h : logger.getHandlers())
			logger.removeHandler(h);
		logger.addHandler(new Handler() {
			public void publish(LogRecord r) {
				print(r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public void print(String line) {
		log.add(line);
		System.out.println(line);
	}

	/** Loads the plug-in whose plugin.yml lies at the root of this jar or class folder. */
	public Plugin load(URL classPathEntry) throws Exception {
		return load(new PluginLoader(classPathEntry));
	}

	/** Creates the main class that the loader's plugin.yml names, takes its commands and enables it. */
	public Plugin load(ClassLoader loader) throws Exception {
		Map<String, Object> yml;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			yml = new Yaml().load(in);
		}
		Plugin plugin = (Plugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		Map<?, ?> declared = (Map<?, ?>) yml.get("commands");
		if (declared != null)
			for (Object c : declared.keySet())
				commands.put(c.toString().toLowerCase(), plugin);
		pluginManager.plugins.add(plugin);
		// Only onEnable is called here, while Bukkit calls onLoad before enabling.
		plugin.onEnable();
		return plugin;
	}

	/** Runs the tasks handed to the main thread; call it from the main thread. */
	public void runTasks() {
		scheduler.runPending();
	}

	/** Carries out one console line. */
	public void execute(String line) {
		String[] w = line.trim().split("\\s+");
		try {
			if (w[0].equals("join")) {
				players.put(w[1].toLowerCase(), new Player(w[1], new Location(world, 0.5, 64, 0.5),
						Arrays.asList(w).subList(2, w.length)));
				print(w[1] + " joined");
			} else if (w[0].equals("cmd"))
				command(online(w[1]), w, 2);
			else if (w[0].equals("console"))
				command(console, w, 1);
			else if (w[0].equals("death")) {
				Player dead = online(w[1]);
				dead.setKiller(w.length > 2 ? online(w[2]) : null);
				pluginManager.callEvent(new PlayerDeathEvent(dead));
			} else if (w[0].equals("inventory")) {
				List<String> held = new ArrayList<String>();
				for (ItemStack s : online(w[1]).getInventory().getContents())
					if (s != null)
						held.add(s.getAmount() + " of item " + s.getTypeId());
				print(w[1] + " holds: " + (held.isEmpty() ? "nothing" : String.join(", ", held)));
			} else if (w[0].equals("stop")) {
				for (Plugin p : new ArrayList<Plugin>(pluginManager.plugins))
					pluginManager.disablePlugin(p);
			} else if (!w[0].isEmpty())
				print("Unknown verb; use join, cmd, console, death, inventory or stop");
		} catch (Exception e) {
			Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
			print("Error: " + t);
			t.printStackTrace(System.out);
		}
	}

	private Player online(String name) {
		Player p = players.get(name.toLowerCase());
		if (p == null)
			throw new IllegalArgumentException(name + " is not online");
		return p;
	}

	private void command(CommandSender sender, String[] w, int at) {
		String name = w[at].toLowerCase();
		Plugin plugin = commands.get(name);
		// A false return prints "/" and the command name to the log, where Bukkit sends the
		// command's usage text from plugin.yml to the sender.
		if (plugin == null || !pluginManager.plugins.contains(plugin))
			print("Unknown command");
		else if (!plugin.onCommand(sender, new Command(name), w[at], Arrays.copyOfRange(w, at + 1, w.length)))
			print("/" + name);
	}

	/** Loads a plug-in's own classes first, so each load has its own static state. */
	static class PluginLoader extends URLClassLoader {
		PluginLoader(URL url) {
			super(new URL[] { url }, Server.class.getClassLoader());
		}

		@Override
		protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			Class<?> c = findLoadedClass(name);
			if (c == null)
				try {
					c = findClass(name);
				} catch (ClassNotFoundException e) {
					return super.loadClass(name, resolve);
				}
			return c;
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		File[] jars = new File("plugins").listFiles();
		if (jars != null) {
			Arrays.sort(jars);
			for (File jar : jars)
				if (jar.getName().endsWith(".jar"))
					try {
						server.load(jar.toURI().toURL());
					} catch (Exception e) {
						server.print("Could not load " + jar + ": " + e);
					}
		}
		final BlockingQueue<String> input = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String l; (l = in.readLine()) != null;)
					input.add(l);
			} catch (IOException e) {
				e.printStackTrace();
			}
			input.add("stop");
		}, "console");
		reader.setDaemon(true);
		reader.start();
		while (true) {
			server.runTasks();
			String line = input.poll(50, TimeUnit.MILLISECONDS);
			if (line == null)
				continue;
			server.execute(line);
			if (line.trim().equals("stop"))
				System.exit(0);
		}
	}
}
