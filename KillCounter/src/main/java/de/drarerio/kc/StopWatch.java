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
		String ret = new String();
		
		// The division truncates before rounding, e.g. 119999 ms gives 1 minutes, 59 seconds.
		int secs = Math.round(time / 1000l);
		
		int rest = secs % 60;
		int mins = (secs - rest) / 60;
		
		ret = mins + " minutes, " + rest + " seconds";
		
		return ret;
	}
	
	public static int toDays(long ms)
	{
		// Whole hours divided by 24, truncated, e.g. 47 hours gives 1 day.
		int d = (toHours(ms) / 24);
		
		return d;
	}
	
	public static int toHours(long ms)
	{
		// Truncates, e.g. 5400000 ms gives 1.
		int h = (int) (ms / (1000*60*60));
		
		return h;
	}
	
	public void reset()
	{
		start = System.currentTimeMillis();
	}
}
