// Stands in for the Bukkit API: a player on the server.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player extends CommandSender
{
	private Player killer;
	private String displayName;

	public Player(String name)
	{
		super(name);
		displayName = name;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public Player getPlayer()
	{
		return this;
	}

	public Player getKiller()
	{
		return killer;
	}

	public void setKiller(Player killer)
	{
		this.killer = killer;
	}
}
