/*
 * Builds the setup page where the user picks how the first pump's mains supply is connected.
 * showAsRootWidget shows a default wiring picture and reads the reconfigurable phase measure for
 * pump 1. It sorts that measure's options by descending value, inflates one labelled radio row per
 * option and preselects the row matching the current reading. Clicking a label or a button goes
 * through selectOption, which checks only that row, stores the option value in the setup
 * delegate's motor map and swaps the picture. The image field and the checkViews map are filled
 * while the page is built and are read by later clicks.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitialSetupScreen3Pump1UI extends GuiWidget {

	/**
	 * Maps each row's sorted index to its radio button; keys run from 0 with no gaps, which the
	 * index loop in selectOption relies on.
	 */
	private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
	private ImageView image;
	private InitialSetupGuiContextDelegate gcd;

	public InitialSetupScreen3Pump1UI(GuiContext gc, String fullyQualifiedWidgetName, int widgetId) {
		super(gc, fullyQualifiedWidgetName, widgetId);
		// Keeps the first delegate of the setup type; selectOption writes through it, so it has to
		// be found before any click arrives.
		for (GuiContextDelegate delegate : gc.getListDelegate()) {
			if (delegate instanceof InitialSetupGuiContextDelegate) {
				gcd = (InitialSetupGuiContextDelegate) delegate;
				break;
			}
		}
		TrackerUtils.getTrackerInstance().trackPage("mainsPowerConnectionShown");
		Log.d("GuiWidget", "InitialSetupScreen2UI: mainsPowerConnectionShown");
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		ViewGroup cio2 = super.makeScrollView(rootLayout);

		{// connection image for pump 1

			ViewGroup loadableViewGroup = inflateViewGroup(R.layout.initialsetup_widget, cio2);
			image = (ImageView) loadableViewGroup.findViewById(R.id.r10k_image_1);

			image.setImageResource(R.drawable.lclcd_phase_neutral);
		}// End connection image for pump 1

		LdmMeasure measure1 = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_PHASE);

		// With no measure, or no options below, only the default picture is shown and no rows are
		// created.
		if (measure1 == null) {
			return;
		}

		List<LdmOptionValue> availableOptions = measure1.getAvailableOptions();

		if (availableOptions == null || availableOptions.isEmpty()) {
			return;
		}

		compare(availableOptions);

		for (int i = 0; i < availableOptions.size(); ++i) {
			final int position = i;
			final LdmOptionValue selectedOption = availableOptions.get(position);

			{
				ViewGroup loadableViewGroup = inflateViewGroup(R.layout.cio_widget, cio2);
				TextView textView = (TextView) loadableViewGroup.findViewById(R.id.measure_title);
				final RadioButton rb = (RadioButton) loadableViewGroup.findViewById(R.id.measure_radio);
				textView.setText(mapOptionValueToString(loadableViewGroup.getContext(), selectedOption));
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						selectOption(position, rb, selectedOption);

					}
				});

				rb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						selectOption(position, rb, selectedOption);

					}
				});
				if (selectedOption != null) {
					int value = selectedOption.getValue();
					// Preselects the row whose value equals the reading truncated to int, e.g. a
					// scaled 2.0 matches value 2. At this point checkViews holds only rows 0 to
					// i-1, so the uncheck loop covers earlier rows and this row is added right
					// after.
					if (value == (int) measure1.getScaledValue()) {
						selectOption(i, rb, selectedOption);
					}
				}

				checkViews.put(i, rb);
			}
		}
	}

	// sorts the options by value, highest first
	private void compare(List<LdmOptionValue> availableOptions) {
		Collections.sort(availableOptions, new Comparator<LdmOptionValue>() {
			@Override
			public int compare(LdmOptionValue lhs, LdmOptionValue rhs) {
				// Descending order: values 3, 1, 2 become 3, 2, 1; equal values compare as 0 and
				// keep their order because Collections.sort is stable.
				return lhs.getValue() < rhs.getValue() ? 1 : (lhs.getValue() > rhs.getValue() ? -1 : 0);
			}
		});
	}

	private void selectOption(int position, RadioButton rb, LdmOptionValue selectedOption) {
		// Unchecking by index from 0 to size-1 works because keys are consecutive; the put below
		// stores the same button again under its own key.
		for (int j = 0; j < checkViews.size(); ++j) {
			RadioButton radioButton = checkViews.get(j);
			radioButton.setChecked(false);
		}
		rb.setChecked(true);
		checkViews.put(position, rb);

		// The value is written under the pump 1 phase URI, the key for the stored choice, not
		// under the reconfig URI the options were read from.
		gcd.getMotorUriKeyValue().put(LdmUris.LCLCD_MOTOR_PROTECTION1_PHASE.getUri(), (float) selectedOption.getValue());
		// The picture follows the row's position in the sorted list, not the option value, so row
		// 0 (the highest value) maps to the first connection kind.
		MainConnection connection = MainConnection.getStatusFromInt(position);
		switch (connection) {
		case LCLCD_3_PHASE:
			image.setImageResource(R.drawable.lclcd_3_phase);
			break;
		case LCLCD_3_PHASE_n:
			image.setImageResource(R.drawable.lclcd_3_phase_n);
			break;
		case LCLCD_3_PHASE_l1n:
			image.setImageResource(R.drawable.lclcd_1_phase_l1_n);
			break;
		case LCLCD_3_PHASE_l2n:
			image.setImageResource(R.drawable.lclcd_1_phase_l2_n);
			break;
		default:
			break;
		}
	}
	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

}
