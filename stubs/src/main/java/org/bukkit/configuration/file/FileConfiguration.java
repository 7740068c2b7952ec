// Stand-in for the Bukkit API's FileConfiguration: a YAML file read through SnakeYAML, with the
// plug-in's bundled config.yml as defaults; dotted paths reach nested keys.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> root;
	private final Map<String, Object> defaults;

	public FileConfiguration(File file, InputStream defaults) throws IOException {
		Map<String, Object> values = null;
		if (file.exists()) {
			try (Reader reader = new FileReader(file)) {
				values = new Yaml().load(reader);
			}
		}
		this.root = values == null ? new LinkedHashMap<>() : values;
		this.defaults = defaults == null ? Map.of() : new Yaml().load(defaults);
	}

	public FileConfiguration options() {
		return this;
	}

	/** With true, the default keys missing from this configuration are copied in. */
	public void copyDefaults(boolean copy) {
		// Copies into this root at once; in Bukkit, options().copyDefaults(true) only sets a flag
		// and returns the options, and defaults are merged when values are read out, as on save.
		if (copy) {
			copy(defaults, root);
		}
	}

	@SuppressWarnings("unchecked")
	private static void copy(Map<String, Object> from, Map<String, Object> to) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object value = to.get(entry.getKey());
			if (value instanceof Map && entry.getValue() instanceof Map) {
				copy((Map<String, Object>) entry.getValue(), (Map<String, Object>) value);
			} else if (!to.containsKey(entry.getKey())) {
				to.put(entry.getKey(), entry.getValue());
			}
		}
	}

	private Object get(String path) {
		Object value = root;
		for (String key : path.split("\\.")) {
			value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
		}
		return value;
	}

	public int getInt(String path, int def) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : def;
	}

	public boolean getBoolean(String path, boolean def) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (FileWriter writer = new FileWriter(file)) {
			new Yaml(options).dump(root, writer);
		}
	}
}
