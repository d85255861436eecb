package com.obnefen.r10k.gui;

/**
 * One bar of the 2D histogram: the day (or month offset), the run time in hours and the number of
 * starts.
 */
public class Histogram2DGraphData {
	private int days;
	private float runtime;
	int starts;

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public float getRuntime() {
		return runtime;
	}

	public void setRuntime(float runtime) {
		this.runtime = runtime;
	}

	public int getStarts() {
		return starts;
	}

	public void setStarts(int starts) {
		this.starts = starts;
	}
}
