// Stand-in for the Bukkit API (stubs/), written for EntityWatch from its calls: not the real API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML file's top-level settings.
 */
public class FileConfiguration
{
	// Settings by key, in the file's order
	private final Map<String, Object> values;

	private FileConfiguration(Map<String, Object> values)
	{
		this.values = values;
	}

	/**
	 * Host: reads a YAML file; a missing or empty file gives no settings.
	 */
	public static FileConfiguration load(File file)
	{
		Map<String, Object> values = null;
		if (file.exists())
		{
			try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8))
			{
				values = new Yaml().load(in);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
		return new FileConfiguration(values == null ? new LinkedHashMap<String, Object>() : values);
	}

	/**
	 * Host: writes the settings to a YAML file in block style.
	 */
	public void save(File file)
	{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8))
		{
			new Yaml(options).dump(this.values, out);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The top-level keys; only deep == false is served.
	 */
	public Set<String> getKeys(boolean deep)
	{
		// deep is ignored and only top-level keys are given, unlike Bukkit, which lists nested
		// paths.
		return this.values.keySet();
	}

	public void set(String path, Object value)
	{
		// A null value is kept, unlike Bukkit, which removes the key.
		this.values.put(path, value);
	}

	public int getInt(String path)
	{
		Object value = this.values.get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path)
	{
		return Boolean.TRUE.equals(this.values.get(path));
	}

	public List<String> getStringList(String path)
	{
		List<String> list = new ArrayList<String>();
		if (this.values.get(path) instanceof List)
		{
			for (Object item : (List<?>) this.values.get(path))
			{
				list.add(String.valueOf(item));
			}
		}
		return list;
	}
}
