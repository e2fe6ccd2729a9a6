// Stands in for the Bukkit API: hands events to the listeners' @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
	private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();

	public void registerEvents(Listener listener, JavaPlugin plugin)
	{
		for (Method method : listener.getClass().getMethods())
		{
			if (method.isAnnotationPresent(EventHandler.class))
			{
				handlers.add(Map.entry(method, listener));
			}
		}
	}

	public void callEvent(Object event) throws ReflectiveOperationException
	{
		// Handlers run in registration order here; Bukkit orders them by each handler's priority.
		for (Map.Entry<Method, Listener> handler : handlers)
		{
			if (handler.getKey().getParameterTypes()[0].isInstance(event))
			{
				handler.getKey().invoke(handler.getValue(), event);
			}
		}
	}
}
