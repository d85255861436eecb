package com.obnefen.r10k.gui;

/**
 * A widget refresh means that data for the widget is fetched and the displayed
 * elements are update. The RefreshKind can be either Manual or Background.
 * 
 */
public enum RefreshKind {
	/**
	 * A user triggered a refresh of the current widget, in order to have the
	 * newest data just in time for consumption.
	 */
	MANUAL,
	/**
	 * The operation is only to make sure that data does not become stale. This
	 * refresh should be a best effort approach for reaching the goal of
	 * updating the data.
	 */
	BACKGROUND
}
