/*
 * Edits up to four limits of a measured value on a slider: lower alarm, lower warning, upper
 * warning and upper alarm, at indexes 0 to 3. The slider also shows an actual-value marker, a norm
 * marker and numeric text fields. addParam chooses the measurement URIs and which limits appear.
 * Incoming measurements fill VindicatorState with real-unit values, and updateViewValues turns
 * them into fractions from 0 to 1 of the range minvalue..maxvalue used by the slider and marker.
 * Slider drags and keyboard entries go back from fraction to real value or norm percentage, and
 * handleOkClicked sends every visible limit with its enable option in one request set.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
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

public class ValueIndicatorEditorWidget extends EditorWidget {
	private static final String TAG = "ValueIndicatorEditorWidget";
	private LdmUri norm_uri = null;
	/**
	 * Indexed 0 lower alarm, 1 lower warning, 2 upper warning, 3 upper alarm; addParam setting a
	 * slot also marks that limit visible.
	 */
	private LdmUri[] pump_limit_uris = new LdmUri[4];
	/**
	 * Optional option URIs per limit; a non-null entry lets that limit be reported as Disabled
	 * when its slider sits at the end of the scale.
	 */
	private LdmUri[] pump_limit_enable = new LdmUri[4];
	private LdmUri actual_value_uri = null;
	private ValueIndicatorView valueIndicatorView;
	/**
	 * When configured and measured, these bounds override the range from factors or fixed values,
	 * because updateMaxValueAndRange applies them last.
	 */
	private LdmUriImpl max_uri;
	private LdmUriImpl min_uri;
	/**
	 * Filled in showAsRootWidget in the same index order as pump_limit_uris.
	 */
	private R10kEditText[] limit_textView = new R10kEditText[4];
	private TextView[] unit_unittext = new TextView[4];
	private KeyboardNumericView keyboard;

	private View current_left;
	private View current_right;
	private ImageView current_left_alarm;
	private ImageView current_right_alarm;

	private TextView current_left_text;
	private TextView current_right_text;
	private R10kEditText norm_textView;
	private VindicatorState state = new VindicatorState();

	public ValueIndicatorEditorWidget(GuiContext gc, String _ldmUri, int _depth) {
		super(gc, _ldmUri, _depth);
	}

	private enum State {
		WARNING, ALARM, OK
	};

	/**
	 * Holds each limit in two forms: a domain value in the measurement's unit (or percent of the
	 * norm) and a view value as a fraction of the slider range. It also holds the range bounds
	 * that convert between them.
	 */
	private class VindicatorState {
		public boolean showNormValue = false;
		private boolean hasNorm = false;
		private boolean hasMaxFactor = false;
		private boolean hasActualValue = false;
		private float domainNormValue = 0;
		private float domainActualValue = 0;
		/**
		 * Real value of each limit, or a percentage of the norm when the matching
		 * domainPumpLimitIsPercentage flag is set.
		 */
		private float[] domainPumpLimitValue = new float[4];
		public boolean[] domainPumpLimitIsPercentage = { false, false, false,
				false };

		private String actual_value_unit = null;
		private String limitUnit = null;
		private String normUnit = null;
		/**
		 * True for each limit whose URI was configured; limits left false are skipped by every
		 * loop and by getState.
		 */
		private boolean[] visibility = { false, false, false, false };
		private float actual_value_ratio = 0;
		private float slider_max_factor = 0;
		private float slider_min_factor = 0;
		/**
		 * Slider positions from 0 to 1; for example, 80 in a range of 0 to 200 is 0.4.
		 */
		private float pump_limit_values[] = { 0, 0, 0, 0 };
		private float maxvalue = 0;
		private float minvalue = 0;
		/**
		 * Multiplier of a limit measure's maximum scaled value, used for maxvalue only when no
		 * norm is known; "150%" gives 1.5.
		 */
		private float maxrange = 0;
		private float absRange;

		/**
		 * Only limits with an enable URI can count as disabled, and this reads the slider, so the
		 * view must exist. Lower limits are off at position 0 and upper limits at position 1. The
		 * lower warning is also off when it equals the lower alarm, and the upper warning when it
		 * equals the upper alarm.
		 */
		public boolean isDisabled(int index) {
			if (!ValueIndicatorEditorWidget.this.isDisablingEnabled(index))
				return false;
			
			if (index < 2)
			{
				if (ValueIndicatorEditorWidget.this.valueIndicatorView.getLimit(index) == 0f)
					return true;
				if (index == 1 && ValueIndicatorEditorWidget.this.valueIndicatorView.getLimit(1) == ValueIndicatorEditorWidget.this.valueIndicatorView.getLimit(0))
					return true;
			}
			else
			{
				if (ValueIndicatorEditorWidget.this.valueIndicatorView.getLimit(index) == 1f)
					return true;
				if (index == 2 && ValueIndicatorEditorWidget.this.valueIndicatorView.getLimit(2) == ValueIndicatorEditorWidget.this.valueIndicatorView.getLimit(3))
					return true;
			}
			return false;
		}
		
		/**
		 * Turns a slider fraction into what is stored for the limit: the absolute value minvalue +
		 * fraction * absRange, or its distance from the norm in percent. With range 0 to 200 and
		 * norm 100, fraction 0.4 gives 80, which is 20 percent for index 1. Fraction 0.6 gives
		 * 120, which is 20 percent for index 2.
		 */
		public float calcDomainLimitValueFromViewValue(int index, float viewLimitValue) {
			float limitValue;
			if (domainPumpLimitIsPercentage[index]) {
				if (index < 2)
					limitValue = (((domainNormValue - (state.minvalue + viewLimitValue * absRange)) / domainNormValue))*100;
				else
					limitValue = (((state.minvalue + (viewLimitValue * absRange)) / domainNormValue)-1f)*100;
			} else 
				limitValue = state.minvalue + viewLimitValue * absRange;
	
			Log.d(TAG, "limit[" + index + "]: " + limitValue);
			return limitValue;
		}

		/**
		 * Chooses the range bounds, then derives absRange from them. With a norm of 100, a min
		 * factor of 0.5 and a max factor of 1.5, the range is 50 to 150. Without a norm, maxrange
		 * scales a limit measure's maximum.
		 */
		private void updateMaxValueAndRange() {
			if (hasNorm) {
				if (slider_min_factor != 0)
					minvalue = domainNormValue * slider_min_factor;
				if (hasMaxFactor)
					maxvalue = domainNormValue * slider_max_factor;
			} else {
				if (maxrange != 0)
					for (int i = 3; i >= 0; i--) {
						LdmMeasure m = gc.getCurrentMeasurements().getMeasure(
								pump_limit_uris[i]);
						if (m != null) {
							maxvalue = (float) (maxrange * m
									.getMaxScaledValue());
							break;
						}
					}
			}

			LdmMeasure minMeasure = min_uri != null ? gc.getCurrentMeasurements().getMeasure(min_uri) : null;
			if (minMeasure != null)
				minvalue = (float) minMeasure.getScaledValue();
			LdmMeasure maxMeasure = max_uri != null ? gc.getCurrentMeasurements().getMeasure(max_uri) : null;
			if (maxMeasure != null)
				maxvalue = (float) maxMeasure.getScaledValue();

			// Computed after every bound update so all later fraction conversions use the final
			// range.
			absRange = maxvalue - minvalue;
		}

		/**
		 * Recomputes slider fractions for the visible limits and the actual value from the stored
		 * domain values, after refreshing the range.
		 */
		public void updateViewValues() {
			updateMaxValueAndRange();

			for (int i = 0; i < 4; i++) {
				if (visibility[i]) {
					float fieldValue = domainPumpLimitValue[i];
					float view_limit = 0;
					// Percentages are turned into absolute values only when a norm is known;
					// otherwise the stored number itself is placed on the slider.
					if (domainPumpLimitIsPercentage[i] && hasNorm)
						view_limit = (float) ((domainPercentageToLimit(i,
								fieldValue) - minvalue) / absRange);
					else
						view_limit = (fieldValue - minvalue) / absRange;
					pump_limit_values[i] = view_limit;
				}
			}
			if (hasActualValue)
				actual_value_ratio = (domainActualValue - minvalue)
						/ absRange;
		}

		/**
		 * Inverse of the percentage branch above: with norm 100, 20 percent gives 80 for the lower
		 * limits and 120 for the upper ones.
		 */
		private double domainPercentageToLimit(int index, float percentage) {
			double percentage_value = percentage / 100.0f;
			if (index < 2)
				return ((1 - percentage_value)) * domainNormValue;
			else
				return ((1 + percentage_value)) * domainNormValue;

		}

		/**
		 * A missing measurement leaves the previous actual value and unit in place.
		 */
		private void updateDomainValueActualValue(LdmMeasure measure) {
			if (measure != null) {
				hasActualValue = true;
				actual_value_unit = measure.getDisplayMeasurement()
						.displayUnit();
				domainActualValue = (float) measure.getScaledValue();
			}
		}

		/**
		 * Reads norm, actual value and limits into domain fields; any measure not present keeps
		 * its earlier value.
		 */
		public void updateDomainValuesFromMeasurements(LdmValues measurements) {
			if (norm_uri != null) {
				LdmMeasure measure = measurements.getMeasure(norm_uri);
				if (measure != null) {
					hasNorm = true;
					domainNormValue = (float) measure.getScaledValue();
					normUnit = measure.getDisplayMeasurement().displayUnit();
				}
			}

			if (actual_value_uri != null)
				updateDomainValueActualValue(measurements
						.getMeasure(actual_value_uri));

			for (int i = 0; i < 4; i++) {
				if (visibility[i]) {
					LdmMeasure measure = measurements
							.getMeasure(pump_limit_uris[i]);
					if (measure != null) {
						// The unit is taken from the first limit measured and is not replaced
						// later.
						if (limitUnit == null)
							limitUnit = measure.getDisplayMeasurement()
									.displayUnit();

						boolean enabled = true;
						if (pump_limit_enable[i] != null)
							enabled = LdmUtils.hasValue(measurements,
									pump_limit_enable[i], "Enabled");

						// A switched-off limit is parked at its measure's minimum (lower limits)
						// or maximum (upper limits), so its slider lands at the scale end, which
						// isDisabled then detects.
						if (enabled)
							domainPumpLimitValue[i] = (float) measure
									.getScaledValue();
						else {

							if (i < 2)
								domainPumpLimitValue[i] = (float) measure
										.getMinScaledValue();
							else
								domainPumpLimitValue[i] = (float) measure
										.getMaxScaledValue();
						}
					}
				}
			}
		}

		/**
		 * A factor of 0 leaves minvalue unscaled, because updateMaxValueAndRange only applies a
		 * non-zero min factor.
		 */
		public void setSliderMinFactor(float factor) {
			slider_min_factor = factor;
		}

		/**
		 * Unlike the min factor, presence is tracked by a flag, so even a factor of 0 scales
		 * maxvalue.
		 */
		public void setSliderMaxFactor(float factor) {
			hasMaxFactor = true;
			slider_max_factor = factor;
		}

		public void setMinValue(float minvalue) {
			this.minvalue = minvalue;
		}

		public void setMaxValue(float value) {
			maxvalue = value;
		}

		public void setMaxRange(float f) {
			maxrange = f;
		}

		/**
		 * Unit preference is actual value, then norm, then limit; the empty string is returned
		 * when none is known.
		 */
		public String getPreferredUnitString() {
			String unitFromActualValue = "";
			if (actual_value_unit != null)
				return actual_value_unit;
			else if (normUnit != null)
				return normUnit;
			else if (limitUnit != null)
				return limitUnit;
			
			return unitFromActualValue;
		}

		/**
		 * Alarms are checked before warnings on each side, and the lower side first; reaching a
		 * limit exactly counts. For example, actual 0.1 with lower alarm 0.15 gives ALARM even if
		 * the lower warning is 0.3.
		 */
		private State getState() {
			if (visibility[0] && actual_value_ratio <= pump_limit_values[0]) {
				return State.ALARM;
			} else if (visibility[1]
					&& actual_value_ratio <= pump_limit_values[1]) {
				return State.WARNING;
			} else if (visibility[3]
					&& actual_value_ratio >= pump_limit_values[3]) {
				return State.ALARM;
			} else if (visibility[2]
					&& actual_value_ratio >= (pump_limit_values[2])) {
				return State.WARNING;
			} else {
				return State.OK;
			}
		}
	}

	@Override
	public void valueNotificationAsListItem(LdmValues measurements) {
		super.valueNotificationAsListItem(measurements);
		// Reads the context's current measurements rather than the set passed in.
		state.updateDomainValuesFromMeasurements(gc.getCurrentMeasurements());
		state.updateViewValues();

		setMeasureIndicator(getIndicatorStateResource(state));
	}

	@Override
	public void valueNotificationAsRootWidget(LdmValues measurements,
			RefreshKind refreshkind) {

		// Only a manual refresh reloads the limits; other refreshes update the actual value alone.
		// This, together with updateViews skipping the limits for them, keeps limit values being
		// edited on screen.
		if (refreshkind == RefreshKind.MANUAL)
			state.updateDomainValuesFromMeasurements(gc.getCurrentMeasurements());
		else
			state.updateDomainValueActualValue(measurements.getMeasure(actual_value_uri));
		
		
		state.updateViewValues();
		updateViews(state, refreshkind);		
	}
	
	/**
	 * Upper bound for typing limit limitIndex. It keeps the order lower alarm, lower warning,
	 * norm, upper warning, upper alarm. Each neighbour is used only if it is shown, and the
	 * fallback is maxvalue.
	 */
	private float getMaxLimitFieldValue(int limitIndex)
	{

		if (limitIndex == 0) {
			// minalarm
			if (state.visibility[1])
				return (float) (state.minvalue + state.pump_limit_values[1]
						* state.absRange);
			if (state.hasNorm && state.showNormValue)
				return state.domainNormValue;
		} else if (limitIndex == 1) {
			// minwarn
			if (state.hasNorm && state.showNormValue)
				return state.domainNormValue;
			if (state.visibility[2])
				return (float) (state.minvalue + state.pump_limit_values[2]
						* state.absRange);
		} else if (limitIndex == 2) {
			// maxwarn
			if (state.visibility[3])
				return (float) (state.minvalue + state.pump_limit_values[3]
						* state.absRange);
		} else if (limitIndex == 3) {
			return state.maxvalue;
		}
		return state.maxvalue;

	}

	/**
	 * Lower bound counterpart of getMaxLimitFieldValue, with the same ordering and minvalue as the
	 * fallback.
	 */
	private float getMinLimitFieldValue(int limitIndex)
	{
		if (limitIndex == 0)
			return state.minvalue;
		else if (limitIndex == 1) {
			// minwarn
			if (state.visibility[0])
				return (float) (state.minvalue + state.pump_limit_values[0]
						* state.absRange);
		} else if (limitIndex == 2) {
			// maxwarn
			if (state.hasNorm && state.showNormValue)
				return state.domainNormValue;
			if (state.visibility[1])
				return (float) (state.minvalue + state.pump_limit_values[1]
						* state.absRange);
		} else if (limitIndex == 3) {
			// maxalarm
			if (state.visibility[2])
				return (float) (state.minvalue + state.pump_limit_values[2]
						* state.absRange);
			if (state.hasNorm && state.showNormValue)
				return state.domainNormValue;
		}
		return state.minvalue;
	}

	/**
	 * The unit label is set even when the limit has no measurement; only keyboard editing depends
	 * on one.
	 */
	private void setupLimitField(final int limitIndex,
			final LdmUri domainLimitUri, final TextView tv, TextView unitView) {

		setFormattedText(unitView,
				mapUnitString(unitView.getContext(), state.getPreferredUnitString()));
		LdmMeasure m = gc.getCurrentMeasurements().getMeasure(domainLimitUri);

		// no keyboard editing if the limit is not supplied
		if (m == null)
			return;

		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the field's current text with the keyboard before attaching it.
				keyboard.originalMeasure(tv, tv.getText().toString(), false);
				// Attach the keyboard to the textView
				gc.getKeyboardManager().attachToTextView(tv);

				// Bounds are converted to the display unit because the user types display-unit
				// numbers.
				keyboard.setMax(numberToDisplayUnit(getMaxLimitFieldValue(limitIndex))); // Max number allowed
				keyboard.setMin(numberToDisplayUnit(getMinLimitFieldValue(limitIndex))); // Min number allowed

				// Receive the values from the keyboard
				keyboard.setOnOkay(() -> {

					// Resyncs the slider fractions from the domain values first, so limits not
					// being typed keep their current values.
					state.updateViewValues();

					String rawText = tv.getText().toString();
					// DecimalFormat uses the default locale, so the decimal separator follows the
					// device settings.
					DecimalFormat format = new DecimalFormat();
					try {
						float keyboard_float = format.parse(rawText).floatValue(); // Display value

						// Calculation
						keyboard_float = (float) numberFromDisplayUnit(keyboard_float); // Real value
						// With minvalue 0 and absRange 200, an entry of 80 in the base unit
						// becomes 0.4.
						keyboard_float = (keyboard_float - state.minvalue)
								/ state.absRange; // Slider value between 0 and 1

						state.pump_limit_values[limitIndex] = keyboard_float;

					} catch (ParseException e) {
						// unparsable input keeps the previous limit
					}
					// Pushes the new fraction to the slider and text fields, then stores the
					// matching domain value so the next resync keeps it.
					updateViews(state, RefreshKind.MANUAL);
					state.domainPumpLimitValue[limitIndex] = state.calcDomainLimitValueFromViewValue(limitIndex, state.pump_limit_values[limitIndex]);

					// The keyboard stays attached until a value is confirmed.
					gc.getKeyboardManager().detach();
				});

			}
		});
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		
		// Hardware acceleration exists only from API level 11, so the call is limited to those
		// versions.
		if (Build.VERSION.SDK_INT >= 11)
			R10kAndroid11.disableHardwareAccelerationToAvoidBugs(rootLayout);

		// Must run before getKeyboard so the numeric keyboard is the one returned.
		gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
		keyboard = gc.getKeyboardManager().getKeyboard();

		ViewGroup vg = inflateViewGroup(
				R.layout.value_indicator_widget, rootLayout);

		// Field order matches the limit indexes: left alarm, left warning, right warning, right
		// alarm.
		limit_textView[0] = (R10kEditText) vg
				.findViewById(R.id.value_indicator_left_alarm_textview);
		limit_textView[1] = (R10kEditText) vg
				.findViewById(R.id.value_indicator_left_warn_textview);
		limit_textView[2] = (R10kEditText) vg
				.findViewById(R.id.value_indicator_right_warn_textview);
		limit_textView[3] = (R10kEditText) vg
				.findViewById(R.id.value_indicator_right_alarm_textview);

		unit_unittext[0] = (TextView) vg
				.findViewById(R.id.value_indicator_left_alarm_unittext);
		unit_unittext[1] = (TextView) vg
				.findViewById(R.id.value_indicator_left_warn_unittext);
		unit_unittext[2] = (TextView) vg
				.findViewById(R.id.value_indicator_right_warn_unittext);
		unit_unittext[3] = (TextView) vg
				.findViewById(R.id.value_indicator_right_alarm_unittext);

		current_left = vg.findViewById(R.id.vindicator_current_left);
		current_right = vg.findViewById(R.id.vindicator_current_right);

		current_left_text = (TextView) vg
				.findViewById(R.id.vindicator_current_left_text);
		current_right_text = (TextView) vg
				.findViewById(R.id.vindicator_current_right_text);

		current_left_alarm = (ImageView) vg
				.findViewById(R.id.vindicator_current_left_alarm_image);
		current_right_alarm = (ImageView) vg
				.findViewById(R.id.vindicator_current_right_alarm_image);

		norm_textView = (R10kEditText) vg
				.findViewById(R.id.vindicator_norm_textview);

		// Set visibility
		for (int i = 0; i < 4; i++) {
			// INVISIBLE rather than GONE keeps the layout positions of the remaining fields.
			if (!state.visibility[i])
				limit_textView[i].setVisibility(View.INVISIBLE);
			else {
				setupLimitField(i, pump_limit_uris[i], limit_textView[i]
						.getTextView(), unit_unittext[i]);
			}
		}
		// A side's value group is hidden only when neither of its two limits is configured.
		if (!(state.visibility[0] || state.visibility[1]))
			vg.findViewById(R.id.vindicator_left_valuegroup).setVisibility(
					View.INVISIBLE);
		if (!(state.visibility[2] || state.visibility[3]))
			vg.findViewById(R.id.vindicator_right_valuegroup).setVisibility(
					View.INVISIBLE);

		// The norm field shows only when a norm URI exists and shownormvalue is true.
		if (norm_uri == null || !state.showNormValue)
			vg.findViewById(R.id.vindicator_norm_wrapper).setVisibility(
					View.INVISIBLE);

		valueIndicatorView = (ValueIndicatorView) vg
				.findViewById(R.id.value_indicator_container);

		valueIndicatorView
				.setValueListener(new ValueIndicatorView.ValueIndicatorListener() {
					@Override
					public void onLimitsChanged(float[] values, int changedIndex) {
						// A drag stores the domain value for the changed limit and refreshes all
						// text fields, since disabled states can depend on a neighbouring limit.
						state.domainPumpLimitValue[changedIndex] = state
								.calcDomainLimitValueFromViewValue(changedIndex,
										values[changedIndex]);
						updateAllLimitTextFields();
					}
				});

		vg.findViewById(R.id.general_ok_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handleOkClicked();
					}
				});

		valueIndicatorView.setVisibility(state.visibility);

		// Fill in the values once the layout is done
		vg.forceLayout();
		// getShowAsRootHelpMap reads this, so the help map is valid only after this method has
		// run.
		helpRootLayout = vg;
		// Deferred because updateViews positions the marker from the slider width, which is 0
		// before layout.
		vg.post(() -> updateViews(state, RefreshKind.MANUAL));
	}

	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
		// Maps each screen area to its help title and text resource.
		HelpOverlayContents result = new HelpOverlayContents();
		result.put(helpRootLayout
				.findViewById(R.id.vindicator_left_valuegroup),
				R.string.helptitle_valueindicator_left_values,
				R.string.help_valueindicator_left_values);

		result.put(helpRootLayout
				.findViewById(R.id.vindicator_right_valuegroup),
				R.string.helptitle_valueindicator_right_values,
				R.string.help_valueindicator_right_values);

		result.put(helpRootLayout.findViewById(R.id.vindicator_norm_wrapper),
				R.string.helptitle_valueindicator_norm_value,
				R.string.help_valueindicator_norm_value);

		result.put(valueIndicatorView,
				R.string.helptitle_valueindicator_slider_area,
				R.string.help_valueindicator_slider_area);

		return result;
	}

	@Override
	protected boolean isEnterWidget() {
		return isRequiredDataAvailable();
	}

	/**
	 * Entry is refused only when a norm URI is configured but has no current measurement.
	 */
	private boolean isRequiredDataAvailable() {
		return (norm_uri == null)
				|| (gc.getCurrentMeasurements().getMeasure(norm_uri) != null);
	}

	@Override
	protected void enterWidget() {
		gc.enterGuiWidget(this);
	}

	@Override
	public void handleOkClicked() {
		super.handleOkClicked();
		LdmRequestSet rs = new LdmRequestSet();

		for (int i = 0; i < 4; i++) {
			if (state.visibility[i]) {
				int lim_part = i;
				float sliderViewValue = valueIndicatorView.getLimit(lim_part);
				float limit = state.calcDomainLimitValueFromViewValue(lim_part, sliderViewValue);

				LdmUri enable = pump_limit_enable[i];

				if (enable != null) {
					// The enable option is looked up by the option names Disabled and Enabled in
					// the current measurements.
					if (state.isDisabled(i)) {
						rs.setOption(enable, LdmUtils.getOptionValueByName(
								gc.getCurrentMeasurements(), enable,
								"Disabled"));
					} else {
						rs.setOption(enable, LdmUtils.getOptionValueByName(
								gc.getCurrentMeasurements(), enable, "Enabled"));
					}
				}
				// The limit is sent regardless of the enable state
				rs.setScaled(pump_limit_uris[i], limit);
			}
		}
		// All limits and options go out together in one request set.
		gc.sendRequestSetThenFinish(rs);
	}

	/**
	 * A manual refresh also pushes the limit fractions to the slider and rewrites the limit texts;
	 * other refreshes touch only the marker and the norm.
	 */
	private void updateViews(VindicatorState state, RefreshKind refreshKind)
	{
		if (refreshKind == RefreshKind.MANUAL)
			for (int i = 0; i < 4; i++)
				valueIndicatorView.setLimits(state.pump_limit_values[i], i);

		if (state.hasNorm && state.showNormValue)
			valueIndicatorView.setNormBarrier((state.domainNormValue - state.minvalue) / state.absRange);

		int view_width = valueIndicatorView.getWidth();
		int color_margin = valueIndicatorView.getColorBarMarginPx();

		String currentFormattedString = mapUnitString(
				norm_textView.getContext(), state.getPreferredUnitString());
		String currentActualValueString = numberAsStringInCorrectUnit(state.domainActualValue) + currentFormattedString;
		int stateImageResource = getIndicatorStateResource(state);

		// The marker is anchored to the left edge in the lower half of the scale and to the right
		// edge above it, so its label stays on the bar.
		if (state.actual_value_ratio <= 0.5) {
			current_right.setVisibility(View.INVISIBLE);
			setFormattedText(current_left_text,
					currentActualValueString);

			// The bar excludes a margin on each side: width 500 and margin 20 give a 460 px bar.
			// Ratio 0.25 then gives 115 + 20 - 15 = 120 px of left padding. Negative results are
			// clamped to 0.
			int space_to_left = (int) ((view_width - (color_margin * 2))
					* state.actual_value_ratio + color_margin - 15);

			if (space_to_left > 0)
				current_left.setPadding(space_to_left, 0, 0, 0);
			else
				current_left.setPadding(0, 0, 0, 0);

			current_left_alarm.setImageResource(stateImageResource);
			current_left.setVisibility(View.VISIBLE);
		} else {
			current_left.setVisibility(View.INVISIBLE);
			setFormattedText(current_right_text,
					currentActualValueString);
			// Mirror of the left case: ratio 0.75 with the same sizes gives 0.25 * 460 + 20 - 15 =
			// 120 px of right padding.
			int space_to_right = (int) ((view_width - (color_margin * 2))
					* (1 - state.actual_value_ratio) + color_margin - 15);

			current_right.setPadding(0, 0, Math.max(0, space_to_right), 0);

			current_right_alarm.setImageResource(stateImageResource);
			current_right.setVisibility(View.VISIBLE);
		}

		if (refreshKind == RefreshKind.MANUAL) 
			updateAllLimitTextFields();

		// The norm text is written whenever a norm URI is set, even if its wrapper was hidden.
		if (norm_uri != null){
			String norm = numberAsStringInCorrectUnit(state.domainNormValue) + currentFormattedString;
			setFormattedText(norm_textView.getTextView(), norm);
		}

	}

	private void updateAllLimitTextFields() {
		for (int i = 0; i < limit_textView.length; i++)
			updateLimitTextField(i);
	}

	/**
	 * Converts a base-unit number to the actual value's display unit. Without that measurement the
	 * number is returned unchanged.
	 */
	private double numberToDisplayUnit(float number) {
		LdmMeasure m = gc.getCurrentMeasurements().getMeasure(actual_value_uri);
		if (m != null) {
			return m.getDisplayMeasurement(number).scaledValue;
		}

		return number;
	}

	/**
	 * Inverse of numberToDisplayUnit: converts from the display unit's short name back to the
	 * measure's own unit.
	 */
	private double numberFromDisplayUnit(float number) {
		LdmMeasure m = gc.getCurrentMeasurements().getMeasure(actual_value_uri);
		if (m != null) {
			double value = number;
			String dspUnit = m.getDisplayMeasurement(value).getShortUnitOrNull();
			return UnitConversion.convertValue(new LdmMeasureUnit(dspUnit, m.getUnit().getLongName()), m.getUnit().getShortName(), value);
		}

		return number;
	}

	/**
	 * Without the actual-value measurement the number is shown with one decimal place.
	 */
	private String numberAsStringInCorrectUnit(float number) {
		LdmMeasure m = gc.getCurrentMeasurements().getMeasure(actual_value_uri);
		if (m != null)
			return m.getDisplayMeasurement(number).displayValue();
		else
			return new DecimalFormat("0.0").format(number);
	}

	/**
	 * Shows "-" for a disabled limit; otherwise it shows the absolute value under the slider, even
	 * for limits stored as percentages.
	 */
	protected void updateLimitTextField(int index) {
		String labelText = "";
		if (state.isDisabled(index))
			labelText = "-";
		else {
			float limitValue = state.minvalue
					+ valueIndicatorView.getLimit(index) * state.absRange;

			labelText += "" + numberAsStringInCorrectUnit(limitValue);
		}

		setFormattedText(limit_textView[index].getTextView(),
				labelText);
	}

	@Override
	public void addParam(String name, String value) {
		// Parameter names are matched ignoring case; numeric values go through Float.parseFloat,
		// which throws NumberFormatException on malformed text.
		if ("normuri".equalsIgnoreCase(name))
			norm_uri = new LdmUriImpl(value);
		else if ("uri".equalsIgnoreCase(name)) {
			// "uri" is also passed to the base class, and it becomes the actual-value URI here.
			super.addParam(name, value);
			actual_value_uri = new LdmUriImpl(value);
		} else if ("sliderminfactor".equalsIgnoreCase(name)) {
			state.setSliderMinFactor(Float.parseFloat(value));
		} else if ("slidermaxfactor".equalsIgnoreCase(name)) {
			state.setSliderMaxFactor(Float.parseFloat(value));
		} else if ("maxvalue".equalsIgnoreCase(name)) {
			// A trailing percent sign selects a multiplier: "150%" sets maxrange to 1.5, while
			// "150" sets maxvalue to 150.
			if (value.endsWith("%"))
				state.setMaxRange(Float.parseFloat(value.substring(0,
						value.length() - 1)) / 100f);
			else
				state.setMaxValue(Float.parseFloat(value));
		} else if ("minvalue".equalsIgnoreCase(name)) {
			state.setMinValue(Float.parseFloat(value));
		} else if ("minuri".equalsIgnoreCase(name)) {
			min_uri = new LdmUriImpl(value);
		} else if ("maxuri".equalsIgnoreCase(name)) {
			max_uri = new LdmUriImpl(value);
		} else if ("minalarmuri".equalsIgnoreCase(name)) {
			pump_limit_uris[0] = new LdmUriImpl(value);
			state.visibility[0] = true;
		} else if ("minwarnuri".equalsIgnoreCase(name)) {
			pump_limit_uris[1] = new LdmUriImpl(value);
			state.visibility[1] = true;
		} else if ("maxwarnuri".equalsIgnoreCase(name)) {
			pump_limit_uris[2] = new LdmUriImpl(value);
			state.visibility[2] = true;
		} else if ("maxalarmuri".equalsIgnoreCase(name)) {
			pump_limit_uris[3] = new LdmUriImpl(value);
			state.visibility[3] = true;
		} else if ("minalarmuri.enable".equalsIgnoreCase(name)) {
			pump_limit_enable[0] = new LdmUriImpl(value);
		} else if ("minwarnuri.enable".equalsIgnoreCase(name)) {
			pump_limit_enable[1] = new LdmUriImpl(value);
		} else if ("maxwarnuri.enable".equalsIgnoreCase(name)) {
			pump_limit_enable[2] = new LdmUriImpl(value);
		} else if ("maxalarmuri.enable".equalsIgnoreCase(name)) {
			pump_limit_enable[3] = new LdmUriImpl(value);
		} else if ("minalarmispercentage".equalsIgnoreCase(name)
				|| "minwarnispercentage".equalsIgnoreCase(name)) {
			// Either lower-side name sets both lower flags; the upper pair works the same way.
			state.domainPumpLimitIsPercentage[0] = Boolean.parseBoolean(value);
			state.domainPumpLimitIsPercentage[1] = Boolean.parseBoolean(value);
		} else if ("maxalarmispercentage".equalsIgnoreCase(name)
				|| "maxwarnispercentage".equalsIgnoreCase(name)) {
			state.domainPumpLimitIsPercentage[2] = Boolean.parseBoolean(value);
			state.domainPumpLimitIsPercentage[3] = Boolean.parseBoolean(value);
		} else if ("shownormvalue".equalsIgnoreCase(name)) {
			state.showNormValue = Boolean.parseBoolean(value);
		} else
			super.addParam(name, value);
	}

	@Override
	public void addUrisForListView(LdmValueGroup valueGroup) {
		super.addUrisForListView(valueGroup);

		valueGroup.addChild(norm_uri);
		for (LdmUri iuri : pump_limit_uris)
			valueGroup.addChild(iuri);

		for (LdmUri iuri : pump_limit_enable)
			valueGroup.addChild(iuri);

		valueGroup.addChild(actual_value_uri);

		valueGroup.addChild(min_uri);
		valueGroup.addChild(max_uri);
	}

	/**
	 * Maps the state from getState to its icon: alarm, warning, or the neutral icon for OK.
	 */
	public int getIndicatorStateResource(VindicatorState state) {
		int stateImageResource = -1;
		switch (state.getState()) {
		case ALARM:
			stateImageResource = R.drawable.alarm_icon;
			break;
		case WARNING:
			stateImageResource = R.drawable.warning_icon;
			break;
		case OK:
			stateImageResource = R.drawable.alarm_warning_off;
			break;
		}

		return stateImageResource;
	}

	// Back is handled by the keyboard manager
	@Override
	public boolean onBackPressed()
	{
		// The keyboard manager decides whether Back is consumed.
		return gc.getKeyboardManager().onBackPressed();
	}

	/**
	 * A limit can be switched off only when addParam gave it an enable URI.
	 */
	public boolean isDisablingEnabled(int idx) {
		return pump_limit_enable[idx] != null;
	}

	@Override
	public boolean isSwipeSupported() {
		return false;
	}

}
