// Stands in for the Bukkit API: a YAML config with values and defaults by dotted path.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration
{
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> defaults = new LinkedHashMap<>();
	private String header;
	private boolean copyDefaults;

	public FileConfiguration options()
	{
		return this;
	}

	public FileConfiguration header(String header)
	{
		this.header = header;
		return this;
	}

	public FileConfiguration copyDefaults(boolean copyDefaults)
	{
		this.copyDefaults = copyDefaults;
		return this;
	}

	public void addDefault(String path, Object value)
	{
		defaults.put(path, value);
	}

	public void set(String path, Object value)
	{
		// Setting null stores a null entry here, which hides the default and is written to the
		// file; Bukkit removes the path instead.
		values.put(path, value);
	}

	public String getString(String path)
	{
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path)
	{
		return Boolean.TRUE.equals(get(path));
	}

	private Object get(String path)
	{
		return values.getOrDefault(path, defaults.get(path));
	}

	public void load(File file) throws IOException
	{
		// A missing file leaves the config empty here; Bukkit's load(File) throws
		// FileNotFoundException.
		if (!file.exists())
		{
			return;
		}
		String text = Files.readString(file.toPath());
		List<String> comments = new ArrayList<>();
		for (String line : text.split("\n"))
		{
			if (!line.startsWith("#"))
			{
				break;
			}
			comments.add(line.replaceFirst("^# ?", ""));
		}
		header = comments.isEmpty() ? null : String.join("\n", comments);
		Object loaded = new Yaml().load(text);
		if (loaded instanceof Map)
		{
			flatten("", (Map<?, ?>) loaded);
		}
	}

	public void save(File file) throws IOException
	{
		if (copyDefaults)
		{
			defaults.forEach(values::putIfAbsent);
		}
		Map<String, Object> root = new LinkedHashMap<>();
		values.forEach((path, value) -> nest(root, path.split("\\."), value));
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		String comments = header == null ? "" : "# " + header.replace("\n", "\n# ") + "\n\n";
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), comments + new Yaml(options).dump(root));
	}

	private void flatten(String prefix, Map<?, ?> map)
	{
		map.forEach((key, value) ->
		{
			if (value instanceof Map)
			{
				flatten(prefix + key + ".", (Map<?, ?>) value);
			}
			else
			{
				values.put(prefix + key, value);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static void nest(Map<String, Object> map, String[] keys, Object value)
	{
		for (int i = 0; i < keys.length - 1; i++)
		{
			map = (Map<String, Object>) map.computeIfAbsent(keys[i], key -> new LinkedHashMap<String, Object>());
		}
		map.put(keys[keys.length - 1], value);
	}
}
