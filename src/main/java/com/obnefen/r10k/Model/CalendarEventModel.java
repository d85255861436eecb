package com.obnefen.r10k.Model;

import com.obnefen.r10k.ldm.LdmUri;

import java.util.Date;

/**
 * One calendar event of the pump: the slot URI it is stored in, its start and end (as dates and as
 * unix seconds), whether it is a single event, its action and, for weekly events, the day index and
 * the start and end hour and minute.
 */
public class CalendarEventModel {
	private LdmUri uri;
	private Date startDate;
	private Date endDate;
	private long startUnixTime;
	private long endUnixTime;
	private boolean singleEvent;
	private int actionType;
	private int dayIndex;
	private int startHour;
	private int startMin;
	private int endHrs;
	private int endMin;

	public LdmUri getUri() {
		return uri;
	}

	public void setUri(LdmUri uri) {
		this.uri = uri;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public long getStartUnixTime() {
		return startUnixTime;
	}

	public void setStartUnixTime(long startUnixTime) {
		this.startUnixTime = startUnixTime;
	}

	public long getEndUnixTime() {
		return endUnixTime;
	}

	public void setEndUnixTime(long endUnixTime) {
		this.endUnixTime = endUnixTime;
	}

	public boolean isSingleEvent() {
		return singleEvent;
	}

	public void setSingleEvent(boolean singleEvent) {
		this.singleEvent = singleEvent;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getDayIndex() {
		return dayIndex;
	}

	public void setDayIndex(int dayIndex) {
		this.dayIndex = dayIndex;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getStartMin() {
		return startMin;
	}

	public void setStartMin(int startMin) {
		this.startMin = startMin;
	}

	public int getEndHrs() {
		return endHrs;
	}

	public void setEndHrs(int endHrs) {
		this.endHrs = endHrs;
	}

	public int getEndMin() {
		return endMin;
	}

	public void setEndMin(int endMin) {
		this.endMin = endMin;
	}
}
