/*
 * Runs one delayed callback per instance on its own thread, which is started from the constructor
 * after the instance is added to a static list. The thread checks the elapsed time about once per
 * millisecond, calls tick once for each whole second that passes with the seconds left, and calls
 * onRun once DELAY milliseconds have passed. unloadAll interrupts every registered scheduler that
 * has not finished.
 */
package de.drarerio.kc;

import java.util.ArrayList;

public abstract class Scheduler implements Runnable
{
	private static ArrayList<Scheduler> POOL = new ArrayList<Scheduler>();
	
	public final long DELAY;
	
	private String name = "<unnamed>";
	
	private Thread t;
	
	private StopWatch ticker = new StopWatch();
	private boolean done = false;
	private long lasttick = 0L;

	public Scheduler(long delay)
	{
		this.DELAY = delay;
		
		Scheduler.POOL.add(this);
		
		client.debug("Created new unnamed scheduler with delay " + delay);
		
		init();
	}

	public Scheduler(long delay, String name)
	{
		this.DELAY = delay;
		this.name = name;
		
		Scheduler.POOL.add(this);
		
		client.debug("Created new scheduler named '" + name + "' with delay " + delay);
		
		init();
	}

	private void init()
	{
		t = new Thread(this, name);
		
		t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread thread, Throwable th)
			{
				client.error("An unexpected error occured. Please see log for details and restart server.");
				client.error("Caused by: Thread '" + thread.getName() + "' E:'" + th.getMessage() + "'");
				th.printStackTrace();
			}
		});
		
		t.start();
	}


	protected void setDone(boolean b) {
		this.done = b;
	}
	
	/**
	 * Restarts the timer and clears done; called from inside onRun, this keeps the run loop going
	 * for another full DELAY.
	 */
	public void reset()
	{
		ticker.reset();
		
		this.done = false;
	}


	public void tick(long secondsLeft)
	{}
	
	public long getDelaySeconds()
	{
		return DELAY / 1000L;
	}

	public void run()
	{
		ticker.reset();

		while(!done)
		{
			long ell = ticker.getEllapsedTime();
			
			if(ell >= DELAY)
			{
				done = true;
				onRun();
			}
			else {
				
				// With DELAY 5000 and 2300 ms elapsed, ells is 2 and tick receives 3. lasttick
				// starts at 0, so the first tick comes at second 1.
				int ells = (int)(ell / 1000L);
				
				if(lasttick != ells)
				{
					lasttick = ells;
					
					tick(getDelaySeconds() - ells);
				}
				
				try
				{
					Thread.sleep(1L);
				}
				catch(InterruptedException e) {
					done = true;
					break;
				}
			}
		}
	}

	public void kill()
	{
		client.debug("Scheduler '" + name + "' with delay " + DELAY + " was killded @ell " + ticker.getEllapsedTime());
		
		t.interrupt();
	}

	public boolean isDone()
	{
		return done;
	}
	
	
	public abstract void onRun();
	
	
	public static void unloadAll()
	{
		for(Scheduler s : Scheduler.POOL)
			if(!s.isDone())
				s.kill();
	}
}
