// Stands in for the Bukkit API: the chat colour codes.
package org.bukkit;

public enum ChatColor
{
	AQUA('b'), GREEN('a'), RED('c'), BLUE('9'), GOLD('6');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	@Override
	public String toString()
	{
		return "\u00a7" + code;
	}

	/**
	 * Strips § and whatever follows it; Bukkit strips only valid colour and format codes.
	 */
	public static String stripColor(String text)
	{
		return text.replaceAll("\u00a7.", "");
	}
}
