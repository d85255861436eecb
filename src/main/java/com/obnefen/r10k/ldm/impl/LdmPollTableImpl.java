package com.obnefen.r10k.ldm.impl;

import android.os.SystemClock;

import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmPollTable;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Poll items ordered by their natural ordering, so LdmPollItem must be Comparable. Every change
 * calls notifyAll so whoever waits on this monitor recomputes its sleep.
 */
public class LdmPollTableImpl implements LdmPollTable {

    private static final long INITIAL_DELAY = 10;
    private static final long TIME_WRAPPED_LIMIT = 1000000;

    PriorityQueue<LdmPollItem> queue = new PriorityQueue<LdmPollItem>();

    @Override
    public synchronized void addItem(LdmPollItem item) {
        // A new item waits INITIAL_DELAY (10 ms) before its first poll, whatever its interval.
        item.setNextPollNoEarlierThan(SystemClock.uptimeMillis() + INITIAL_DELAY);
        queue.add(item);
        notifyAll(); // Wakeup the processor, so it can fall asleep again with a new deadline.
    }

    @Override
    public synchronized boolean removeItem(LdmPollItem item) {
        boolean result = queue.remove(item);
        notifyAll(); // Wakeup the processor, so it can fall asleep again with a new deadline.
        return result;
    }

    @Override
    public LdmPollItem addGroup(LdmDevice device, LdmValueGroup group, int pollInterval) {
        // The child list is copied, so later changes to the group do not alter this item.
        LdmPollItem result = new LdmPollItem(device, new ArrayList<LdmUri>(group.getChildren()), pollInterval);
        addItem(result);
        return result;
    }

    @Override
    public LdmPollItem pollOnce(LdmDevice device, LdmValueGroup group, PollOnceStatus pollOnceStatus) {
        LdmPollItem result = new LdmPollItem(device, new ArrayList<LdmUri>(group.getChildren()), pollOnceStatus);
        addItem(result);
        return result;
    }

    synchronized void removeAllForDevice(LdmDevice device) {
        for (Iterator<LdmPollItem> iterator = queue.iterator(); iterator.hasNext();) {
            LdmPollItem item = iterator.next();
            if (device.equals(item.getDevice()))
                iterator.remove();
        }
        notifyAll(); // Wakeup the processor, so it can fall asleep again with a new deadline.
    }

    /**
     * Return a list of items that should be polled now and remove them from this container.
     * Items with a positive poll interval are requeued for the next round.
     *
     * @param deadline_out receives the delay, in ms, until the next item should be retrieved
     * @return queued items - never null
     */
    synchronized List<LdmPollItem> getAllPollableItems(long[] deadline_out) throws InterruptedException {
        final LdmPollItem firstItem = queue.peek();
        if (firstItem == null) return Collections.emptyList(); // Peek: is there is anything in the queue at all?

        final long sysTime = SystemClock.uptimeMillis();
        List<LdmPollItem> result = new ArrayList<LdmPollItem>();
        // Starts at 1,000,000 ms, so if nothing sleeps afterwards the caller waits at most that
        // long.
        long deadline = TIME_WRAPPED_LIMIT;

        while (! queue.isEmpty()) {
            // A delay of zero or less counts as due. Example: due
            // at 5000, sysTime 5003, delay -3, polled now.
            long delay = queue.peek().getNextPollNoEarlierThan() - sysTime;

            if ( 0 < delay ) { // FIXME this is to prevent poisoning if time wraps
                deadline = Math.min(delay, TIME_WRAPPED_LIMIT);
                break; // First sleeping item was found
            }

            // An awakening item found.
            LdmPollItem slept = queue.remove();
            result.add(slept);
        }

        // Re-enqueue the items so they can be processed again with the current delay settings.
        requeueItemForNextRound(sysTime, result);

        // If the queue is not empty, the deadline for the next obligation is the next item in the queue.
        if ( ! queue.isEmpty() ) {
            long delay = queue.peek().getNextPollNoEarlierThan() - sysTime;
            // The head may now be a requeued item due before the sleeper found above, so keep the
            // smaller positive delay.
            deadline = (0 < delay && delay < deadline)? delay : deadline; // FIXME this is to prevent poisoning if time wraps
        }

        // Return next obligation
        deadline_out[ 0 ] = deadline;

        return result;
    }

    /**
     * Return all items in the queue - not to be modified by caller
     */
    public synchronized List<LdmPollItem> getAllItems() {
        // Snapshot in the heap's internal order, not in poll order.
        return new ArrayList<LdmPollItem>(queue);
    }


    private void requeueItemForNextRound(long sysTime, List<LdmPollItem> list) {
        for (LdmPollItem item : list) {
            int pollInterval = item.getPollInterval();
            if (pollInterval > 0) {
                item.setNextPollNoEarlierThan(sysTime + pollInterval);
                queue.add(item);
            }
        }
    }
}
