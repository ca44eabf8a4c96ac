/* Stand-in for the Bukkit API: a YAML file read with SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {
	private final Map<?, ?> root;

	private YamlConfiguration(Map<?, ?> root) {
		this.root = root;
	}

	/** A missing or unreadable file gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		Map<?, ?> root = null;
		try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			// Malformed YAML throws here; Bukkit logs it and stays empty.
			root = new Yaml().load(in);
		} catch (IOException e) {
			// stays empty
		}
		return new YamlConfiguration(root);
	}

	/** The value at a dotted path through nested sections, or null. */
	public String getString(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value == null ? null : value.toString();
	}
}
