/*
 * Reads the plugin's config.yml from the data folder, parsing it fresh from disk on every call,
 * and returns its strings either raw or with '&' colour codes translated for chat. initConfig
 * copies the bundled default file out only when no file exists yet, so edits made by a server
 * owner are kept.
 */
package me.velvaVio.com;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

public class Core {
	
	static public File getFile() {
		return new File(main.inst.getDataFolder(), "config.yml");
	}

	static public YamlConfiguration Config() {
		return YamlConfiguration.loadConfiguration( getFile() );
	}

	static public String getPrefix() {
		return ChatColor.translateAlternateColorCodes('&', Config().getString("settings.Prefix") );
	}

	public static String c(String path) {
		return ChatColor.translateAlternateColorCodes( '&', Config().getString(path) );	
	}

	public static String s(String path) {
		return Config().getString(path);	
	}
	
	/**
	 * The replace argument is passed to String.replaceAll, so it is read as a regular expression;
	 * placeholders such as %target% hold no special characters and match literally.
	 */
	static public String replaceAll(String string, String replace, String replacement) {
		
		String result = string;
		if(result.contains( replace) ) {
			result = string.replaceAll( replace, replacement);
		}
		
		return result;
			
	}
	
	static public void initConfig() {
		try {
			
			//Wenn noch keine config exisitert soll er das Plugin erstellen!
			if(!getFile().exists()) {
				main.inst.saveResource("config.yml", true);
			}
		}catch(Exception ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}
		
	}
}
