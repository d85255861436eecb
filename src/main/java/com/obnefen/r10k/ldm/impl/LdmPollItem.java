/*
 * Describes one scheduled poll: a device, the uris to read on it, a repeat interval and the
 * earliest time it may next run. Items sort by that earliest time. One-shot items carry a status
 * object instead of an interval.
 */
package com.obnefen.r10k.ldm.impl;

import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmPollTable;
import com.obnefen.r10k.ldm.LdmUri;

import java.util.List;

public class LdmPollItem implements Comparable<LdmPollItem> {
	private final LdmDevice device;
	private final List<LdmUri> uriList;
	private long nextPollNoEarlierThan;
	private final int pollInterval;
	private LdmPollTable.PollOnceStatus pollOnceStatus;

	public LdmPollItem(LdmDevice device, List<LdmUri> uri, int pollInterval) {
		if (device == null) {
			throw new IllegalArgumentException("device is mandatory");
		} else if (uri == null) {
			throw new IllegalArgumentException("uri is mandatory");
		}

		this.device = device;
		this.uriList = uri;
		this.pollInterval = pollInterval;
	}

	/**
	 * Creates item for one-time polling.
	 */
	public LdmPollItem(LdmDevice device, List<LdmUri> uri, LdmPollTable.PollOnceStatus pollOnceStatus) {
		// One-shot items use an interval of 0; periodic items leave pollOnceStatus null, and
		// getOnCompletion then returns null.
		this(device, uri, 0);
		this.pollOnceStatus = pollOnceStatus;
	}

	void setNextPollNoEarlierThan(long nextPollNoEarlierThan) {
		this.nextPollNoEarlierThan = nextPollNoEarlierThan;
	}

	public LdmDevice getDevice() {
		return device;
	}

	public long getNextPollNoEarlierThan() {
		return nextPollNoEarlierThan;
	}

	public int getPollInterval() {
		return pollInterval;
	}

	public List<LdmUri> getUri() {
		return uriList;
	}

	// Must be consistent with equals
	@Override
	public final int hashCode() {
		// Identity hash, matching identity equality
		return System.identityHashCode(this);
	}

	// Must be consistent with hashcode
	@Override
	public final boolean equals(Object obj) {
		// Identity equality lets two items with the same device and uris coexist in collections as
		// separate entries.
		return this == obj;
	}

	@Override
	public String toString() {
		return uriList + ".interval=" + pollInterval;
	}

	@Override
	public int compareTo(LdmPollItem another) {
		// Sorts in ascending order of the earliest next poll time, so the item due soonest comes
		// first.
		return (int) (this.nextPollNoEarlierThan - another.nextPollNoEarlierThan);
	}

	public LdmPollTable.PollOnceStatus getOnCompletion() {
		return this.pollOnceStatus;
	}

}
