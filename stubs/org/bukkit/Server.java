// Stands in for a Minecraft server running Bukkit: loads the plug-in from plugin.yml and runs it from console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server
{
	private final File folder;
	private final PrintStream out;
	private final CommandSender console = new CommandSender("CONSOLE");
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new HashMap<>();
	private final Map<String, Command> commands = new HashMap<>();
	private JavaPlugin plugin;

	public Server(File folder, PrintStream out)
	{
		this.folder = folder;
		this.out = out;
		console.setOp(true);
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception
	{
		Server server = new Server(new File("."), System.out);
		server.load();
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> read(lines));
		reader.setDaemon(true);
		reader.start();
		while (true)
		{
			Thread.sleep(50);
			server.getScheduler().tick();
			for (String line = lines.poll(); line != null; line = lines.poll())
			{
				if (!server.console(line))
				{
					return;
				}
			}
		}
	}

	private static void read(BlockingQueue<String> lines)
	{
		new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
		lines.add("stop");
	}

	@SuppressWarnings("unchecked")
	public void load() throws ReflectiveOperationException
	{
		Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(new File(folder, "plugins/" + description.get("name")));
		Map<String, Map<String, String>> names = (Map<String, Map<String, String>>) description.get("commands");
		names.forEach((name, properties) -> commands.put(name, new Command(name, properties.get("usage"))));
		plugin.onEnable();
	}

	public boolean console(String line) throws ReflectiveOperationException
	{
		String[] words = line.trim().split(" ", 3);
		switch (words[0])
		{
			case "op" -> player(words[1]).setOp(true);
			case "sudo" -> dispatchCommand(player(words[1]), words[2]);
			case "nick" -> player(words[1]).setDisplayName(words[2]);
			case "kill" -> kill(player(words[1]), words.length > 2 ? player(words[2]) : null);
			case "stop" ->
			{
				plugin.onDisable();
				return false;
			}
			default -> dispatchCommand(console, line);
		}
		return true;
	}

	private Player player(String name)
	{
		return players.computeIfAbsent(name, Player::new);
	}

	private void kill(Player player, Player killer) throws ReflectiveOperationException
	{
		player.setKiller(killer);
		PlayerDeathEvent event = new PlayerDeathEvent(player, player.getName() + " died");
		pluginManager.callEvent(event);
		broadcastMessage(event.getDeathMessage());
	}

	public boolean dispatchCommand(CommandSender sender, String line)
	{
		String[] words = line.split(" ");
		// An unregistered command is only echoed here with the sender's name and gives false;
		// Bukkit would pass it to whichever plug-in registered that command.
		Command command = commands.get(words[0].toLowerCase());
		if (command == null)
		{
			print(sender.getName(), "/" + line);
			return false;
		}
		try
		{
			if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length)))
			{
				sender.sendMessage(command.getUsage().replace("<command>", words[0]));
			}
		}
		catch (RuntimeException e)
		{
			print(console.getName(), "Error in /" + line + ": " + e);
		}
		return true;
	}

	public CommandSender getConsoleSender()
	{
		return console;
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public BukkitScheduler getScheduler()
	{
		return scheduler;
	}

	public void broadcastMessage(String message)
	{
		print("Broadcast", message);
	}

	public void print(String name, String message)
	{
		// Colour codes are stripped so tests compare plain text; a Bukkit console shows them as
		// colours.
		out.println("[" + name + "] " + ChatColor.stripColor(message));
	}
}
