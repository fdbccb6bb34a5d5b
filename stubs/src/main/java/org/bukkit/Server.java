// Stand-in of the Bukkit server, not the real one: a console program that loads one plug-in jar the
// way a server does (plugin.yml, main class, onLoad, onEnable) and lets one typed-in player use it.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's own Server is an interface that server software implements; this stub is a class with
 * its own constructor, main and run, so tests can drive it directly.
 */
public class Server {

	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
	}

	// java -jar server.jar <plug-in jar>, started in the server folder
	public static void main(String[] args) throws Exception {
		new Server(new File("").getAbsoluteFile(), System.out).run(new File(args[0]), System.in);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	// Runs the plug-in from its jar until "stop" or the end of the input
	public void run(File jar, InputStream input) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor()
				.newInstance();
		plugin.init(this, new File(folder, "plugins" + File.separator + name), logger(name));
		plugin.onLoad();
		plugin.onEnable();
		out.println("Done! One player is online in world \"world\". Type stop to quit.");
		Map<String, Map<String, Object>> commands = (Map) description.getOrDefault("commands", Map.of());
		Player player = new Player(out);
		BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
		for (String line = reader.readLine(); line != null && !line.trim().equals("stop"); line = reader.readLine()) {
			String[] words = line.trim().split(" +");
			String typed = String.join(" ", words);
			if (words[0].startsWith("/")) {
				String label = words[0].substring(1);
				Map<String, Object> command = commands.get(label.toLowerCase());
				if (command == null) {
					out.println("Unknown command. Type \"/help\" for help.");
				} else if (!plugin.onCommand(player, new Command(label.toLowerCase()), label,
						Arrays.copyOfRange(words, 1, words.length))) {
					out.println(((String) command.get("usage")).replace("<command>", label));
				}
			} else if (words[0].equals("perm") && words.length == 2) {
				player.permissions.add(words[1]);
			} else if (words[0].equals("unperm") && words.length == 2) {
				player.permissions.remove(words[1]);
			} else if (words[0].equals("world") && words.length == 2) {
				player.world = new World(words[1]);
			} else if (typed.matches("hold [0-8]")) {
				player.getInventory().setHeldItemSlot(Integer.parseInt(words[1]));
			} else if (typed.matches("click (chest )?\\d{1,2}( [0-8])?")) {
				// A number key is the hotbar button pressed with the click; -1 when none is given
				boolean chest = words[1].equals("chest");
				int key = words.length == (chest ? 4 : 3) ? Integer.parseInt(words[words.length - 1]) : -1;
				fire(new InventoryClickEvent(player, chest ? new Inventory() : player.getInventory(),
						Integer.parseInt(words[chest ? 2 : 1]), key));
			} else if (typed.equals("drop")) {
				fire(new PlayerDropItemEvent(player));
			} else if (typed.equals("swap")) {
				fire(new PlayerSwapHandItemsEvent(player));
			} else if (!typed.isEmpty()) {
				out.println("Unknown line: " + line);
			}
		}
		plugin.onDisable();
	}

	private void fire(Event event) {
		pluginManager.callEvent(event);
		// A real server prints nothing when an event is called; this line is what the tests read
		// to tell cancelled events from those that went through.
		out.println(event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " went through"));
	}

	private Logger logger(String name) {
		Logger logger = Logger.getAnonymousLogger();
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
				if (record.getThrown() != null) {
					record.getThrown().printStackTrace(out);
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		return logger;
	}
}
