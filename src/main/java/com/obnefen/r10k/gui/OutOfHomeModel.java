/*
 * A plain holder whose setters store and return values unchanged. Nothing links the display texts,
 * the unix times and the Date fields, so callers must set each form themselves.
 */
package com.obnefen.r10k.gui;

import java.util.Date;

/**
 * The out-of-home (holiday) event: enabled or not, with its start and end both as display text
 * and as unix time in seconds.
 */
public class OutOfHomeModel {
	/**
	 * Holds false until setToggleStatus(true) is called, as for any boolean field.
	 */
	private boolean toggleStatus;
	private String startDate;
	private String endDate;
	/**
	 * Start and end are stored without any check on their order, so an end before the start is
	 * kept as given.
	 */
	private long startDateUnix;
	private long endDateUnix;
	private Date eventStartDate;
	private Date eventEndDate;

	public boolean isToggleStatus() {
		return toggleStatus;
	}

	public void setToggleStatus(boolean toggleStatus) {
		this.toggleStatus = toggleStatus;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public long getStartDateUnix() {
		return startDateUnix;
	}

	public void setStartDateUnix(long startDateUnix) {
		this.startDateUnix = startDateUnix;
	}

	public long getEndDateUnix() {
		return endDateUnix;
	}

	public void setEndDateUnix(long endDateUnix) {
		this.endDateUnix = endDateUnix;
	}

	public void setEventStartDate(Date eventStartDate) {
		this.eventStartDate = eventStartDate;
	}

	public void setEventEndDate(Date eventEndDate) {
		this.eventEndDate = eventEndDate;
	}
}
