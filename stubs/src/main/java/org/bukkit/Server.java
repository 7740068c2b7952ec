// Stand-in for the Minecraft server (the host, not rebuilt): loads one plug-in as a Bukkit server
// does, enables it, ticks 20 times a second and takes one console line a tick, after that tick's
// due tasks, until "stop" or the end of input; then it disables the plug-in.
// Usage: java -jar stubs/target/stubs-1.0.jar <plug-in jar>
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	static {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
	}
	private static final Logger log = Logger.getLogger("Minecraft");
	final Map<String, Player> players = new HashMap<>();
	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private JavaPlugin plugin;

	/** A server whose plug-ins keep their data under folder/plugins. */
	public Server(File folder) {
		this.folder = folder;
		Bukkit.server = this;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/** Reads plugin.yml through the loader, creates the main class it names and enables it. */
	public void load(ClassLoader loader) throws Exception {
		PluginDescriptionFile description;
		try (InputStream stream = loader.getResourceAsStream("plugin.yml")) {
			description = new PluginDescriptionFile(stream);
		}
		plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
		plugin.onEnable();
	}

	public void tick() {
		scheduler.tick();
	}

	/** Handles one console line; false for "stop". */
	public boolean line(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		switch (words[0]) {
		case "stop":
			return false;
		case "join":
			players.put(words[1].toLowerCase(), new Player(words[1], new HashSet<>(Arrays.asList(words).subList(2, words.length))));
			break;
		case "as":
			command(online(words[1]), Arrays.copyOfRange(words, 2, words.length));
			break;
		case "food":
			online(words[1]).setFoodLevel(Integer.parseInt(words[2]));
			break;
		case "die":
			pluginManager.callEvent(new PlayerDeathEvent(online(words[1])));
			break;
		case "respawn":
			online(words[1]).setFoodLevel(20);
			pluginManager.callEvent(new PlayerRespawnEvent(online(words[1])));
			break;
		default:
			command(new CommandSender() {
			}, words);
		}
		return true;
	}

	private Player online(String name) {
		Player player = Bukkit.getPlayer(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	private void command(CommandSender sender, String[] words) {
		String label = words[0].toLowerCase();
		if (plugin.getDescription().getCommands().containsKey(label)) {
			// The boolean from onCommand is dropped here; Bukkit, when it is false, sends the
			// sender the command's usage text from plugin.yml.
			plugin.onCommand(sender, new Command(label), words[0], Arrays.copyOfRange(words, 1, words.length));
		} else {
			log.info("Unknown command");
		}
	}

	/**
	 * Only onDisable is called; Bukkit's plugin manager also cancels the plug-in's scheduled tasks
	 * and unregisters its listeners, which here stay in place.
	 */
	public void disable() {
		plugin.onDisable();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		server.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader()));
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					lines.add(line);
				}
			} catch (Exception e) {
				log.log(Level.WARNING, "Console input failed", e);
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		for (boolean running = true; running;) {
			Thread.sleep(50);
			server.tick();
			String line = lines.poll();
			try {
				running = line == null || line.isBlank() || server.line(line);
			} catch (Exception e) {
				log.log(Level.WARNING, "Could not handle: " + line, e);
			}
		}
		server.disable();
	}
}
