/*
 * Renders the digital level-switch step of the setup wizard as a numbered list of rows (high
 * water, stop, pump starts, dry running) over a tank picture, ordered for the empty or filling
 * application type. Each row's title is matched against the titles of the available I/O terminal
 * groups to find that function's state URI. That URI's measured value seeds a toggle and a 1/0
 * entry in the setup delegate's shared map. Toggle clicks write the new state back into the same
 * map, so later wizard steps read the user's choice from there.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.IOUtils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;

public class InitialSetupDigitalScreen6UI extends GuiWidget {

	/**
	 * Found in the constructor; every read and write of setup values goes through its shared map,
	 * so showAsRootWidget assumes a delegate was registered.
	 */
	private InitialSetupGuiContextDelegate gcd;
	/**
	 * Row title whose terminal is always reported as configured once a measure exists, whatever
	 * the measured value.
	 */
	private String pumpOne = "Start pump 1";

	public InitialSetupDigitalScreen6UI(GuiContext gc, String name, int id) {
		super(gc, name, id);
		/*
		 * Keep the initial setup delegate, if present, for reading and
		 * storing values later.
		 */
		for (GuiContextDelegate del : gc.getListDelegate()) {
			if (del instanceof InitialSetupGuiContextDelegate) {
				gcd = (InitialSetupGuiContextDelegate) del;
				break;
			}
		}

	}

	@Override
	public void showAsRootWidget(ViewGroup rootViewGroup) {
		super.showAsRootWidget(rootViewGroup);
		final Context ctx = rootViewGroup.getContext();
		final ViewGroup visibleSlot = super.makeScrollView(rootViewGroup);

		ViewGroup initialPage = inflateViewGroup(
				R.layout.initialsetup_widget, visibleSlot);
		ImageView imageView = (ImageView) initialPage
				.findViewById(R.id.r10k_image_1);

		int level_Application = gcd.getUriKeyValue().get(
				LdmUris.LCLCD_APPLICATION_TYPE.getUri()).intValue();
		
		boolean pump1Visibility = AbstractInitialSetupWidget
				.isPump1Available(gc);

		boolean pump2Visibility = AbstractInitialSetupWidget
				.isPump2Available(gc);
		// Row number counting down, so the bottom row (dry run) is always 1.
		int k = 0;

		if (level_Application == 0) {
			int pumpCount = 4;
			if (!pump1Visibility) {
				pumpCount = 3;
			}

			// With both pumps available, k starts at 5: high water 5, pump 2 4, pump 1 3, stop 2,
			// dry run 1. With only pump 2 available, k starts at 4: high water 4, pump 2 3, stop
			// 2, dry run 1.
			k = pump2Visibility ? pumpCount + 1 : pumpCount;
			imageView.setImageResource(R.drawable.lclcd_empty_digital);

			// HIGH WATER LEVEL
			inflateCategory(visibleSlot, ctx, "high_water", k--, true,
					LdmUris.LCLCD_HIGH_LEVEL_STATUS);

			if (pump2Visibility) {
				inflateCategory(visibleSlot, ctx, "start_pump_2", k--, true,
						LdmUris.LCLCD_START_2_STATUS);
			}

			if (pump1Visibility) {
				inflateCategory(visibleSlot, ctx, "start_pump_1", k--, false,
						LdmUris.LCLCD_START_1_STATUS);
			}

			inflateCategory(visibleSlot, ctx, "stop", k--, false,
					LdmUris.LCLCD_STOP_LEVEL_STATUS);
			inflateCategory(visibleSlot, ctx, "dryrun", k, true, LdmUris.LCLCD_DRY_RUN_STATUS);
		} else if (level_Application == 1) {

			int pumpCount = 4;
			if (!pump1Visibility) {
				pumpCount = 3;
			}

			// Same numbering as the empty case; only the row order and the picture differ.
			k = pump2Visibility ? pumpCount + 1 : pumpCount;
			imageView.setImageResource(R.drawable.lclcd_filling_digital);

			// HIGH WATER LEVEL
			inflateCategory(visibleSlot, ctx, "high_water", k--, true,
					LdmUris.LCLCD_HIGH_LEVEL_STATUS);

			inflateCategory(visibleSlot, ctx, "stop", k--, false,
					LdmUris.LCLCD_STOP_LEVEL_STATUS);

			if (pump1Visibility) {
				inflateCategory(visibleSlot, ctx, "start_pump_1", k--, false,
						LdmUris.LCLCD_START_1_STATUS);
			}

			if (pump2Visibility) {
				inflateCategory(visibleSlot, ctx, "start_pump_2", k--, true,
						LdmUris.LCLCD_START_2_STATUS);
			}

			inflateCategory(visibleSlot, ctx, "dryrun", k, true,
					LdmUris.LCLCD_DRY_RUN_STATUS);
		}
	}

	/**
	 * Adds one row: a title, its number and a toggle. The flag named hidden makes the toggle
	 * visible when true and invisible when false. Invisible toggles still have their stored value
	 * written to the map.
	 */
	private void inflateCategory(final ViewGroup visibleSlot,
			final Context ctx, String categoryTitleId, int number,
			boolean hidden, final LdmUri LCLCD_DRY_RUN_STATUS) {

		ViewGroup categoryGroup = inflateViewGroup(
				R.layout.select_level_sensor_analog, visibleSlot);

		final TextView titleWidget = (TextView) categoryGroup
				.findViewById(R.id.r10k_text);
		final TextView numberTitle = (TextView) categoryGroup
				.findViewById(R.id.r10k_text_nummber);
		final ToggleButton toggleButton = (ToggleButton) categoryGroup
				.findViewById(R.id.r10k_initial_switch);

		if (hidden) {
			toggleButton.setVisibility(View.VISIBLE);

		} else {
			toggleButton.setVisibility(View.INVISIBLE);

		}
		// The rewritten title is both displayed and used to match terminal group titles, so both
		// strings must agree with what IOUtils.getDigitalInputValue produces.
		String title = mapStringKeyToString(ctx, "ov." + categoryTitleId);

		if (title.equals("Dry run")) {
			title = "Dry running";
		}

		// Three outcomes: a matching terminal with a measure stores 1 or 0 and may check the
		// toggle; a match without a state URI leaves it unchecked; no match unchecks and disables
		// it.
		if (isTerminalConfigured(title)) {
			String value = getConfiguredTerminal(title);
			if (!TextUtils.isEmpty(value)) {
				LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(
						new LdmUriImpl(value));

				if (measure != null) {
					// The scaled value is truncated toward zero, so for example 0.7 counts as not
					// configured and 1.2 as configured.
					boolean isConfigured = ((int) measure.getScaledValue()) != 0;
					if (title.equals(pumpOne))
						isConfigured = true;
					gcd.getUriKeyValue().put(value,
							isConfigured ? (float) 1 : (float) 0);
					if (hidden) {
						toggleButton.setChecked(isConfigured);
					}
				}
			} else
				toggleButton.setChecked(false);
		} else {
			toggleButton.setChecked(false);
			toggleButton.setEnabled(false);
		}

		titleWidget.setText(title);
		numberTitle.setText(number + "");
		// The label is read back from the displayed text at click time, and that text is the same
		// rewritten title used above.
		toggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String label = titleWidget.getText().toString();
				updateConfiguredTerminal(label, toggleButton);
			}
		});
	}

	/**
	 * Compares trimmed titles. When no groups are available yet, isCIOConfigured is called and the
	 * list is read again; a list that is still null counts as no match.
	 */
	private boolean isTerminalConfigured(String label) {
		if (getAvailableIOTerminalGroups() == null) {
			isCIOConfigured();
		}

		ArrayList<Group> group = getAvailableIOTerminalGroups();
		if (group == null) {
			return false;
		}
		for (int index = 0; index < group.size(); index++) {

			String functionUri = group.get(index).getFunctionUri();
			String title = IOUtils.getDigitalInputValue(
					IOUtils.getValues(new LdmUriImpl(functionUri)), gc.getContext());

			if (title.trim().equals(label.trim())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Keeps looping after a match, so every group whose title equals the label gets the toggle's 1
	 * or 0 under its own state URI. The comparison here is untrimmed.
	 */
	private void updateConfiguredTerminal(String label,
			ToggleButton toggleButton) {
		if (getAvailableIOTerminalGroups() == null) {
			isCIOConfigured();
		}

		ArrayList<Group> group = getAvailableIOTerminalGroups();

		if (group == null) {
			return;
		}
		for (int index = 0; index < group.size(); index++) {

			String stateUri = group.get(index).getStateUri();

			String functionUri = group.get(index).getFunctionUri();
			String title = IOUtils.getDigitalInputValue(
					IOUtils.getValues(new LdmUriImpl(functionUri)), gc.getContext());
			if (title.equals(label)) {
				gcd.getUriKeyValue().put(stateUri,
						toggleButton.isChecked() ? (float) 1 : (float) 0);

			}

		}
	}

	/**
	 * Returns the state URI of the first group with a non-empty title equal to the label, or an
	 * empty string when there is no match or no group list; callers treat empty as unconfigured.
	 */
	private String getConfiguredTerminal(String label) {
		if (getAvailableIOTerminalGroups() == null) {
			isCIOConfigured();
		}

		ArrayList<Group> group = getAvailableIOTerminalGroups();

		if (group == null) {
			return "";
		}
		for (int index = 0; index < group.size(); index++) {

			group.get(index).getIndex();

			String stateUri = group.get(index).getStateUri();

			String functionUri = group.get(index).getFunctionUri();
			String title = IOUtils.getDigitalInputValue(
					IOUtils.getValues(new LdmUriImpl(functionUri)), gc.getContext());

			if (title != null && !TextUtils.isEmpty(title)
					&& title.equals(label)) {
				return stateUri;
			}

		}
		return "";
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}
}
