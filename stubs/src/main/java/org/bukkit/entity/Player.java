/* Stand-in for the Bukkit API: an online player. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	String getName();

	UUID getUniqueId();

	Location getLocation();

	boolean teleport(Location location);

	/**
	 * Here the destination must be a Player; in Bukkit this method comes from Entity and accepts
	 * any Entity.
	 */
	boolean teleport(Player destination);

	GameMode getGameMode();

	void setGameMode(GameMode mode);

	void playSound(Location location, Sound sound, float volume, float pitch);
}
