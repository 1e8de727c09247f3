/*
 * Repeats every DELAY milliseconds, and on each run passes a task that calls onSyncRepeatedRun to
 * client.sync along with the given plugin, rather than calling it on the timer thread.
 */
package de.drarerio.kc;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class SyncedRepeatingScheduler extends RepeatingScheduler
{
	private final JavaPlugin plugin;
	
	public SyncedRepeatingScheduler(long delay, JavaPlugin plugin)
	{
		super(delay);
		
		this.plugin = plugin;
	}

	public SyncedRepeatingScheduler(long delay, String name, JavaPlugin plugin)
	{
		super(delay, name);
		
		this.plugin = plugin;
	}

	@Override
	public void onRepeatedRun()
	{
		client.sync(new Runnable()
		{
			@Override
			public void run()
			{
				onSyncRepeatedRun();
			}
		}, this.plugin);
	}

	public abstract void onSyncRepeatedRun();
}
