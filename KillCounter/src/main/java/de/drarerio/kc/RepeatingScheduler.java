package de.drarerio.kc;

public abstract class RepeatingScheduler extends Scheduler
{
	private int runs = 0;

	public RepeatingScheduler(long delay) {
		super(delay);
	}
	
	public RepeatingScheduler(long delay, String name) {
		super(delay, name);
	}

	@Override
	public void onRun()
	{
		// run() sets done before calling onRun; reset clears it and restarts the watch, so the
		// loop waits out another full delay.
		super.reset();
		// Counted before onRepeatedRun, so getRuns includes the run in progress.
		runs++;
		
		onRepeatedRun();
	}
	
	public abstract void onRepeatedRun();
	
	/**
	 * 
	 * @return total amount of runs including the current running one
	 */
	public int getRuns() {
		return runs;
	}
}
