/*
 * Main plugin class. On enable it registers the death listener, writes English default messages
 * and a default world name into config.yml, and stores itself in the static field the listener
 * reads. The /varo command works on that same config. register gives a player two lives, and
 * create stores the event world and issues console region-flag commands that block building and
 * PvP there. stats reports a player's lives, and start runs a ten-second broadcast countdown
 * before reversing those flags. Most config writes go through inConfigSpeichern, which saves and
 * then reloads.
 */
package landelin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class VaroPlugin extends JavaPlugin 
{	

	/**
	 * Static handle to the running instance, which VaroNachricht uses to read and write lives. It
	 * is null until the last line of onEnable runs.
	 */
	public static VaroPlugin plugin;
	
	@Override
	public void onEnable()
	{
		
		// The listener is only registered here. It touches the static field only when a death
		// event arrives.
		new VaroNachricht(this);

       
        // Defaults are written to the file before configLaden reloads it, so they survive that
        // reload.
        englischeStandardwerte();
        configLaden();
		plugin = this;
	}

	
	@Override
	public void onDisable()
	{
		saveConfig();		
	}
	
	/**
	 * reloadConfig replaces the in-memory config with the file's contents, so any defaults that
	 * were only added in memory are gone. Values already saved by englischeStandardwerte remain.
	 * The header is set and saved, and then copyDefaults is turned back on.
	 */
	private void configLaden() 
	{
		reloadConfig();
		getConfig().options().header("VaroPlugin - Config.yml > Be careful when changing things!");
		saveConfig();
		getConfig().options().copyDefaults(true);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) 
	{
		// Subcommands are tried in order. If a name, permission or argument-count check fails,
		// control reaches return false and Bukkit shows the command's usage.
		if(command.getName().equalsIgnoreCase("varo")) {
			if(args.length == 0) {
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + "Type " + ChatColor.AQUA + "/varo help" + ChatColor.RED + "!");
				return true;
			}
			else if(args[0].equalsIgnoreCase("help") && (sender.hasPermission("varo.help"))) 
			{
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.BLUE + "Varo Help" );
				sender.sendMessage(ChatColor.GOLD + "   Commands:");
				sender.sendMessage(ChatColor.AQUA + "      /varo create <worldname>");
				sender.sendMessage(ChatColor.AQUA + "      /varo register <player>");
				sender.sendMessage(ChatColor.AQUA + "      /varo stats [player]");
				sender.sendMessage(ChatColor.AQUA + "      /varo start");
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "]" );						
				return true;	
			}
			else if(args[0].equalsIgnoreCase("create") && (sender.hasPermission("varo.create")) && args.length == 2)
			{
				String worldname = args[1];
				getConfig().set("VaroConfig.world", worldname);
				inConfigSpeichern();
				// Sent as the console, so these commands do not depend on the sender's own
				// permissions.
				getServer().dispatchCommand(getServer().getConsoleSender(), "rg flag __global__ build -w " + worldname + " deny");
				getServer().dispatchCommand(getServer().getConsoleSender(), "rg flag __global__ pvp -w " + worldname + " deny");
				getServer().dispatchCommand(getServer().getConsoleSender(), "region flag __global__ invincible -w " + worldname + " allow");
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GOLD + getConfig().getString("VaroConfig.messages.create"));
				return true;
			}
			else if(args[0].equalsIgnoreCase("stats") && (sender.hasPermission("varo.stats")))
			{
				// When a name is given, stats are shown for that name. Any other argument count
				// falls to the else branch, which uses the sender's own name.
				if(args.length == 2)
				{
					// Only this branch reloads from disk before reading. The else branch reads the
					// config as it is in memory.
					reloadConfig();
					String targetplayer = args[1];
					String headerMessage = getConfig().getString("VaroConfig.messages.stats.header");
					// %player% in the configured text is replaced with the name, e.g. "Show stats
					// from %player%:" becomes "Show stats from Alex:".
					headerMessage = headerMessage.replace("%player%", targetplayer);
					sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GREEN + headerMessage);
					// Lives are derived from the two flags. 2Leben true means two lives, otherwise
					// 1Leben true means one, otherwise none. The none case also covers names never
					// registered.
					if(getConfig().getBoolean("2Leben." + targetplayer) == true)
					{
						String statsMessage = getConfig().getString("VaroConfig.messages.stats.twolives");
						statsMessage = statsMessage.replace("%player%", targetplayer);
						sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GREEN + statsMessage);
					}
					else if(getConfig().getBoolean("1Leben." + targetplayer) == true)
					{
						String statsMessage = getConfig().getString("VaroConfig.messages.stats.onelife");
						statsMessage = statsMessage.replace("%player%", targetplayer);
						sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GREEN + statsMessage);
					}
					else
					{
						String statsMessage = getConfig().getString("VaroConfig.messages.stats.nolives");
						statsMessage = statsMessage.replace("%player%", targetplayer);
						sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GREEN + statsMessage);
					}
					return true;
				}
				else
				{
					// For the console this is the console sender's name, which normally has no
					// lives entry, so the nolives text is shown.
					String targetplayer = sender.getName();
					String headerMessage = getConfig().getString("VaroConfig.messages.stats.header");
					headerMessage = headerMessage.replace("%player%", targetplayer);
					sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GREEN + headerMessage);
					if(getConfig().getBoolean("2Leben." + targetplayer) == true)
					{
						String statsMessage = getConfig().getString("VaroConfig.messages.stats.twolives");
						statsMessage = statsMessage.replace("%player%", targetplayer);
						sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GREEN + statsMessage);
					}
					else if(getConfig().getBoolean("1Leben." + targetplayer) == true)
					{
						String statsMessage = getConfig().getString("VaroConfig.messages.stats.onelife");
						statsMessage = statsMessage.replace("%player%", targetplayer);
						sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GREEN + statsMessage);
					}
					else
					{
						String statsMessage = getConfig().getString("VaroConfig.messages.stats.nolives");
						statsMessage = statsMessage.replace("%player%", targetplayer);
						sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GREEN + statsMessage);
					}
					return true;
				}
			}
			else if(args[0].equalsIgnoreCase("register") && (sender.hasPermission("varo.register")) && args.length == 2)
			{
				// The name is used as a config key exactly as typed. The death handler looks up
				// killed.getName(), so its case must match. Registering a name again resets it to
				// two lives.
				String playername = args[1];
				getConfig().set("2Leben." + playername,  true);
				getConfig().set("1Leben." + playername,  false);
				String registerMessage = getConfig().getString("VaroConfig.messages.register");
				registerMessage = registerMessage.replace("%player%", playername);
				sender.sendMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GOLD  + registerMessage);
				// The two flags only reach the file here, after the reply has been sent.
				inConfigSpeichern();
				return true;
			}
			else if(args[0].equalsIgnoreCase("start") && (sender.hasPermission("varo.start")))
			{
				// Eleven one-shot tasks run on the main thread at delays of 0, 20, … 200 ticks. At
				// 20 ticks per second that is one broadcast per second, from 10s down to 1s, then
				// the start at tick 200. Each task reads the countdown text from config when it
				// runs.
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					@Override
					public void run()
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 10s!");
					}
				}, 0);
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					@Override
					public void run()
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 9s!");
					}
				}, 20);
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					@Override
					public void run()
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 8s!");
					}
				}, 40);
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					@Override
					public void run()
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 7s!");
					}
				}, 60);
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					@Override
					public void run()
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 6s!");
					}
				}, 80);
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					@Override
					public void run()
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 5s!");
					}
				}, 100);
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					@Override
					public void run()
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 4s!");
					}
				}, 120);
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					@Override
					public void run()
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 3s!");
					}
				}, 140);
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					@Override
					public void run()
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 2s!");
					}
				}, 160);
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					@Override
					public void run()
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.countdown") + " 1s!");
					}
				}, 180);
				Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
				{
					@Override
					public void run()
					{
						Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + getConfig().getString("VaroConfig.messages.start.start"));
						// The world is read when the task runs, so a create issued during the
						// countdown changes which world is opened.
						String worldname = getConfig().getString("VaroConfig.world");
						// These three flag commands are the reverse of the ones sent by create.
						getServer().dispatchCommand(getServer().getConsoleSender(), "rg flag __global__ build -w " + worldname + " allow");
						getServer().dispatchCommand(getServer().getConsoleSender(), "rg flag __global__ pvp -w " + worldname + " allow");
						getServer().dispatchCommand(getServer().getConsoleSender(), "region flag __global__ invincible -w " + worldname + " deny");
					}
				}, 200);
				// Scheduling returns at once, so the command finishes before any broadcast is
				// sent.
				return true;
			}
		}
		// Reached for other command names, unknown subcommands and failed permission or argument
		// checks.
		return false;
	}
	
	/**
	 * Saves and then reloads, so the in-memory config matches exactly what was written to disk.
	 */
	public void inConfigSpeichern() 
	{
		saveConfig();
		reloadConfig();
	}

	/**
	 * Registers the English message defaults and the default world, then copies and saves them.
	 * With copyDefaults on, missing keys are written to the file, while values already present in
	 * the file are kept.
	 */
	public void englischeStandardwerte() 
	{
		// Reloads first so the defaults are attached to the config that was just read from disk,
		// which is the one saved below.
		reloadConfig();
		//start
		getConfig().addDefault("VaroConfig.messages.start.countdown", "The game starts in");
		getConfig().addDefault("VaroConfig.messages.start.start", "The game starts!");
		//register
		getConfig().addDefault("VaroConfig.messages.register", "You have registered %player% successfully!");
		//create
		getConfig().addDefault("VaroConfig.messages.create", "The world has been configured for the Varo Event! Building and PVP is denied and Invincibility is allowed until the game starts with /varo start!");
		// This world name is used by start if create was never run.
		getConfig().addDefault("VaroConfig.world", "world");
		//stats
		getConfig().addDefault("VaroConfig.messages.stats.header", "Show stats from %player%:");
		getConfig().addDefault("VaroConfig.messages.stats.twolives", "The player %player% has two lives left!");
		getConfig().addDefault("VaroConfig.messages.stats.onelife", "The player %player% has one life left!");
		getConfig().addDefault("VaroConfig.messages.stats.nolives", "The player %player% has no lives left or didn't join the Varo game!");
		// Without this copy, the defaults would only answer lookups in memory and would not be
		// written to config.yml by the save below.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
}
