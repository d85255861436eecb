/*
 * Lets the user pick a pump alternation mode on a wheel, then writes the run-time and starts
 * enable flags to the pump and opens the matching follow-on screen. showAsRootWidget builds the
 * wheel list from the ALTERNATION_OPTIONS measure plus one added combined entry, sorts it by
 * value, and drops the lowest entry when the control mode reads as duty standby. It then
 * preselects the entry that matches the flags already on the pump. In the initial-setup flow the
 * OK button is hidden, and handleInitialSetupNext hands the chosen name to the setup delegate
 * instead of writing. availOptions, wheelView and mContext are filled by showAsRootWidget and read
 * by both handlers, so it must run first.
 */
package com.obnefen.r10k.gui.scala;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.EditorWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.WheelView;
import com.obnefen.r10k.gui.initialsetup.scala.InitialSetupGuiContextDelegateScala;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class AlternationOptionListWidget extends EditorWidget {

	/**
	 * Wheel entries in wheel order: wheel index i is availOptions.get(i), which handleOkClick,
	 * getSelectedType and handleInitialSetupNext rely on.
	 */
	private List<LdmOptionValue> availOptions = new ArrayList<LdmOptionValue>();
	private WheelView wheelView;

	private Context mContext;
	/**
	 * First InitialSetupGuiContextDelegateScala found among the context's delegates, or null when
	 * none is registered; null disables every setup-delegate branch.
	 */
	private InitialSetupGuiContextDelegateScala gcd;
	private boolean isInitialSetupFlow = false;

	public AlternationOptionListWidget(GuiContext gc, String name, int parentKey) {
		super(gc, name, parentKey);

		for (GuiContextDelegate delegate : gc.getListDelegate()) {
			if (delegate instanceof InitialSetupGuiContextDelegateScala) {
				gcd = (InitialSetupGuiContextDelegateScala) delegate;
				break;
			}

		}
	}

	/**
	 * Read only inside showAsRootWidget, so it has to be set before the widget is shown to choose
	 * the control-mode source and the OK button's visibility.
	 */
	public void setInitialSetupFlow(boolean flag) {
		isInitialSetupFlow = flag;
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void showAsRootWidget(ViewGroup root) {

		// Kept for the click handlers and getSelectedType, which resolve localized strings through
		// it.
		mContext = root.getContext();

		ViewGroup layout = inflateViewGroup(
				R.layout.initial_setup_scala_alternation, root);

		wheelView = new WheelView();

		LinearLayout alternationContainer = (LinearLayout) layout
				.findViewById(R.id.alternation_container);

		LdmMeasure alternationMeasure = gc.getCurrentMeasurements().getMeasure(
				LdmUris.ALTERNATION_OPTIONS);

		inflateViewGroup(R.layout.wheelwidget, alternationContainer);
		// Looked up from root rather than alternationContainer, so the search covers the whole
		// inflated tree.
		LinearLayout wheelFrame = (LinearLayout) root
				.findViewById(R.id.wheelwidget_horizontal);

		// Cleared so that showing the widget again does not add the same options and the combined
		// entry a second time.
		availOptions.clear();
		// With no available options the list stays empty and the method returns at the size check
		// below, before any adapter, OK button or tracking is set up.
		if (alternationMeasure.getAvailableOptions() != null) {
			availOptions.addAll(alternationMeasure.getAvailableOptions());
			availOptions.add(new LdmOptionValue(
					"alternation_on_both", 4));
			// Ascending by option value, so the added value-4 entry sorts after any supplied
			// options with lower values.
			Collections.sort(availOptions, (x, y) -> x.getValue() - y.getValue());
		}

		String controlModeStr = "";
		// In the setup flow the mode comes from the delegate's stored choice; otherwise it is
		// derived from the measure, where scaled value 1 maps to the duty-standby string and any
		// other value to duty assist.
		if (gcd != null && isInitialSetupFlow) {
			controlModeStr = gcd.getControlMode();
		} else {
			LdmMeasure controlMode = gc.getCurrentMeasurements().getMeasure(
					LdmUris.SCALA_CONTROLMODE);
			if (controlMode != null) {
				controlModeStr = (controlMode.getScaledValue()) == 1 ? mContext
						.getString(R.string.ov_dutystandby) : mContext
						.getString(R.string.ov_dutyassist);
			}
		}

		// Case-insensitive match against the localized duty-standby text; in that mode the
		// lowest-valued option, index 0 after sorting, is removed.
		if (availOptions.size() > 0
				&& controlModeStr.equalsIgnoreCase(mContext
						.getString(R.string.ov_dutystandby))) {
			availOptions.remove(0);
		}
		// Nothing to show: the wheel gets no adapter and the OK button keeps its layout default.
		if (availOptions.size() == 0)
			return;

		LdmOptionValueWheelViewAdapter adapter = new LdmOptionValueWheelViewAdapter(
				root.getContext(), availOptions);

		wheelView.setAdapter(adapter);
		wheelView.inflateInto(wheelFrame, 48 * 5);
		// Falls back to index 0 when no entry matches the current pump flags.
		wheelView.setSelectedItem(getSelectedType());

		Button okButton = (Button) alternationContainer
				.findViewById(R.id.general_ok_button);

		// During setup the choice is collected through handleInitialSetupNext rather than written
		// here.
		if (isInitialSetupFlow) {
			okButton.setVisibility(View.GONE);
		} else {

			okButton.setVisibility(View.VISIBLE);
			okButton.setOnClickListener(clickedView -> handleOkClick());
		}

		/**
		 * Track AlternationOptionListwidget Screen on Adobe Analytics
		 */
		TrackerUtils.getTrackerInstance().trackAdobeScreenState(
				"alternationOptionListWidgetShown",
				"alternationOptionListWidgetNavigated");

	}

	private void handleOkClick() {

		// The localized display name is what the comparisons below and the next screens match
		// against.
		final String alternationType = GuiWidget.mapOptionValueToString(
				mContext, availOptions.get(wheelView.getSelectedItemIndex())
						.getName());

		TrackerUtils.getTrackerInstance().trackAdobeStartState("okClicked",
				alternationType);

		// First argument is the run-time flag, second the starts flag: both gives (1,1), run time
		// (1,0), starts (0,1), and any other name (0,0).
		LinkedHashMap<LdmUri, Float> measurements = alternationType
				.equalsIgnoreCase(mContext.getString(R.string.ov_alternation_on_both)) ? constructDataLoad(
				1, 1)
				: (alternationType.equalsIgnoreCase(mContext
						.getString(R.string.ov_alternation_runtime)) ? constructDataLoad(
						1, 0)
						: (alternationType.equalsIgnoreCase(mContext
								.getString(R.string.ov_alternation_starts)) ? constructDataLoad(
								0, 1) : constructDataLoad(0, 0)));

		// On failure a long toast shows and the screen stays open; only success moves on.
		WriteDataUtil.writeDataToPump(gc, measurements,
				new WriteDataUtil.DataWriteCallBack() {

					@Override
					public void onSuccess() {
						navigateToNextScreen(alternationType);
					}

					@Override
					public void onFailure() {

						Toast.makeText(
								mContext,
								mContext.getString(R.string.firmware_update_failed_title),
								Toast.LENGTH_LONG).show();
					}

				});

	}

	private LinkedHashMap<LdmUri, Float> constructDataLoad(float i, float j) {
		// LinkedHashMap keeps the run-time flag ahead of the starts flag in the write.
		LinkedHashMap<LdmUri, Float> dataLoad = new LinkedHashMap<LdmUri, Float>();
		dataLoad.put(LdmUris.ALTERNATION_RUN_TIME_ENABLED, i);
		dataLoad.put(LdmUris.ALTERNATION_STARTS_ENABLED, j);

		return dataLoad;
	}

	private void navigateToNextScreen(String alternationType) {

		// The current widget is finished first; for a name matching none of the branches below,
		// nothing further is entered.
		gc.widgetFinished();

		// Run time and the combined option both open the run-time screen; it receives the type so
		// it can continue to the starts screen when both are chosen.
		if (alternationType.equalsIgnoreCase(mContext
				.getString(R.string.ov_alternation_runtime))
				|| alternationType.equalsIgnoreCase(gc.getContext().getString(
						R.string.ov_alternation_on_both))) {

			AlternationRunTimeWidget fragment = new AlternationRunTimeWidget(gc,
					name, GuiContext.WIDGET_ID.ALTERNATION_RUNTIME.hashCode());
			fragment.setInitialSetupFlow(false);
			fragment.setAlternationType(alternationType);
			gc.enterGuiWidget(fragment);

		} else if (alternationType.equalsIgnoreCase(gc.getContext().getString(
				R.string.ov_alternation_starts))) {

			AlternationStartsWidget fragment = new AlternationStartsWidget(gc,
					name, GuiContext.WIDGET_ID.ALTERNATION_RUNTIME.hashCode());
			fragment.setInitialSetupFlow(false);
			gc.enterGuiWidget(fragment);
		}
	}

	/**
	 * A flag counts as on only when its measure exists and its scaled value truncates to 1; for
	 * example run time 1 and starts 0 yield the run-time string, and two missing measures yield
	 * the no-alternation string.
	 */
	public static String getCurrentAlternationType(GuiContext gc) {

		boolean isAlternationOnRunTime = false;
		LdmMeasure runTimeSwich = gc.getCurrentMeasurements().getMeasure(
				LdmUris.ALTERNATION_RUN_TIME_ENABLED);
		if (runTimeSwich != null
				&& (int) runTimeSwich.getScaledValue() == 1) {
			isAlternationOnRunTime = true;
		}

		boolean isAlternationOnStarts = false;
		LdmMeasure startsSwich = gc.getCurrentMeasurements().getMeasure(
				LdmUris.ALTERNATION_STARTS_ENABLED);
		if (startsSwich != null
				&& (int) startsSwich.getScaledValue() == 1) {
			isAlternationOnStarts = true;
		}

		if (isAlternationOnRunTime && isAlternationOnStarts) {
			return gc.getContext().getString(R.string.ov_alternation_on_both);
		} else if (isAlternationOnRunTime) {
			return gc.getContext()
					.getString(R.string.ov_alternation_runtime);
		} else if (isAlternationOnStarts) {
			return gc.getContext().getString(R.string.ov_alternation_starts);
		} else {
			return gc.getContext().getString(R.string.ov_no_alternation);
		}
	}

	/**
	 * Linear search comparing localized names case-insensitively; the first match wins, and it
	 * searches the list after any duty-standby removal so indices line up with the wheel.
	 */
	private int getSelectedType() {

		String name = getCurrentAlternationType(gc);
		int selectedType = 0;

		for(int i = 0; i<availOptions.size(); i++) {
			String mappedName = GuiWidget.mapOptionValueToString(this.mContext, availOptions.get(i).getName());
			if (name.equalsIgnoreCase(mappedName)) {
				selectedType = i;
				break;
			}
		}

		return selectedType;
	}

	/**
	 * Does nothing without a delegate; otherwise needs showAsRootWidget to have filled the wheel
	 * and list.
	 */
	public void handleInitialSetupNext() {

		if (gcd != null)
			gcd.setAlternationType(GuiWidget.mapOptionValueToString(
					mContext, availOptions.get(
							wheelView.getSelectedItemIndex()).getName()));

	}

	/**
	 * Wheel adapter that shows each option through the same name mapping used for matching.
	 */
	public static class LdmOptionValueWheelViewAdapter extends
			WheelView.WheelViewAdapter<LdmOptionValue> {

		public LdmOptionValueWheelViewAdapter(Context context,
				List<LdmOptionValue> options) {
			super(context, options);
		}

		@Override
		protected String getDisplayName(LdmOptionValue ldmOptionValue) {

			return GuiWidget.mapOptionValueToString(context,
					ldmOptionValue.getName());
		}
	}

}
