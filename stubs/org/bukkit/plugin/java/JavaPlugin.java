// Stands in for the Bukkit API: the base of a plug-in, with its config.yml in its data folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin
{
	private File configFile;
	private FileConfiguration config;

	public void init(File dataFolder)
	{
		configFile = new File(dataFolder, "config.yml");
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		return false;
	}

	public Server getServer()
	{
		return Bukkit.getServer();
	}

	public FileConfiguration getConfig()
	{
		if (config == null)
		{
			reloadConfig();
		}
		return config;
	}

	/**
	 * Unlike Bukkit, this reads only the data folder's config.yml and takes no defaults from a
	 * config.yml packed in the plug-in jar.
	 */
	public void reloadConfig()
	{
		config = new FileConfiguration();
		try
		{
			config.load(configFile);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig()
	{
		try
		{
			getConfig().save(configFile);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
}
