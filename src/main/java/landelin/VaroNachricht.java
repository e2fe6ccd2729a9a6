/*
 * Listens for player deaths and, only when another player made the kill, replaces the death
 * message and takes one life from the victim. Lives are two boolean flags in the shared plugin
 * config. A "2Leben" victim drops to "1Leben". A "1Leben" victim loses that flag and is banned
 * through a console command. Config is reached through the static VaroPlugin.plugin, which
 * onEnable assigns.
 */
package landelin;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class VaroNachricht implements Listener 
{
	/**
	 * Creating the object is enough to hook it up, because the constructor registers it as a
	 * listener.
	 */
	public VaroNachricht(VaroPlugin plugin)
	{
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}
	
	@EventHandler
	public void onPlayerTot(PlayerDeathEvent ev)
	{
		Player killed = ev.getEntity().getPlayer();
		Player killer = ev.getEntity().getKiller();
		String killername = killer == null ? null : killer.getName();
		
		// Deaths with no killing player keep the default message and cost no life.
		if(killer != null)
		{
			// The file is reloaded so that the flags checked below match edits saved since, such
			// as a register command.
			VaroPlugin.plugin.reloadConfig();
			ev.setDeathMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.RED + ev.getEntity().getDisplayName() + " wurde von " + killername + " getötet!");

			// getBoolean yields false for a missing key, so a victim who was never registered
			// matches neither branch and nothing is changed.
			if(VaroPlugin.plugin.getConfig().getBoolean("2Leben." + killed.getName()) == true)
			{
				VaroPlugin.plugin.getServer().broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ev.getEntity().getDisplayName() + " hat ein Leben weniger!");
				
				VaroPlugin.plugin.reloadConfig();
				VaroPlugin.plugin.getConfig().set("2Leben." + killed.getName(), false);
				VaroPlugin.plugin.getConfig().set("1Leben." + killed.getName(), true);
				VaroPlugin.plugin.inConfigSpeichern();
				
			}
			else if(VaroPlugin.plugin.getConfig().getBoolean("1Leben." + killed.getName()) == true)
			{
				VaroPlugin.plugin.reloadConfig();
				VaroPlugin.plugin.getConfig().set("1Leben." + killed.getName(), false);
				VaroPlugin.plugin.saveConfig();
				VaroPlugin.plugin.inConfigSpeichern();
				// The ban is dispatched as the console, so it does not depend on any player's
				// permissions.
				VaroPlugin.plugin.getServer().dispatchCommand(VaroPlugin.plugin.getServer().getConsoleSender(), "ban " + killed.getName() + " Du bist raus!");

				Bukkit.broadcastMessage(ChatColor.AQUA + "[" + ChatColor.GREEN + "Varo" + ChatColor.AQUA + "] " + ChatColor.GOLD + "Der Spieler " + killed.getDisplayName() + " ist raus!");


			}
		}
	}
}
