/*
 * Mutable value object that callers fill with prop and eVar slot values, an app kind, an app
 * state, a hierarchy string and an event number, then pass to TrackingHelper.track, which reads
 * each field back.
 */
package com.obnefen.appanalytics;

import com.obnefen.r10k.gui.GuiWidget;

import java.util.HashMap;
import java.util.Map;

public class Track {


	/**
	 * Keyed by slot number; setting the same slot twice keeps only the last value, and the getters
	 * hand out these live maps.
	 */
	private Map<Integer, String> props = new HashMap<>();
	private Map<Integer, String> eVars = new HashMap<>();
	private GuiWidget.App app = null;
	private String appState = null;
	private String hier;
	/**
	 * Zero means no event; TrackingHelper.track sends "event" plus this number only when it is
	 * non-zero.
	 */
	private int eventId = 0;

	public void setProp(Integer i, String val) {
		props.put(i, val);
	}

	public void setEvar(Integer i, String val) {
		eVars.put(i, val);
	}

	public void setApp(GuiWidget.App app) {
		this.app = app;
	}

	public Map<Integer, String> getProps() {
		return props;
	}

	public Map<Integer, String> getEvars() {
		return eVars;
	}

	public GuiWidget.App getApp() {
		return app;
	}

	public void setAppState(String appState) {
		this.appState = appState;
	}

	public String getAppState() {
		return appState;
	}

	@Override
	public String toString() {
		return "Track [props=" + props + ", eVars=" + eVars + ", app=" + app
				+ ", eventId=" + eventId + "]";
	}

	public void setHier(String hier) {
		this.hier = hier;
	}

	public String getHier() {
		return hier;
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}
}
