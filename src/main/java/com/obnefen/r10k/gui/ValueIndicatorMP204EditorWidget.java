/*
 * Edits four pump limits on a slider view, shown next to the live actual value and an optional
 * norm: lower alarm, lower warning, upper warning and upper alarm, at indices 0 to 3. addParam
 * fills the URIs and the inner VindicatorState, which keeps each limit twice: as a domain value in
 * measurement units (or as a percent of the norm), and as a ratio from 0 to 1 across minvalue to
 * maxvalue. Measurement notifications refresh the domain values, updateViewValues turns them into
 * ratios, and updateViews pushes ratios, the indicator position and texts into the views. Slider
 * drags and keyboard entries go back through calcDomainLimitValueFromViewValue. The OK button
 * writes every visible limit and its enable option in one request set.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kAndroid11;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmMeasureUnit;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.text.DecimalFormat;
import java.text.ParseException;

public class ValueIndicatorMP204EditorWidget extends EditorWidget {

	public ValueIndicatorMP204EditorWidget(GuiContext gc, String layout, int title) {
		super(gc, layout, title);
	}

	private static final String TAG = "ValueIndicatorMP204EditorWidget";

	private TextView current_left_text;
	private TextView current_right_text;
	private View current_left;
	private View current_right;
	private ImageView current_left_alarm;
	private ImageView current_right_alarm;
	private TextView current_m204_text;
	private ImageView current_m204_alarm;
	private R10kEditText norm_textView;
	/**
	 * When set and measured, these override the minvalue and maxvalue that updateMaxValueAndRange
	 * derives from parameters, norm factors or range.
	 */
	private LdmUriImpl max_uri;
	private LdmUriImpl min_uri;
	private ValueIndicatorMP204View valueIndicatorView;
	private KeyboardNumericView keyboard;
	/**
	 * Indexed like the limits: 0 lower alarm, 1 lower warning, 2 upper warning, 3 upper alarm;
	 * unit_unittext, pump_limit_uris and pump_limit_enable use the same order, as addParam shows.
	 */
	private R10kEditText[] limit_textView = new R10kEditText[4];
	private VindicatorState state = new VindicatorState();
	private TextView[] unit_unittext = new TextView[4];
	private LdmUri norm_uri = null;
	private LdmUri actual_value_uri = null;
	private LdmUri[] pump_limit_uris = new LdmUri[4];
	/**
	 * A null entry means the limit has no enable switch: it is read as enabled, never counts as
	 * disabled, and handleOkClicked sends no option for it.
	 */
	private LdmUri[] pump_limit_enable = new LdmUri[4];

	private enum State {
		WARNING, ALARM, OK
	}

	private class VindicatorState {
		public boolean showNormValue = false;

		/**
		 * A limit counts as disabled only when it has an enable URI and its slider ratio sits at
		 * the outer end of its side: 0 for the two lower limits, 1 for the two upper ones.
		 */
		public boolean isDisabled(int idx) {
			if (!isDisablingEnabled(idx))
				return false;

			if (idx < 2) {
				if (valueIndicatorView.getLimit(idx) == 0f)
					return true;
				if (idx == 1)
					if (valueIndicatorView.getLimit(1) == 0f)
						return true;
			} else {
				if (valueIndicatorView.getLimit(idx) == 1f)
					return true;
				if (idx == 2)
					if (valueIndicatorView.getLimit(2) == 1f)
						return true;
			}

			return false;
		}

		/**
		 * Inverse of the percentage mapping in updateViewValues, applied whenever the flag is set.
		 * Example with minvalue 0, absRange 200, norm 100: view 0.4 gives 80, so index 0 yields (1
		 * - 0.8) * 100 = 20 and index 2 yields (0.8 - 1) * 100 = -20.
		 */
		public float calcDomainLimitValueFromViewValue(int idx, float view_value) {
			if (domainPumpLimitIsPercentage[idx]) {
				if (idx < 2) {
					return (1f - (view_value * absRange + minvalue) / domainNormValue)
							* 100f;
				} else {
					return ((view_value * absRange + minvalue) / domainNormValue - 1f) * 100f;
				}
			} else {
				return view_value * absRange + minvalue;
			}
		}

		private boolean hasNorm = false;

		private boolean hasMaxFactor = false;
		private boolean hasActualValue = false;

		/**
		 * Domain values are scaled measurement values, in the measurement's base unit.
		 */
		private float domainNormValue = 0f;

		private float domainActualValue = 0f;
		/**
		 * Holds what the device stores: a plain scaled value, or a percent distance from the norm
		 * where domainPumpLimitIsPercentage is set for that index.
		 */
		private float[] domainPumpLimitValue = new float[4];
		public boolean[] domainPumpLimitIsPercentage = { false, false, false,
				false };

		private String actual_value_unit = null;
		private String limitUnit = null;

		private String normUnit = null;

		private boolean visibility[] = { false, false, false, false };

		/**
		 * Ratios relative to minvalue and absRange, so 0 is the left end and 1 the right end;
		 * values outside the range give ratios outside 0 to 1.
		 */
		private float actual_value_ratio = 0f;

		private float pump_limit_values[] = { 0f, 0f, 0f, 0f };

		/**
		 * Both factors multiply the norm. A min factor of 0 counts as unset, while the max factor
		 * uses hasMaxFactor, so a max factor of 0 still applies.
		 */
		private float slider_max_factor = 0f;
		private float slider_min_factor = 0f;

		private float maxvalue = 0f;
		private float minvalue = 0f;
		/**
		 * Fraction set from a "maxvalue" parameter ending in "%"; it scales a limit measurement's
		 * maximum.
		 */
		private float maxrange = 0f;

		/**
		 * If maxvalue equals minvalue this is 0, and the float divisions by it give infinity or
		 * NaN rather than throwing.
		 */
		private float absRange;

		/**
		 * Precedence: norm factors, else maxrange; then a measured min_uri or max_uri overrides
		 * either bound. Fixed maxvalue and minvalue parameters stay in force when nothing
		 * overrides them.
		 */
		private void updateMaxValueAndRange() {
			if (hasNorm) {
				if (slider_min_factor != 0f)
					minvalue = domainNormValue * slider_min_factor;
				if (hasMaxFactor) {
					maxvalue = domainNormValue * slider_max_factor;
				}
			} else if (maxrange != 0f) {
				// Uses the highest-indexed limit that has a measurement. Example: maxrange 1.5 and
				// a maximum scaled value of 10 give maxvalue 15.
				for (int i = 3; i >= 0; i--) {
					LdmMeasure measure = gc.getCurrentMeasurements()
							.getMeasure(pump_limit_uris[i]);
					if (measure != null) {
						maxvalue = (float) (maxrange * measure
								.getMaxScaledValue());
						break;
					}
				}
			}
			if (min_uri != null) {
				LdmMeasure minMeasure = gc.getCurrentMeasurements()
						.getMeasure(min_uri);
				if (minMeasure != null)
					minvalue = (float) minMeasure.getScaledValue();
			}
			if (max_uri != null) {
				LdmMeasure maxMeasure = gc.getCurrentMeasurements()
						.getMeasure(max_uri);
				if (maxMeasure != null)
					maxvalue = (float) maxMeasure.getScaledValue();
			}
			absRange = maxvalue - minvalue;
		}

		/**
		 * Must run after the domain values change, since it first recomputes the range and then
		 * derives every ratio from it.
		 */
		public void updateViewValues() {
			updateMaxValueAndRange();
			for (int i = 0; i < 4; i++) {
				if (visibility[i]) {
					float domainLimitVal = domainPumpLimitValue[i];
					float limit;
					// Without a norm, a percentage-flagged value is read as an absolute value.
					if (domainPumpLimitIsPercentage[i] && hasNorm) {
						double domainLimit = domainPercentageToLimit(i,
								domainLimitVal);
						limit = (float) ((domainLimit - minvalue) / absRange);
					} else {
						limit = (domainLimitVal - minvalue) / absRange;
					}
					pump_limit_values[i] = limit;
				}
			}
			if (hasActualValue) {
				actual_value_ratio = (domainActualValue - minvalue) / absRange;
			}
		}

		/**
		 * Lower limits sit below the norm and upper limits above it. Example: norm 100 and 20
		 * percent give 80 for index 0 or 1, and 120 for index 2 or 3.
		 */
		private double domainPercentageToLimit(int idx, float percentage) {
			double factor = percentage / 100f;
			double domainLimit;
			if (idx < 2) {
				domainLimit = domainNormValue * (1f - factor);
			} else {
				domainLimit = domainNormValue * (1f + factor);
			}
			return domainLimit;
		}

		/**
		 * A null measure keeps the previous actual value, unit and flag.
		 */
		private void updateDomainValueActualValue(LdmMeasure m) {
			if (m != null) {
				hasActualValue = true;
				actual_value_unit = m.getDisplayMeasurement().displayUnit();
				domainActualValue = (float) m.getScaledValue();
			}

		}

		/**
		 * Reads norm, actual value and each visible limit; absent measures leave earlier values
		 * untouched.
		 */
		public void updateDomainValuesFromMeasurements(LdmValues values) {
			if (norm_uri != null) {
				LdmMeasure measure = values.getMeasure(norm_uri);
				if (measure != null) {
					hasNorm = true;
					domainNormValue = (float) measure.getScaledValue();
					normUnit = measure.getDisplayMeasurement().displayUnit();
				}
			}
			if (actual_value_uri != null) {
				updateDomainValueActualValue(values
						.getMeasure(actual_value_uri));
			}
			for (int i = 0; i < 4; i++) {
				if (visibility[i]) {
					LdmMeasure measure = values.getMeasure(pump_limit_uris[i]);
					if (measure != null) {
						// Only the first limit found sets the unit; later limits do not change it.
						if (limitUnit == null) {
							limitUnit = measure.getDisplayMeasurement()
									.displayUnit();
						}
						LdmUri enableUri = pump_limit_enable[i];
						// With no enable URI, or one reading "Enabled", the real value is taken. A
						// disabled lower limit takes the measure's minimum and a disabled upper
						// one its maximum, which places its marker at the outer end.
						boolean _switch = (enableUri == null || LdmUtils
								.hasValue(values, enableUri, "Enabled"));
						if (_switch) {
							domainPumpLimitValue[i] = (float) measure
									.getScaledValue();
						} else {
							if (i < 2) {
								domainPumpLimitValue[i] = (float) measure
										.getMinScaledValue();
							} else {
								domainPumpLimitValue[i] = (float) measure
										.getMaxScaledValue();
							}
						}
					}
				}
			}

		}

		public void setSliderMinFactor(float sliderminfactor) {
			slider_min_factor = sliderminfactor;
		}

		public void setSliderMaxFactor(float slidermaxfactor) {
			hasMaxFactor = true;
			slider_max_factor = slidermaxfactor;
		}

		public void setMinValue(float minvalue) {
			this.minvalue = minvalue;
		}

		public void setMaxValue(float value) {
			maxvalue = value;
		}

		public void setMaxRange(float value) {
			maxrange = value;
		}

		/**
		 * Order of preference: actual value unit, then norm unit, then limit unit, else an empty
		 * string.
		 */
		public String getPreferredUnitString() {
			if (actual_value_unit != null)
				return actual_value_unit;
			if (normUnit != null) {
				return normUnit;
			}
			if (limitUnit != null) {
				return limitUnit;
			}
			return "";
		}

		/**
		 * Lower alarm is checked before lower warning, and upper alarm before upper warning, so
		 * the stronger state wins on each side. Example: ratio 0.1 with limit 0 at 0.15 gives
		 * ALARM even if limit 1 is 0.3.
		 */
		private State getState() {
			if (visibility[0] && actual_value_ratio <= pump_limit_values[0]) {
				return State.ALARM;
			}
			if (visibility[1] && actual_value_ratio <= pump_limit_values[1]) {
				return State.WARNING;
			}

			if (visibility[3] && actual_value_ratio >= pump_limit_values[3]) {
				return State.ALARM;
			}
			if (visibility[2] && actual_value_ratio >= pump_limit_values[2]) {
				return State.WARNING;
			}
			return State.OK;
		}
	}

	/**
	 * Reads the widget's current measurements rather than the argument, and refreshes only the
	 * indicator icon.
	 */
	@Override
	public void valueNotificationAsListItem(LdmValues measurements) {
		super.valueNotificationAsListItem(measurements);
		state.updateDomainValuesFromMeasurements(gc.getCurrentMeasurements());
		state.updateViewValues();
		setMeasureIndicator(getIndicatorStateResource(state));
	}

	@Override
	public void valueNotificationAsRootWidget(LdmValues measurements,
			RefreshKind kind) {
		// A MANUAL refresh reloads all domain values. Other kinds update only the actual value,
		// and updateViews then leaves slider limits and text fields as they are, so edits in
		// progress survive live updates.
		if (kind == RefreshKind.MANUAL) {
			state.updateDomainValuesFromMeasurements(gc.getCurrentMeasurements());
		} else {
			state.updateDomainValueActualValue(measurements
					.getMeasure(actual_value_uri));
		}
		state.updateViewValues();
		updateViews(state, kind);
	}

	/**
	 * Upper bound offered to the keyboard for field idx, in base units. absAlarmR and absWarnR are
	 * the absolute values of limits 2 and 3, and the smaller of them is used. Without a more
	 * specific case the bound falls back to maxvalue.
	 */
	private float getMaxLimitFieldValue(int idx) {
		float absAlarmR = (state.pump_limit_values[2] * state.absRange)
				+ state.minvalue;
		float absWarnR = (state.pump_limit_values[3] * state.absRange)
				+ state.minvalue;

		if (idx == 0) {
			if (state.visibility[1]) {
				return absAlarmR > absWarnR ? absWarnR : absAlarmR;
			}
			if (state.hasNorm && (state.showNormValue)) {
				return state.domainNormValue;
			}
		} else if (idx == 1) {
			if (state.hasNorm && state.showNormValue) {
				return state.domainNormValue;
			}
			if (state.visibility[2]) {
				return absAlarmR > absWarnR ? absWarnR : absAlarmR;
			}
		} else if (idx == 2) {
			if (state.visibility[3]) {
				return state.maxvalue;
			}
		} else if (idx == 3) {
			return state.maxvalue;
		}
		return state.maxvalue;
	}

	/**
	 * Lower bound for the keyboard, in base units. absAlarmL and absWarnL are the absolute values
	 * of limits 0 and 1, and the larger of them is used. Otherwise minvalue applies.
	 */
	private float getMinLimitFieldValue(int idx) {
		float absAlarmL = (state.pump_limit_values[0] * state.absRange)
				+ state.minvalue;
		float absWarnL = (state.pump_limit_values[1] * state.absRange)
				+ state.minvalue;

		if (idx == 0) {
			return state.minvalue;
		} else if (idx == 1) {
			if (state.visibility[0]) {
				return state.minvalue;
			}
		} else if (idx == 2) {
			if (state.hasNorm && state.showNormValue) {
				return state.domainNormValue;
			}
			if (state.visibility[1]) {
				return (absAlarmL > absWarnL) ? absAlarmL : absWarnL;
			}
		}

		else if (idx == 3) {
			if (state.visibility[2]) {
				return (absAlarmL > absWarnL) ? absAlarmL : absWarnL;
			}

			if (state.hasNorm && state.showNormValue) {
				return state.domainNormValue;
			}
		}
		return state.minvalue;
	}

	private void setupLimitField(final int idx, final LdmUri uri,
			final TextView tv, TextView unitView) {

		// The unit label is set before the measure check, so it shows even when the field stays
		// without a click handler.
		Context ctx = unitView.getContext();
		String mappedUnit = mapUnitString(ctx, state.getPreferredUnitString());
		setFormattedText(unitView, mappedUnit);
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(uri);
		if (measure == null)
			return;
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keyboard.originalMeasure(tv, tv.getText().toString(), false);
				gc.getKeyboardManager().attachToTextView(tv);
				// The bounds are computed in base units and converted, because the field text is
				// shown in the display unit.
				keyboard.setMax(numberToDisplayUnit(getMaxLimitFieldValue(idx)));
				keyboard.setMin(numberToDisplayUnit(getMinLimitFieldValue(idx)));
				keyboard.setOnOkay(() -> {
					// Ratios are first reset from the domain values, so if the text fails to parse
					// the slider returns to the last stored value.
					state.updateViewValues();
					String current_m240 = tv.getText().toString();
					{
						try {
							// DecimalFormat uses the default locale and parses the leading number,
							// ignoring trailing text. The result is converted from the display
							// unit back to base units before it is normalized.
							float f = new DecimalFormat().parse(current_m240)
									.floatValue();
							f = (float) numberFromDisplayUnit(f);
							float new_limit_value = (f - state.minvalue)
									/ state.absRange;
							state.pump_limit_values[idx] = new_limit_value;
						} catch (ParseException e1) {
						}
					}
					// updateViews moves the slider to the new ratio and rewrites all fields. The
					// domain value is taken from that ratio only afterwards, and handleOkClicked
					// later reads the slider.
					updateViews(state, RefreshKind.MANUAL);
					state.domainPumpLimitValue[idx] = state
							.calcDomainLimitValueFromViewValue(idx,
									state.pump_limit_values[idx]);
					gc.getKeyboardManager().detach();
				});
			}
		});
	}

	@Override
	public void showAsRootWidget(ViewGroup mainLayout) {
		super.showAsRootWidget(mainLayout);
		// The helper is only reached on API level 11 or higher, so older devices never load it.
		if (Build.VERSION.SDK_INT >= 11) {
			R10kAndroid11
					.disableHardwareAccelerationToAvoidBugs(mainLayout);
		}
		// The numeric keyboard must be active before getKeyboard, or setupLimitField's handlers
		// would get another keyboard.
		gc.getKeyboardManager().setActiveKeyboard(
				KeyboardManager.Type.NUMERIC_KEYBOARD);
		keyboard = gc.getKeyboardManager().getKeyboard();
		ViewGroup layout = inflateViewGroup(
				R.layout.value_indicator_mp204_widget, mainLayout);

		limit_textView[0] = (R10kEditText) layout
				.findViewById(R.id.value_indicator_left_alarm_textview);
		limit_textView[1] = (R10kEditText) layout
				.findViewById(R.id.value_indicator_left_warn_textview);
		limit_textView[2] = (R10kEditText) layout
				.findViewById(R.id.value_indicator_right_warn_textview);
		limit_textView[3] = (R10kEditText) layout
				.findViewById(R.id.value_indicator_right_alarm_textview);

		unit_unittext[0] = (TextView) layout
				.findViewById(R.id.value_indicator_left_alarm_unittext);
		unit_unittext[1] = (TextView) layout
				.findViewById(R.id.value_indicator_left_warn_unittext);
		unit_unittext[2] = (TextView) layout
				.findViewById(R.id.value_indicator_right_warn_unittext);
		unit_unittext[3] = (TextView) layout
				.findViewById(R.id.value_indicator_right_alarm_unittext);

		current_left = layout.findViewById(R.id.vindicator_current_left);
		current_right = layout.findViewById(R.id.vindicator_current_right);
		current_left_text = (TextView) layout
				.findViewById(R.id.vindicator_current_left_text);
		current_right_text = (TextView) layout
				.findViewById(R.id.vindicator_current_right_text);
		current_left_alarm = (ImageView) layout
				.findViewById(R.id.vindicator_current_left_alarm_image);
		current_right_alarm = (ImageView) layout
				.findViewById(R.id.vindicator_current_right_alarm_image);
		norm_textView = (R10kEditText) layout
				.findViewById(R.id.vindicator_norm_textview);
		current_m204_text = (TextView) layout
				.findViewById(R.id.value_indicator_m240_value);
		current_m204_alarm = (ImageView) layout
				.findViewById(R.id.value_indicator_m204_warning_img);

		// Hidden limits get no click handler. A side's whole group is hidden only when both of its
		// limits are off.
		for (int idx = 0; idx < 4; idx++) {
			if (!state.visibility[idx]) {
				limit_textView[idx].setVisibility(View.INVISIBLE);
			} else {
				setupLimitField(idx, pump_limit_uris[idx],
						limit_textView[idx].getTextView(), unit_unittext[idx]);
			}
		}

		if (!state.visibility[0] && !state.visibility[1]) {
			layout.findViewById(R.id.vindicator_left_valuegroup).setVisibility(
					View.INVISIBLE);
		}
		if (!state.visibility[2] && !state.visibility[3]) {
			layout.findViewById(R.id.vindicator_right_valuegroup)
					.setVisibility(View.INVISIBLE);
		}
		if (norm_uri == null || !state.showNormValue) {
			layout.findViewById(R.id.vindicator_norm_wrapper).setVisibility(
					View.INVISIBLE);
		}

		valueIndicatorView = (ValueIndicatorMP204View) layout
				.findViewById(R.id.value_indicator_container);

		// Dragging changes one ratio. Only that limit's domain value is recomputed, but all four
		// fields are rewritten from the slider.
		valueIndicatorView
				.setValueListener(new ValueIndicatorMP204View.ValueIndicatorMPListener() {

					@Override
					public void onLimitsChanged(float[] values,
							int changedIndex) {
						state.domainPumpLimitValue[changedIndex] = state
								.calcDomainLimitValueFromViewValue(
										changedIndex, values[changedIndex]);
						updateAllLimitTextFields();
					}
				});
		layout.findViewById(R.id.general_ok_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						handleOkClicked();
					}
				});

		valueIndicatorView.setVisibility(state.visibility);

		layout.forceLayout();
		helpRootLayout = layout;
		// The first full refresh is posted to a later UI-thread message, after the inflated views
		// have been laid out and have sizes.
		layout.post(() -> updateViews(state, RefreshKind.MANUAL));
	}

	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
		final HelpOverlayContents map = new HelpOverlayContents();

		map.put(helpRootLayout.findViewById(R.id.vindicator_left_valuegroup),
				R.string.helptitle_valueindicator_left_values,
				R.string.help_valueindicator_left_values);

		map.put(helpRootLayout.findViewById(R.id.vindicator_right_valuegroup),
				R.string.helptitle_valueindicator_right_values,
				R.string.help_valueindicator_right_values);

		map.put(helpRootLayout.findViewById(R.id.vindicator_norm_wrapper),
				R.string.helptitle_valueindicator_norm_value,
				R.string.help_valueindicator_norm_value);

		map.put(valueIndicatorView,
				R.string.helptitle_valueindicator_slider_area,
				R.string.help_valueindicator_slider_area);

		return map;
	}

	@Override
	public boolean isEnterWidget() {
		return isRequiredDataAvailable();
	}

	/**
	 * Data counts as available when no norm is configured, or when the norm has a current
	 * measurement.
	 */
	private boolean isRequiredDataAvailable() {
		return (norm_uri == null || gc.getCurrentMeasurements().getMeasure(
				norm_uri) != null);
	}

	@Override
	protected void enterWidget() {
		gc.enterGuiWidget(this);
	}

	/**
	 * Limits come from the slider view, so both slider and keyboard edits are included. Each value
	 * is converted to its domain form, percent or absolute, before it is sent, and sending
	 * finishes the widget.
	 */
	@Override
	public void handleOkClicked() {
		super.handleOkClicked();
		final LdmRequestSet set = new LdmRequestSet();
		final LdmValues values = gc.getCurrentMeasurements();

		for (int i = 0; i < 4; ++i) {
			if (!state.visibility[i])
				continue;
			final float limit_value = valueIndicatorView.getLimit(i);
			final float domain_limit_value = state
					.calcDomainLimitValueFromViewValue(i, limit_value);
			final LdmUri enable_uri = pump_limit_enable[i];
			if (enable_uri != null) {
				// Sets the enable option by name from the current values, "Disabled" when the
				// marker sits at its outer end and "Enabled" otherwise.
				if (state.isDisabled(i)) {
					set.setOption(
							enable_uri,
							LdmUtils.getOptionValueByName(values, enable_uri,
									"Disabled"));
				} else {
					set.setOption(
							enable_uri,
							LdmUtils.getOptionValueByName(values, enable_uri,
									"Enabled"));
				}
			}
			// The limit value is written even when the limit is being disabled.
			set.setScaled(pump_limit_uris[i], domain_limit_value);
		}
		gc.sendRequestSetThenFinish(set);
	}

	/**
	 * Only MANUAL refreshes move slider limits and rewrite limit fields. Every kind updates the
	 * norm barrier, actual value text, icon and indicator.
	 */
	private void updateViews(VindicatorState state, RefreshKind kind) {
		if (kind == RefreshKind.MANUAL) {
			for (int i = 0; i < 4; i++) {
				valueIndicatorView.setLimits(state.pump_limit_values[i], i);
			}
		}
		if (state.hasNorm && (state.showNormValue)) {
			valueIndicatorView
					.setNormBarrier((state.domainNormValue - state.minvalue)
							/ state.absRange);
		}

		int width = valueIndicatorView.getWidth();
		int m = valueIndicatorView.getColorBarMarginPx();
		String unitString = mapUnitString(norm_textView.getContext(),
				state.getPreferredUnitString());
		// The actual value is formatted with its display unit and parsed back. On a parse failure
		// the value stays 0 and the failure is logged.
		String current_m204_value = numberAsStringInCorrectUnit(state.domainActualValue)
				+ unitString;

		int indicator_alarm_resource = getIndicatorStateResource(state);
		current_right.setVisibility(View.INVISIBLE);
		current_left.setVisibility(View.INVISIBLE);

		setFormattedText(current_m204_text, current_m204_value);
		current_m204_alarm.setImageResource(indicator_alarm_resource);
		float value = 0;
		try {
			value = new DecimalFormat().parse(current_m204_value).floatValue();
		} catch (ParseException e1) {
			Log.e("Error", e1.getMessage());
		}
		float indicatorValue = getIndicatorValue(value, state);
		// The indicator takes an offset from minvalue, with absRange as its full scale.
		valueIndicatorView.setIndicaterX((indicatorValue - state.minvalue));
		valueIndicatorView.setMaxScaleValue(state.absRange);
		if (kind == RefreshKind.MANUAL) {
			updateAllLimitTextFields();
		}
		if (norm_uri != null) {
			setFormattedText(norm_textView.getTextView(), ""
					+ numberAsStringInCorrectUnit(state.domainNormValue));
		}
	}

	/**
	 * Clamps into minvalue to maxvalue. Example: range 0 to 10 maps 12 to 10, -3 to 0, and 4 to 4.
	 */
	private float getIndicatorValue(float currentValue, VindicatorState state) {
		if (state.minvalue >= currentValue) {
			return state.minvalue;
		} else if (state.maxvalue <= currentValue) {
			return state.maxvalue;
		} else {
			return currentValue;
		}
	}

	private void updateAllLimitTextFields() {
		for (int idx = 0; idx < limit_textView.length; ++idx) {
			updateLimitTextField(idx);
		}
	}

	/**
	 * Conversions and formatting rely on the actual value measure's display settings. Without that
	 * measure the number passes through as it is.
	 */
	private double numberToDisplayUnit(float value) {
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(
				actual_value_uri);
		if (measure != null) {
			return measure.getDisplayMeasurement((double) value).scaledValue;
		}
		return (double) value;
	}

	/**
	 * Builds a unit from the display short unit and the base long name, then converts to the base
	 * short unit.
	 */
	private double numberFromDisplayUnit(float value) {
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(
				actual_value_uri);
		if (measure != null) {
			LdmMeasureUnit fromUnit = new LdmMeasureUnit(
					measure.getDisplayMeasurement((double) value)
							.getShortUnitOrNull(), measure.getUnit()
							.getLongName());
			String toUnit = measure.getUnit().getShortName();
			double convertValue = UnitConversion.convertValue(fromUnit,
					toUnit, (double) value);
			return convertValue;
		}
		return (double) value;
	}

	private String numberAsStringInCorrectUnit(float value) {
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(
				actual_value_uri);
		if (measure != null) {
			return measure.getDisplayMeasurement((double) value)
					.displayValue();
		}
		// Fallback with one decimal place, for example 3.14159 becomes "3.1".
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		return decimalFormat.format(value);
	}

	protected void updateLimitTextField(int idx) {
		Log.d(TAG, "updateLimitTextField :" + state.absRange
				+ "\n state.minvalue" + state.minvalue);
		// Turns a slider ratio back into an absolute value. Example: ratio 0.25, absRange 40 and
		// minvalue 10 give 20.
		Float number = (valueIndicatorView.getLimit(idx) * state.absRange)
				+ state.minvalue;
		String text = numberAsStringInCorrectUnit(number);
		setFormattedText(limit_textView[idx].getTextView(), text);

	}

	/**
	 * Keys are matched without regard to case. Unknown keys go to the superclass, and "uri" is
	 * passed on as well. Numeric values that fail to parse throw NumberFormatException.
	 */
	@Override
	public void addParam(String key, String value) {
		if ("normuri".equalsIgnoreCase(key)) {
			norm_uri = new LdmUriImpl(value);
		} else if ("uri".equalsIgnoreCase(key)) {
			super.addParam(key, value);
			actual_value_uri = new LdmUriImpl(value);
		} else if ("sliderminfactor".equalsIgnoreCase(key)) {
			state.setSliderMinFactor(Float.parseFloat(value));
		} else if ("slidermaxfactor".equalsIgnoreCase(key)) {
			state.setSliderMaxFactor(Float.parseFloat(value));
		} else if ("maxvalue".equalsIgnoreCase(key)) {
			// "120%" sets a range fraction of 1.2. A plain number sets maxvalue directly.
			if (value.endsWith("%")) {
				String number_text = value.substring(0, value.length() - 1);
				float _value = Float.parseFloat(number_text);
				state.setMaxRange(_value / 100f);
			} else {
				state.setMaxValue(Float.parseFloat(value));
			}
		} else if ("minvalue".equalsIgnoreCase(key)) {
			state.setMinValue(Float.parseFloat(value));
		} else if ("minuri".equalsIgnoreCase(key)) {
			min_uri = new LdmUriImpl(value);
		} else if ("maxuri".equalsIgnoreCase(key)) {
			max_uri = new LdmUriImpl(value);
		} else if ("minalarmuri".equalsIgnoreCase(key)) {
			pump_limit_uris[0] = new LdmUriImpl(value);
			state.visibility[0] = true;
		} else if ("minwarnuri".equalsIgnoreCase(key)) {
			pump_limit_uris[1] = new LdmUriImpl(value);
			state.visibility[1] = true;
		} else if ("maxwarnuri".equalsIgnoreCase(key)) {
			pump_limit_uris[2] = new LdmUriImpl(value);
			state.visibility[2] = true;
		} else if ("maxalarmuri".equalsIgnoreCase(key)) {
			pump_limit_uris[3] = new LdmUriImpl(value);
			state.visibility[3] = true;
		} else if ("minalarmuri.enable".equalsIgnoreCase(key)) {
			pump_limit_enable[0] = new LdmUriImpl(value);
		} else if ("minwarnuri.enable".equalsIgnoreCase(key)) {
			pump_limit_enable[1] = new LdmUriImpl(value);
		} else if ("maxwarnuri.enable".equalsIgnoreCase(key)) {
			pump_limit_enable[2] = new LdmUriImpl(value);
		} else if ("maxalarmuri.enable".equalsIgnoreCase(key)) {
			pump_limit_enable[3] = new LdmUriImpl(value);
		} else if ("minalarmispercentage".equalsIgnoreCase(key)) {
			// Each percentage key sets both limits on its side, so on each side the key handled
			// last decides.
			state.domainPumpLimitIsPercentage[0] = Boolean.parseBoolean(value);
			state.domainPumpLimitIsPercentage[1] = Boolean.parseBoolean(value);
		} else if ("minwarnispercentage".equalsIgnoreCase(key)) {
			state.domainPumpLimitIsPercentage[0] = Boolean.parseBoolean(value);
			state.domainPumpLimitIsPercentage[1] = Boolean.parseBoolean(value);
		} else if ("maxalarmispercentage".equalsIgnoreCase(key)) {
			state.domainPumpLimitIsPercentage[2] = Boolean.parseBoolean(value);
			state.domainPumpLimitIsPercentage[3] = Boolean.parseBoolean(value);
		} else if ("maxwarnispercentage".equalsIgnoreCase(key)) {
			state.domainPumpLimitIsPercentage[2] = Boolean.parseBoolean(value);
			state.domainPumpLimitIsPercentage[3] = Boolean.parseBoolean(value);
		} else if ("shownormvalue".equalsIgnoreCase(key)) {
			state.showNormValue = Boolean.parseBoolean(value);
		} else {
			super.addParam(key, value);
		}
	}

	/**
	 * All URIs are added, including entries that were never configured.
	 */
	@Override
	public void addUrisForListView(LdmValueGroup valueGroup) {
		super.addUrisForListView(valueGroup);
		valueGroup.addChild(norm_uri);
		for (LdmUri uri : pump_limit_uris) {
			valueGroup.addChild(uri);
		}
		for (LdmUri uri : pump_limit_enable) {
			valueGroup.addChild(uri);
		}
		valueGroup.addChild(actual_value_uri);

		valueGroup.addChild(min_uri);
		valueGroup.addChild(max_uri);

	}

	/**
	 * getState returns only the three enum values, so the default branch is never reached.
	 */
	public int getIndicatorStateResource(final VindicatorState state) {
		switch (state.getState()) {
		case ALARM:
			return R.drawable.alarm_icon;
		case WARNING:
			return R.drawable.warning_icon;
		case OK:
			return R.drawable.alarm_warning_off;
		default:
			return -1;
		}
	}

	@Override
	public boolean onBackPressed() {
		// The keyboard manager's result decides whether the back press is consumed.
		return gc.getKeyboardManager().onBackPressed();
	}

	/**
	 * True only when an enable URI was configured for that limit.
	 */
	public boolean isDisablingEnabled(int idx) {
		return (pump_limit_enable[idx] != null);
	}

	@Override
	public boolean isSwipeSupported() {
		return false;
	}

}
