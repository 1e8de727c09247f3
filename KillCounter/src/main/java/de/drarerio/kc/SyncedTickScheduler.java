/*
 * Turns each countdown tick into a syncedTick call, handed to client.sync with the plugin;
 * subclasses override syncedTick, which does nothing by default.
 */
package de.drarerio.kc;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class SyncedTickScheduler extends SyncedScheduler
{
	public SyncedTickScheduler(long delay, JavaPlugin p) {
		super(delay,p);
	}

	public SyncedTickScheduler(long delay, String name, JavaPlugin p) {
		super(delay,name,p);
	}

	
	/**
	 * Final so subclasses cannot skip the hand-off; secondsLeft is captured for the Runnable.
	 */
	@Override
	public final void tick(final long secondsLeft)
	{
		client.sync(new Runnable()
		{
			@Override
			public void run()
			{
				SyncedTickScheduler.this.syncedTick(secondsLeft);
			}
		}, super.getPlugin());
	}

	public void syncedTick(long secondsLeft)
	{}
}
