package com.hm.ew;

import java.util.LinkedList;

/**
 * TPS meter task, run every 600 ticks. Each run after an instance's first measures the ticks per
 * second of the interval since that instance's previous run; the latest ten figures are shared,
 * and read as the 30 s, 2 m and 5 m TPS.
 */
public class EntityWatchTPS implements Runnable
{
	// Ticks between two runs
	static final int INTERVAL_TICKS = 600;
	// Latest figures, newest first, at most ten
	private static final LinkedList<Double> figures = new LinkedList<Double>();
	// Disabled until a load starts the meter
	private static boolean disabled = true;
	// Time of this instance's previous run in nanoseconds, null before its first run
	private Long lastRun;

	@Override
	public void run()
	{
		this.measure(System.nanoTime());
	}

	// Records the figure of the interval that ends now, in nanoseconds
	void measure(long now)
	{
		// Every instance adds to the one shared list, so two running meters would mix their
		// figures.
		if (this.lastRun != null)
		{
			// The figure is 600 ticks over the elapsed seconds: a 30 s interval gives 20, a 15 s
			// one gives 40.
			figures.addFirst(INTERVAL_TICKS / ((now - this.lastRun) / 1e9));
			if (figures.size() > 10)
			{
				// Ten is the most mean ever reads, through get5mTPS.
				figures.removeLast();
			}
		}
		this.lastRun = now;
	}

	// Mean of the latest figures, at most count of them; 20 until one is measured
	private static double mean(int count)
	{
		if (figures.isEmpty())
		{
			return 20;
		}
		// The newest figures are first, so this averages the latest count of them, or all when
		// fewer are kept.
		return figures.subList(0, Math.min(count, figures.size())).stream().mapToDouble(Double::doubleValue).average().getAsDouble();
	}

	public static double get30sTPS()
	{
		return mean(1);
	}

	public static double get2mTPS()
	{
		return mean(4);
	}

	public static double get5mTPS()
	{
		return mean(10);
	}

	public static boolean getDisabled()
	{
		return disabled;
	}

	public static void setDisabled(boolean disabled)
	{
		EntityWatchTPS.disabled = disabled;
	}
}
