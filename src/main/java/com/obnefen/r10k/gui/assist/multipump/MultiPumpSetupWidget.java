/*
 * Acts as the root of the multi-pump assist. The master description arrives as a parameter before
 * display and is passed to the model. When shown, it stops the search countdown, creates a
 * MultipumpSetupModel and stores it in the assist delegate's map under one key, then starts the
 * setup-type step. Later steps fetch that same model through getModel, so showAsRootWidget must
 * run before any of them read or write it.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.content.Context;
import android.view.ViewGroup;

import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.assist.AbstractAssistWidget;
import com.obnefen.r10k.gui.assist.AssistGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.geni.GeniDeviceListEntry;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MultiPumpSetupWidget extends AbstractAssistWidget {
	public static final String MULTIPUMP_MODEL_KEY = "MULTIPUMP_MODEL_KEY";
	private LdmUriImpl masterDescription;
	public MultiPumpSetupWidget(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public void showAsRootWidget(ViewGroup root) {
		super.showAsRootWidget(root);

		TrackerUtils.getTrackerInstance().trackPageWithParam("multiPumpSetupWidgetShown",
				"multiPumpSetupWidgetNavigate");

		Context ctx = root.getContext();

		SearchCountDown.INSTANCE.stopTimer();

		// A new model is created on every display and replaces any earlier one in the map, so
		// earlier selections are dropped.
		MultipumpSetupModel model = new MultipumpSetupModel(masterDescription, gc);

		AssistGuiContextDelegate assistGuiContextDelegate = (AssistGuiContextDelegate) gc.getDelegate();
		assistGuiContextDelegate.putInAssistMap(MULTIPUMP_MODEL_KEY, model);

		// The first step's id is offset by 10 from this widget's id; for example, root id 200
		// gives 210.
		startNext(new ChooseSetupTypeWrapper(gc, getTopTitle(ctx), getId() + 10));
	}

	/**
	 * Returns null when the context has no delegate. The cast assumes any delegate present is an
	 * AssistGuiContextDelegate, and the lookup yields null until the root widget has stored a
	 * model.
	 */
	public static MultipumpSetupModel getModel(GuiContext gc) {
		AssistGuiContextDelegate assistGuiContextDelegate = (AssistGuiContextDelegate) gc.getDelegate();
		if (assistGuiContextDelegate == null)
			return null;
		return (MultipumpSetupModel) assistGuiContextDelegate.getFromAssistMap(MULTIPUMP_MODEL_KEY);
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup props) {
		super.addUrisForRootWidget(props);
		props.addChild(LdmUris.IS_MULTI_PUMP_MEMBER);
		props.addChild(LdmUris.UNITADDRESS);
		props.addChild(LdmUris.GENIAIR_NWK_ID);
		props.addChild(LdmUris.GENIAIR_PAN_ID);
		props.addChild(LdmUris.RADIO_CHANNEL_URI);
	}

	@Override
	public void addParam(String paramName, String paramValue) {
		// The key is matched case-insensitively; every other parameter goes to the superclass.
		if ("master_description".equalsIgnoreCase(paramName)) {
			masterDescription = new LdmUriImpl(paramValue);
		} else
			super.addParam(paramName, paramValue);
	}

	@Override
	public boolean inhibitBackgroundPoll() {
		return true;
	}

	@Override
	public boolean skipWidgetOnReturn() {
		return true;
	}

	/**
	 * Holds the state of one setup run, which the step wrappers fill in one after another.
	 */
	public static class MultipumpSetupModel {

		private LdmOptionValue selectedTPMode;
		private List<GeniDeviceListEntry> slaveDevices;
		private Collection<GeniDeviceListEntry> allOtherDevices;
		private List<LdmDevice> switchDevices;

		/**
		 * Both channel flags start true until a step overwrites them.
		 */
		private boolean channelIsRadio = true;
		private boolean channelIsBus = true;
		public final LdmUri masterDescriptionUri;

		public void setSelectedTPMode(LdmOptionValue selectedTPMode) {
			this.selectedTPMode = selectedTPMode;
		}

		public LdmOptionValue getSelectedTPMode() {
			return selectedTPMode;
		}

		private final GuiContext gc;

		public MultipumpSetupModel(LdmUri masterDescriptionUri, GuiContext gc) {
			this.masterDescriptionUri = masterDescriptionUri;
			this.gc = gc;
			this.slaveDevices = new ArrayList<>();
		}

		public void setSlaveDevices(List<GeniDeviceListEntry> slaveDevices) {
			this.slaveDevices = slaveDevices;
		}

		public List<GeniDeviceListEntry> getSlaveDevices() {
			return slaveDevices;
		}

		public void setAllOtherDevices(Collection<GeniDeviceListEntry> allOtherDevices) {
			this.allOtherDevices = allOtherDevices;
		}

		public Collection<GeniDeviceListEntry> getAllOtherDevices() {
			return allOtherDevices;
		}

		public void setSwitchDevices(List<LdmDevice> switchDevices) {
			this.switchDevices = switchDevices;
		}

		public List<LdmDevice> getSwitchDevices() {
			return switchDevices;
		}

		public void setChannelIsRadio(boolean channelIsRadio) {
			this.channelIsRadio = channelIsRadio;
		}

		public boolean isChannelIsRadio() {
			return channelIsRadio;
		}

		public void setChannelIsBus(boolean channelIsBus) {
			this.channelIsBus = channelIsBus;
		}

		public boolean isChannelIsBus() {
			return channelIsBus;
		}

		/**
		 * Resets only the TP mode and the slave list; the channel flags, the other-device list and
		 * the switch list are kept.
		 */
		public void clear() {
			selectedTPMode = null;
			slaveDevices.clear();
		}

		/**
		 * Allows 3 slaves only for an MGE_H device in cascade mode, and 1 otherwise. Because of
		 * short-circuiting, getName is called on selectedTPMode only for MGE_H, so the mode must
		 * be set first in that case.
		 */
		public int getMaximumSlaveDevices() {
			return LdmUtils.isMGE_H(gc.getCurrentMeasurements())
					&& selectedTPMode.getName().equals("tp_mode_cascade")
					? 3
					: 1;
		}

	}

}
