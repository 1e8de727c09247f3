/*
 * Fires once after DELAY milliseconds and hands a task that calls onSyncRun to client.sync with
 * the stored plugin, instead of calling it on the scheduler's thread.
 */
package de.drarerio.kc;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class SyncedScheduler extends Scheduler
{
	private JavaPlugin plugin;

	public SyncedScheduler(long delay, JavaPlugin p)
	{
		super(delay);
		
		this.plugin = p;
	}

	public SyncedScheduler(long delay, String name, JavaPlugin p)
	{
		super(delay, name);
		
		this.plugin = p;
	}
	
	
	public JavaPlugin getPlugin()
	{
		return plugin;
	}
	
	@Override
	public void onRun()
	{
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				onSyncRun();
			}
		};
		
		client.sync(r, this.plugin);
	}

	public abstract void onSyncRun();
}
