/* Stand-in for the Bukkit API: the sounds the plug-ins play. */
package org.bukkit;

public enum Sound {
	LEVEL_UP, ANVIL_BREAK
}
