/*
 * Runs polling on its own low-priority daemon thread, which starts as soon as the object is
 * constructed. While the system is idle it asks the shared poll table for due items and hands them
 * to the subclass's doPoll; otherwise it sleeps for 200 ms. The loop ends only after kill sets the
 * volatile flag.
 */
package com.obnefen.r10k.ldm.impl;

import com.obnefen.r10k.Log;

import java.util.List;

public abstract class LdmPollManager extends Thread {
	private final String LOG = getClass().getSimpleName();
	private final LdmPollTableImpl pollTable;
	private volatile boolean killed;

	protected LdmPollManager(LdmPollTableImpl ldmPollTableImpl) {
		this.pollTable = ldmPollTableImpl;
		setDaemon(true);
		setName(getClass().getSimpleName());
		start();
	}

	public void kill() {
		killed = true;
	}

	@Override
	public void run() {
		setPriority(MIN_PRIORITY);
		while (!killed) {
			try {
				if (isSystemIdle()) {
					maybePoll();
				} else {
					Thread.sleep(200);
				}
			} catch (InterruptedException e) {
				Log.d(LOG, e.getMessage(), e);
			} catch (Exception e) {
				Log.e(LOG, e.getMessage(), e);
			}
		}
	}

	private void maybePoll() throws InterruptedException, Exception {
		List<LdmPollItem> pollableItems;
		long[] nextPollDelay = new long[1];

		// Determine what needs polling and how long until the next poll
		// needs to happen
		synchronized (this.pollTable) {
			// Selection and waiting happen under the table's monitor; wait releases the monitor,
			// and a notify on the table ends the wait early.
			pollableItems = this.pollTable.getAllPollableItems(nextPollDelay);

			if (pollableItems.isEmpty()) {
				long delay = nextPollDelay[0];

				// Without a positive delay, wait one second before checking again
				if (delay <= 0) {
					delay = 1000;
				}
				this.pollTable.wait(delay);
			}
		}

		// doPoll runs outside the lock, so the table stays usable during slow polls.
		if (!pollableItems.isEmpty()) {
			debugLog(pollableItems);
			doPoll(pollableItems);
		}
	}

	/**
	 * Polls every item in the poll table immediately.
	 * 
	 * @throws Exception
	 */
	public void pollAllItemsNow() throws Exception {
		// Runs on the caller's thread, polls every item regardless of when it is due, and takes no
		// lock on the table.
		List<LdmPollItem> pollableItems = this.pollTable.getAllItems();

		if (!pollableItems.isEmpty()) {
			debugLog(pollableItems);
			doPoll(pollableItems);
		}
	}

	private void debugLog(List<LdmPollItem> pollableItems) {
	}

	protected abstract void doPoll(List<LdmPollItem> listOfPollables) throws Exception;

	protected abstract boolean isSystemIdle();

}
