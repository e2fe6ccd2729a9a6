// Stands in for the Bukkit API: whoever sends a command, the console or a player.
package org.bukkit.command;

import org.bukkit.Bukkit;

public class CommandSender
{
	private final String name;
	private boolean op;

	public CommandSender(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setOp(boolean op)
	{
		this.op = op;
	}

	/**
	 * The permission name is ignored and only op counts, unlike Bukkit, which checks each
	 * permission.
	 */
	public boolean hasPermission(String permission)
	{
		return op;
	}

	public void sendMessage(String message)
	{
		Bukkit.getServer().print(name, message);
	}
}
