// Stand-in of the Bukkit API, not the real one: top-level keys of a YAML file, read and written
// through SnakeYAML, with defaults that the getters fall back to.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {

	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private boolean copyDefaults;

	// Empty when there is no file
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.exists()) {
			try {
				Map<String, Object> map = new Yaml().load(Files.readString(file.toPath()));
				if (map != null) {
					config.values.putAll(map);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public void set(String path, Object value) {
		values.put(path, value);
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public YamlConfiguration options() {
		return this;
	}

	public YamlConfiguration copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

	// Writes the set values and, with copyDefaults, the defaults of the keys that are not set
	public void save(File file) throws IOException {
		Map<String, Object> map = new LinkedHashMap<>(values);
		if (copyDefaults) {
			defaults.forEach(map::putIfAbsent);
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.writeString(file.toPath(), new Yaml(options).dump(map));
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public List<?> getList(String path) {
		return get(path) instanceof List<?> list ? list : null;
	}

	public List<Integer> getIntegerList(String path) {
		List<Integer> result = new ArrayList<>();
		List<?> list = getList(path);
		for (Object item : list == null ? List.of() : list) {
			if (item instanceof Number number) {
				result.add(number.intValue());
			} else if (item instanceof String text && text.matches("-?\\d+")) {
				result.add(Integer.valueOf(text));
			}
		}
		return result;
	}

	private Object get(String path) {
		return values.getOrDefault(path, defaults.get(path));
	}
}
