// Bukkit 1.12 API stand-in.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, Object> defaults = new LinkedHashMap<String, Object>();
	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public FileConfiguration(File file, InputStream defaults) {
		if (file.exists()) {
			try (InputStream stream = new FileInputStream(file)) {
				load(values, stream);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		load(this.defaults, defaults);
	}

	private static void load(Map<String, Object> into, InputStream stream) {
		Map<String, Object> map = stream == null ? null : new Yaml().<Map<String, Object>>load(stream);
		if (map != null) {
			into.putAll(map);
		}
	}

	public Object get(String path) {
		// Keys are flat here: a dotted path such as a.b matches only a top-level key spelled that
		// way, not a nested section as in Bukkit.
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public int getInt(String path) {
		Object value = get(path);
		// Numeric strings give 0 here; Bukkit parses them.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public void set(String path, Object value) {
		values.put(path, value);
	}

	public FileConfigurationOptions options() {
		return options;
	}

	public void save(File file) throws IOException {
		Map<String, Object> all = new LinkedHashMap<String, Object>(options.copyDefaults() ? defaults : values);
		all.putAll(values);
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			new Yaml(dumper).dump(all, writer);
		}
	}
}
