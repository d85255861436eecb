package com.obnefen.r10k.ldm;

import com.obnefen.r10k.ldm.impl.LdmPollItem;

public interface LdmPollTable {
	/**
	 * Adds a poll item for the given device and value group.
	 * 
	 * @param pollPeriod the poll period of the item.
	 */

	LdmPollItem addGroup(LdmDevice device, LdmValueGroup group, int pollPeriod
								);
	
	/**
	 * Polls the value group once and reports the outcome to the status.
	 *  
	 * @param device
	 * @param group
	 * @param status
	 */
	public LdmPollItem pollOnce(LdmDevice device, LdmValueGroup group, PollOnceStatus status);

	/**
	 * Outcome callbacks for pollOnce: completed when the poll finished, timedOut when it did not
	 * in time.
	 */
	public interface PollOnceStatus {
    public void completed();
    public void timedOut();
  }

	/**
	 * Removes an item returned by addGroup or pollOnce, or one passed to addItem.
	 */
	boolean removeItem(LdmPollItem result);


	/**
	 * adds the item to the poll table.
	 * @param item
	 */
	void addItem(LdmPollItem item);
}
