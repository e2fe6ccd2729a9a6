// Stands in for the Bukkit API: runs tasks on the main thread after a number of ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler
{
	private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
	private long tick;

	/**
	 * The id is the queue size, so ids can repeat; Bukkit's are unique.
	 */
	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay)
	{
		tasks.add(Map.entry(tick + delay, task));
		return tasks.size();
	}

	public void tick()
	{
		List<Map.Entry<Long, Runnable>> due = new ArrayList<>();
		for (Map.Entry<Long, Runnable> task : tasks)
		{
			if (task.getKey() <= tick)
			{
				due.add(task);
			}
		}
		tasks.removeAll(due);
		due.forEach(task -> task.getValue().run());
		tick++;
	}
}
