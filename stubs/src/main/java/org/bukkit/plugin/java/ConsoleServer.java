/*
 * Stand-in for a Minecraft server, not a rebuild of one: it loads one plug-in jar as a server
 * does (its plugin.yml, its main class, its data folder plugins/<name>/ in the server folder),
 * enables it, and then takes typed lines:
 *   join <name> [permission ...]   a player with exactly those permissions joins; joining again
 *                                  leaves and comes back as a new Player object, where they were
 *   <name> /<command> [args ...]   that player runs the command
 *   /<command> [args ...]          the console runs it
 * All that the plug-in does to a player is printed on a line that starts with the player's name.
 */
package org.bukkit.plugin.java;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer implements CommandSender {
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	/** Online players by lower-case name, in the order they first joined. */
	private final Map<String, Player> online = new LinkedHashMap<>();
	private final Map<?, ?> commands;
	private final JavaPlugin plugin;
	private int joins;

	/** Loads the plug-in from a jar (or a classes folder) with the given server folder and enables it. */
	public ConsoleServer(File jar, File serverFolder, PrintStream out) throws Exception {
		this.out = out;
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		Map<?, ?> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		commands = (Map<?, ?>) description.get("commands");
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.dataFolder = new File(serverFolder, "plugins/" + description.get("name"));
		Bukkit.setServer(this);
		plugin.onEnable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public Collection<Player> getOnlinePlayers() {
		return online.values();
	}

	/** Handles one typed line. */
	public void line(String line) throws ReflectiveOperationException {
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("join") && words.length > 1) {
			Player old = online.get(words[1].toLowerCase());
			ConsolePlayer player = new ConsolePlayer(words[1], Arrays.asList(words).subList(2, words.length),
					old != null ? old.getLocation() : new Location(10 * joins++, 64, 0));
			player.gameMode = old != null ? old.getGameMode() : GameMode.SURVIVAL;
			online.put(words[1].toLowerCase(), player);
			pluginManager.callEvent(new PlayerJoinEvent(player));
		} else if (words[0].startsWith("/")) {
			command(this, words, 0);
		} else if (words.length > 1 && words[1].startsWith("/")) {
			Player player = online.get(words[0].toLowerCase());
			if (player == null) {
				out.println(words[0] + " is not online");
			} else {
				command(player, words, 1);
			}
		} else {
			out.println("join <name> [permission ...] | <name> /<command> [args ...] | /<command> [args ...]");
		}
	}

	/** A command that plugin.yml declares goes to the plug-in's onCommand. */
	private void command(CommandSender sender, String[] words, int at) {
		String name = words[at].substring(1).toLowerCase();
		if (commands != null && commands.containsKey(name)) {
			// The return value is ignored and aliases are not matched; a server sends the
			// plugin.yml usage when onCommand returns false.
			plugin.onCommand(sender, new Command(name), name, Arrays.copyOfRange(words, at + 1, words.length));
		} else {
			sender.sendMessage("Unknown command: /" + name);
		}
	}

	static String strip(String message) {
		return message.replaceAll("§[0-9a-fk-orA-FK-OR]", "");
	}

	@Override
	public void sendMessage(String message) {
		out.println(strip(message));
	}

	@Override
	public boolean hasPermission(String name) {
		return true;
	}

	private class ConsolePlayer implements Player {
		private final String name;
		private final List<String> permissions;
		private Location location;
		private GameMode gameMode;

		ConsolePlayer(String name, List<String> permissions, Location location) {
			this.name = name;
			this.permissions = permissions;
			this.location = location;
		}

		@Override
		public String getName() {
			return name;
		}

		/** The account: a player who joins again keeps it, as on a server in offline mode. */
		@Override
		public UUID getUniqueId() {
			// Lowercased here; an offline-mode server hashes the name as typed.
			return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name.toLowerCase()).getBytes(StandardCharsets.UTF_8));
		}

		/** Like a server, drops what is sent to a Player object whose player has left or joined again. */
		@Override
		public void sendMessage(String message) {
			if (online.get(name.toLowerCase()) != this) {
				return;
			}
			for (String text : message.split("\n", -1)) {
				out.println(name + ": " + strip(text));
			}
		}

		@Override
		public boolean hasPermission(String permission) {
			return permissions.contains(permission);
		}

		@Override
		public Location getLocation() {
			return location;
		}

		@Override
		public boolean teleport(Location to) {
			location = to;
			out.println(name + " is teleported to " + to);
			return true;
		}

		@Override
		public boolean teleport(Player destination) {
			return teleport(destination.getLocation());
		}

		@Override
		public GameMode getGameMode() {
			return gameMode;
		}

		@Override
		public void setGameMode(GameMode mode) {
			gameMode = mode;
			out.println(name + " is now in " + mode);
		}

		@Override
		public void playSound(Location at, Sound sound, float volume, float pitch) {
			if (online.get(name.toLowerCase()) == this) {
				out.println(name + " hears " + sound);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java -jar stubs/target/stubs.jar <plug-in jar>");
			System.exit(2);
		}
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		ConsoleServer server = new ConsoleServer(new File(args[0]), new File("."), out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			try {
				server.line(line);
			} catch (InvocationTargetException e) {
				e.getCause().printStackTrace(out);
			} catch (RuntimeException e) {
				e.printStackTrace(out);
			}
		}
	}
}
