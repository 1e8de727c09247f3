/*
 * Measures the milliseconds since construction or the last reset, and formats or converts
 * durations.
 */
package de.drarerio.kc;

import java.io.Serializable;

public class StopWatch implements Serializable
{
	private static final long serialVersionUID = 6101044844838576674L;
	
	long start = System.currentTimeMillis();
	
	public long getEllapsedTime()
	{
		return (System.currentTimeMillis() - start);
	}
	
	public static long getCurrentTime()
	{
		return System.currentTimeMillis();
	}
	
	public String toString(long time)
	{
		// For example, 125000 ms gives 125 seconds, which is 2 minutes, 5 seconds.
		int secs = Math.round(time / 1000l);
		
		int rest = secs % 60;
		int mins = (secs - rest) / 60;
		
		return mins + " minutes, " + rest + " seconds";
	}
	
	/**
	 * Counts whole days from whole hours: 90000000 ms is 25 hours, so 1 day.
	 */
	public static int toDays(long ms)
	{
		return toHours(ms) / 24;
	}
	
	public static int toHours(long ms)
	{
		return (int) (ms / (1000*60*60));
	}
	
	public void reset()
	{
		start = System.currentTimeMillis();
	}
}
