/*
 * Stand-in for the Bukkit API: the static entry point of a plug-in, answered by the running
 * ConsoleServer.
 */
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.ConsoleServer;

public final class Bukkit {
	private static ConsoleServer server;

	private Bukkit() {
	}

	public static void setServer(ConsoleServer server) {
		Bukkit.server = server;
	}

	public static CommandSender getConsoleSender() {
		return server;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static Collection<Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	/** The online player whose name starts with the text, case ignored; the shortest such name wins. */
	public static Player getPlayer(String name) {
		Player found = null;
		for (Player p : getOnlinePlayers()) {
			if (p.getName().toLowerCase().startsWith(name.toLowerCase())
					&& (found == null || p.getName().length() < found.getName().length())) {
				found = p;
			}
		}
		return found;
	}

	public static Player getPlayerExact(String name) {
		for (Player p : getOnlinePlayers()) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Returns nothing; Bukkit's broadcast returns the receiver count.
	 */
	public static void broadcast(String message, String permission) {
		for (Player p : getOnlinePlayers()) {
			if (p.hasPermission(permission)) {
				p.sendMessage(message);
			}
		}
	}
}
