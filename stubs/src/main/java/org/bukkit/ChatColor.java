/* Stand-in for the Bukkit API: colour codes in chat text. */
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
	private ChatColor() {
	}

	/** The given char before a colour or format code (0-9, a-f, k-o, r, either case) becomes §. */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		// The code letter keeps its case; Bukkit lowercases it.
		return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9a-fk-orA-FK-OR])", "§");
	}
}
