/*
 * Builds a setup screen where the user reviews and edits the controller's switching levels (high
 * water, pump start levels, stop and dry run) for a filling or emptying application, checks them,
 * and stores them in the shared InitialSetupGuiContextDelegate maps. On show it builds row titles
 * and level URIs from which pumps are available, reads the sensor's min/max range and unit policy,
 * and loads the levels. validateAllValues then flags rows whose level is not above every later
 * level, inflates one row per level, and hands off to updateValuesIntoUris, which writes base-unit
 * values back and sets the Next state. The row index is the shared key across the title lists, URI
 * lists, gcd level data and error maps, localLevelStatusWithBaseUnit and numbersViewValueViews, so
 * all of them must keep the same order. doValidation clears the URI lists and views and reruns the
 * build with the user's edited values instead of fresh measurements.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.KeyboardNumericView;
import com.obnefen.r10k.gui.R10kEditText;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.gui.io.IOUtils;
import com.obnefen.r10k.gui.io.KeyboardVisibility;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitialSetupScreen8UI extends GuiWidget implements IOEnumValues {

    private int applicationType;
    /**
     * False on first show, so levels are read from current measurements; doValidation sets it true
     * so the edited values already held in gcd are kept.
     */
    boolean levelValidation;
    /**
     * Title keys for emptying rows from the top level down to dry run; index i names the row whose
     * URI is emptyingLevelsUris index i.
     */
    private List<String> emptyingValues = new ArrayList<String>();
    private ImageView image;
    /**
     * Title keys for filling rows; index i names the row whose URI is fillingLevelsUris index i.
     */
    private List<String> fillingValues = new ArrayList<String>();
    private ArrayList<LdmUri> emptyingLevelsUris = new ArrayList<LdmUri>();
    private ArrayList<LdmUri> fillingLevelsUris = new ArrayList<LdmUri>();
    private int clickedPosition;
    /**
     * Shared by all rows: each row resets its fraction digits from its own measurement before
     * formatting, and the keyboard handler parses with whatever settings the last inflated row
     * left.
     */
    private DecimalFormat df = new DecimalFormat();
    private ViewGroup rootLayout;
    private float currentdata;
    private TextView currentView;
    private InitialSetupGuiContextDelegate gcd;
    private ViewGroup rootView;
    /**
     * isNotValidValue records an out-of-range level and isValidErrorPresent any error from the
     * last save; doValidation reads and resets both.
     */
    boolean valCheck, isNotValidValue = false, isValidErrorPresent;
    /**
     * Static, so one keyboard reference is shared by every instance of this screen.
     */
    static KeyboardNumericView keyboard;
    /**
     * Row text views in position order; validateAllValues clears it before inflating, so list
     * index i is row position i for the keyboard handler.
     */
    protected List<TextView> numbersViewValueViews = new ArrayList<TextView>();
    /**
     * True when the unit policy value is 1; displayed levels and min/max are then in feet.
     */
    private boolean isFeetUnitSelected;
    private Context ctx;
    private NextDisability INextDisable;
    private KeyboardVisibility IKeyborad;
    /**
     * Row position to level value in the base unit; these values, not the displayed ones, are what
     * get written into the URI map.
     */
    private HashMap<Integer, Float> localLevelStatusWithBaseUnit = new HashMap<>();

    /**
     * Keeps the first InitialSetupGuiContextDelegate in the context's delegate list; the rest of
     * the class uses gcd with no null check, so such a delegate must be registered.
     */
    public InitialSetupScreen8UI(GuiContext gc, String key, int index, KeyboardVisibility listener, NextDisability nextDisability) {
        super(gc, key, index);
        this.INextDisable = nextDisability;
        this.IKeyborad = listener;
        for (GuiContextDelegate delegate : gc.getListDelegate()) {
            if (delegate instanceof InitialSetupGuiContextDelegate) {
                gcd = (InitialSetupGuiContextDelegate) delegate;
                break;
            }
        }
    }

    @Override
    public void showAsRootWidget(ViewGroup panel) {
        super.showAsRootWidget(panel);
        // Kept for row inflation and for reading the indicator height resource when drawing.
        ctx = panel.getContext();
        // Titles are added only here, not in doValidation, so a rebuild does not append them a
        // second time.
        addFillingValues();
        addEmptyingValues();
        doLevelValidation(panel, levelValidation);
    }

    private void addFillingValues() {
        // Filling order is high water, stop, start levels, dry run; with one available pump,
        // whichever it is, the row is titled start_pump_1.
        fillingValues.add("high_water");
        fillingValues.add("stop");
        if (AbstractInitialSetupWidget.isPump1Available(gc) && AbstractInitialSetupWidget.isPump2Available(gc)) {
            fillingValues.add("start_pump_1");
            fillingValues.add("start_pump_2");
        } else if (AbstractInitialSetupWidget.isPump1Available(gc) || AbstractInitialSetupWidget.isPump2Available(gc)) {
            fillingValues.add("start_pump_1");
        }
        fillingValues.add("dryrun");
    }

    private void addEmptyingValues() {
        // Emptying order is high water, start pump 2, start pump 1, stop, dry run, matching the
        // URI order built in addEmptyingUris.
        emptyingValues.add("high_water");

        if (AbstractInitialSetupWidget.isPump1Available(gc) && AbstractInitialSetupWidget.isPump2Available(gc)) {
            emptyingValues.add("start_pump_2");
            emptyingValues.add("start_pump_1");
        } else if (AbstractInitialSetupWidget.isPump1Available(gc) || AbstractInitialSetupWidget.isPump2Available(gc)) {
            emptyingValues.add("start_pump_1");
        }
        emptyingValues.add("stop");
        emptyingValues.add("dryrun");
    }


    /**
     * Loads the range, unit and level values, then rebuilds every row; called on first show and
     * again from doValidation.
     */
    private void doLevelValidation(ViewGroup panel, boolean levelValidation) {
        // Both URI lists are appended to on each call; doValidation clears them first so they stay
        // one entry per row.
        addEmptyingUris();
        addFillingUris();

        //Check if keyboard available if not alocate the new one
        if (gc.getKeyboardManager().getKeyboard() == null) {
            gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        }
        // Sensor id defaults to 0 when absent and selects which terminal configuration object
        // supplies the allowed range.
        Float value = gcd.getUriKeyValue().get(LdmUris.LCLCD_SENSOR_ID.getUri());
        float sensorId = 0;
        if (value != null)
            sensorId = value;
        // For example, a sensor id of 2 gives id = STARTING_IO_TERMINAL_CONF_OBJ + 2, whose "/max"
        // and "/min" entries are read below.
        int id = IOEnumValues.STARTING_IO_TERMINAL_CONF_OBJ + (int) sensorId;
        String uriMaxVal = "/lclcd/io_terminals_configuration_objs_" + id + "/" + "max";
        String uriminVal = "/lclcd/io_terminals_configuration_objs_" + id + "/" + "min";
        Float minValue = gcd.getUriKeyValue().get(uriminVal);
        Float maxValue = gcd.getUriKeyValue().get(uriMaxVal);
        // The unit policy must already be in the map, since intValue is called on the result
        // without a null check.
        int selectedUnit = gcd.getUriKeyValue().get(LdmUris.LCLCD_UNIT_POLICY.getUri()).intValue();
        isFeetUnitSelected = selectedUnit == 1;
        // Min and max are converted from metres to feet so they compare with the displayed levels
        // in the same unit.
        if (isFeetUnitSelected) {
            minValue = UnitConversion.convertValue(gc.getContext().getString(R.string.unit_metre), gc.getContext().getString(R.string.unit_feet), minValue).floatValue();
            maxValue = UnitConversion.convertValue(gc.getContext().getString(R.string.unit_metre), gc.getContext().getString(R.string.unit_feet), maxValue).floatValue();
        }
        ViewGroup scrallLayout = gc.getKeyboardManager().getScrollableListContainer(panel);
        // Returns -1 when no application type is stored; the list-building and saving code treats
        // any value other than 1 as emptying.
        int selectedPosition = getSlectedItemPosition();
        getDefineLevelValues(selectedPosition, levelValidation);
        validateAllValues(scrallLayout, selectedPosition, minValue, maxValue);
    }

    /**
     * Fills gcd level data with displayed-unit values (only on first load), then rebuilds
     * localLevelStatusWithBaseUnit from every entry.
     */
    private void getDefineLevelValues(int selectedPosition, boolean levelValidation) {
        if (!levelValidation) {
            // Filling reads the filling URIs; any other value, including -1, reads the emptying
            // URIs.
            if (selectedPosition == 1) {
                for (int i = 0; i < fillingLevelsUris.size(); i++) {
                    float levelData = getDefineLevels(fillingLevelsUris.get(i));
                    gcd.getLevelDataValues().put(i, levelData);
                }
            } else {
                for (int i = 0; i < emptyingLevelsUris.size(); i++) {
                    float levelData = getDefineLevels(emptyingLevelsUris.get(i));
                    gcd.getLevelDataValues().put(i, levelData);
                }
            }
        }
        for (Map.Entry<Integer, Float> data : gcd.getLevelDataValues().entrySet()) {
            Float foot = data.getValue();
            // Displayed values in feet are converted to the base unit; with any other unit they
            // are stored unchanged.
            if (isFeetUnitSelected) {
                foot = UnitConversion.convertValue(gc.getContext().getString(R.string.unit_feet),
                        UnitConversion.getBaseUnit(gc.getContext().getString(R.string.unit_feet), gc), foot).floatValue();
            }
            localLevelStatusWithBaseUnit.put(data.getKey(), foot);
        }
    }

    /**
     * Unlike the titles, a lone pump 2 adds its own start-level URI here while its row is still
     * titled start_pump_1.
     */
    private void addFillingUris() {
        fillingLevelsUris.add(LdmUris.LCLCD_HIGH_LEVEL);
        fillingLevelsUris.add(LdmUris.LCLCD_STOP_LEVEL);
        if (AbstractInitialSetupWidget.isPump1Available(gc) && AbstractInitialSetupWidget.isPump2Available(gc)) {
            fillingLevelsUris.add(LdmUris.LCLCD_START_LEVEL_P1);
            fillingLevelsUris.add(LdmUris.LCLCD_START_LEVEL_P2);
        } else if (AbstractInitialSetupWidget.isPump1Available(gc)) {
            fillingLevelsUris.add(LdmUris.LCLCD_START_LEVEL_P1);
        } else if (AbstractInitialSetupWidget.isPump2Available(gc)) {
            fillingLevelsUris.add(LdmUris.LCLCD_START_LEVEL_P2);
        }
        fillingLevelsUris.add(LdmUris.LCLCD_DRY_RUN_LEVEL);
    }

    /**
     * Same order as addEmptyingValues, so title i and URI i describe one row.
     */
    private void addEmptyingUris() {
        emptyingLevelsUris.add(LdmUris.LCLCD_HIGH_LEVEL);
        if (AbstractInitialSetupWidget.isPump1Available(gc) && AbstractInitialSetupWidget.isPump2Available(gc)) {
            emptyingLevelsUris.add(LdmUris.LCLCD_START_LEVEL_P2);
            emptyingLevelsUris.add(LdmUris.LCLCD_START_LEVEL_P1);
        } else if (AbstractInitialSetupWidget.isPump1Available(gc)) {
            emptyingLevelsUris.add(LdmUris.LCLCD_START_LEVEL_P1);

        } else if (AbstractInitialSetupWidget.isPump2Available(gc)) {
            emptyingLevelsUris.add(LdmUris.LCLCD_START_LEVEL_P2);

        }
        emptyingLevelsUris.add(LdmUris.LCLCD_STOP_LEVEL);
        emptyingLevelsUris.add(LdmUris.LCLCD_DRY_RUN_LEVEL);
    }

    private int getSlectedItemPosition() {
        int selectedValue = -1;
        Float val = gcd.getUriKeyValue().get(LdmUris.LCLCD_APPLICATION_TYPE.getUri());
        if (val != null)
            selectedValue = val.intValue();
        return selectedValue;
    }

    /**
     * Parses the measurement's display string with df; returns -1 when there is no measurement or
     * parsing throws.
     */
    private float getDefineLevels(LdmUri ldmUri) {
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(ldmUri);
        if (measure != null) {
            String displayValue = measure.getDisplayMeasurement().displayValue();
            try {
                return parseDecimalValue(displayValue, df);
            } catch (Exception e) {
                android.util.Log.e("Error", e.getMessage());
                return -1;
            }
        }
        return -1;
    }


    /**
     * areaResId is the row number shown to the user, and isValid is 1 when validateAllValues found
     * an ordering error for this row.
     */
    private void inflateIOCategory(final ViewGroup panel, final Context ctx, final String title, final int areaResId, final int position, int isValid, final int selectedInt, final float minValue, final float maxValue) {
        final ViewGroup frame = this.inflateViewGroup(R.layout.r10k_text_number_initial_unit, panel);
        // The panel tag is overwritten for each row, so after a full build it holds the last row's
        // position.
        panel.setTag(position);
        rootLayout = panel;
        applicationType = selectedInt;
        // The level must already be stored for this position; unboxing a missing entry would
        // throw.
        float levelData = gcd.getLevelDataValues().get(position);
        TextView text = (TextView) frame.findViewById(R.id.r10k_text);
        RelativeLayout level_editText = frame.findViewById(R.id.define_level_edittext);
        ToggleButton dry_run_switch = frame.findViewById(R.id.defineLevel_dryrun_switch);
        RelativeLayout levelToggle = frame.findViewById(R.id.define_level_toggle);
        TextView sensor_error = frame.findViewById(R.id.level_sensor_error);
        // In filling mode the dry-run row is an on/off toggle for a configured digital input
        // instead of a numeric level.
        if (selectedInt == 1 && title.equals("dryrun")) {
            level_editText.setVisibility(View.GONE);
            levelToggle.setVisibility(View.VISIBLE);
            String tmpTitle = mapStringKeyToString(ctx, "ov." + title);
            // The label is changed so it equals the digital input label that the terminal lookups
            // compare against.
            if (tmpTitle.equals("Dry run")) {
                tmpTitle = "Dry running";
            }
            String finalTmpTitle = tmpTitle;
            dry_run_switch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateConfiguredTerminal(finalTmpTitle, dry_run_switch);
                }
            });
            if (isTerminalConfigured(tmpTitle)) {
                String dryRunKey = getConfiguredTerminal(tmpTitle);
                if (!TextUtils.isEmpty(dryRunKey)) {
                    // A state already in the map wins; otherwise the live measurement is read and
                    // cached in the map so later rebuilds reuse it.
                    if (gcd.getUriKeyValue().containsKey(dryRunKey)) {
                        Float value = gcd.getUriKeyValue().get(dryRunKey);
                        if (value != null) {
                            dry_run_switch.setChecked(value.intValue() != 0);
                        }
                    } else {
                        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(dryRunKey));
                        if (measure != null) {
                            int value = (int) measure.getScaledValue();
                            boolean terminalIsActive = value != 0;
                            gcd.getUriKeyValue().put(dryRunKey, (terminalIsActive) ? 1.0f : 0.0f);
                            dry_run_switch.setChecked(terminalIsActive);
                        }
                    }
                } else {
                    dry_run_switch.setChecked(false);
                }

            } else {
                dry_run_switch.setChecked(false);
                dry_run_switch.setEnabled(false);
            }
        } else {
            level_editText.setVisibility(View.VISIBLE);
            levelToggle.setVisibility(View.GONE);
        }
        TextView number = (TextView) frame.findViewById(R.id.r10k_text_nummber);
        text.setText(mapStringKeyToString(ctx, "ov." + title));
        number.setText(areaResId + "");
        final R10kEditText nv = (R10kEditText) frame.findViewById(R.id.r10k_edit_text);
        nv.setTag(position);
        // "m" is only a default; it is replaced by the measurement's display unit when that
        // measurement exists.
        nv.setLastUnitText("m");
        if (selectedInt == 1) {
            LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(fillingLevelsUris.get(position));
            if (measure != null) {
                nv.setLastUnitText(measure.getDisplayMeasurement().displayUnit());
                // Minimum and maximum fraction digits are equal, so with 2 digits a level of 1.5
                // shows as "1.50"; grouping is off so no separators are inserted.
                df.setMaximumFractionDigits(measure.getDisplayMeasurement().getMaximumFractionDigits());
                df.setMinimumFractionDigits(measure.getDisplayMeasurement().getMaximumFractionDigits());
                df.setGroupingUsed(false);
            }
        } else {
            LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(emptyingLevelsUris.get(position));
            if (measure != null) {
                nv.setLastUnitText(measure.getDisplayMeasurement().displayUnit());
                df.setMaximumFractionDigits(measure.getDisplayMeasurement().getMaximumFractionDigits());
                df.setMinimumFractionDigits(measure.getDisplayMeasurement().getMaximumFractionDigits());
                df.setGroupingUsed(false);
            }
        }
        nv.setText(df.format(levelData));
        numbersViewValueViews.add(nv.getTextView());
        // A tap records the row and attaches the shared numeric keyboard to this row's text view.
        nv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentView = nv.getTextView();
                clickedPosition = position;
                IKeyborad.setKeyboardVisible(true);
                gc.getKeyboardManager().attachToTextView(nv.getTextView(), panel);
            }
        });

        valCheck = false;
        keyboard = gc.getKeyboardManager().getKeyboard();

        // Each row replaces the keyboard's Okay handler, but the handler rereads every row, so the
        // last one set covers them all.
        keyboard.setOnOkay(() -> {
            for (int i = 0; i < numbersViewValueViews.size(); i++) {
                // Index i equals the row position because the views were added in position order
                // after the list was cleared.
                currentdata = parseDecimalValue(numbersViewValueViews.get(i).getText().toString(), df);
                gcd.getLevelDataValues().put(i, currentdata);
                if (isFeetUnitSelected) {
                    currentdata = UnitConversion.convertValue(gc.getContext().getString(R.string.unit_feet),
                            UnitConversion.getBaseUnit(gc.getContext().getString(R.string.unit_feet), gc), currentdata).floatValue();
                }
                localLevelStatusWithBaseUnit.put(i, currentdata);//Value in base unit
            }
            IKeyborad.setKeyboardVisible(false);
            gc.getKeyboardManager().hideKeyboard();
        });


        // Ordering errors take priority; the range messages are checked only when the row has no
        // ordering error, and the filling dry-run toggle row is never range-checked.
        if (position == 0 && isValid == 1) {
            sensor_error.setText(mapStringKeyToString(ctx, "lclcd.level_sensor_error_greater"));
            sensor_error.setVisibility(View.VISIBLE);
        } else if (position == 4 && isValid == 1) {
            sensor_error.setText(mapStringKeyToString(ctx, "lclcd.level_sensor_error_below"));
            sensor_error.setVisibility(View.VISIBLE);
        } else if (isValid == 1) {
            // The message cites the neighbouring row numbers: with five rows, position 2 shows
            // number 3, so the message names 4 and 2.
            sensor_error.setText(ctx.getString(R.string.android_lclcd_level_sensor_error, areaResId + 1, areaResId - 1));
            sensor_error.setVisibility(View.VISIBLE);
        } else if (maxValue < levelData && (selectedInt != 1 || !title.equals("dryrun"))) {
            sensor_error.setText(mapStringKeyToString(ctx, "lclcd.level_sensor_error_below_cio") + " " + df.format(maxValue));
            sensor_error.setVisibility(View.VISIBLE);
        } else if (minValue > levelData && (selectedInt != 1 || !title.equals("dryrun"))) {
            sensor_error.setText(mapStringKeyToString(ctx, "lclcd.level_sensor_error_greater_cio") + " " + df.format(minValue));
            sensor_error.setVisibility(View.VISIBLE);
        } else {
            sensor_error.setVisibility(View.GONE);
        }
    }

    /**
     * valueFromCio and valueToCio are the sensor minimum and maximum in the displayed unit.
     */
    private void validateAllValues(ViewGroup panel, int selectedItem, float valueFromCio, float valueToCio) {
        // Filling and emptying title lists have equal sizes for every pump case (3, 4 or 5), so
        // this count serves both.
        int count = fillingValues.size();
        boolean isError = false;
        rootView = inflateViewGroup(R.layout.initialsetup_widget, panel);
        image = (ImageView) rootView.findViewById(R.id.r10k_image_1);
        // 0 shows the emptying layout and image; any other value shows the filling layout.
        if (selectedItem == 0) {
            LinearLayout layoutEmpty = (LinearLayout) rootView.findViewById(R.id.initial_setup_ui_8_empty_layout);
            layoutEmpty.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.lclcd_empty_analog);
            TrackerUtils.getTrackerInstance().trackPage("sensorLevelShown");
            Log.d("GuiWidget", "InitialSetupScreen2UI: sensorLevelShown");
        } else {
            LinearLayout fillingLayout = (LinearLayout) rootView.findViewById(R.id.initial_setup_ui_8_filling_layout);
            fillingLayout.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.lclcd_filling_analog);
        }

        // Each level must be strictly above every later level. Example with emptying levels 3.0,
        // 2.0, 2.5, 0.5, 0.2: index 1 (2.0) is not above index 2 (2.5), so only index 1 gets error
        // 1.
        for (int i = 0; i < gcd.getLevelDataValues().size(); i++) {
            float maxVal = gcd.getLevelDataValues().get(i);
            boolean valid = false;
            // Level data keys must run 0 to n-1, since they are fetched by index; valid becomes
            // true once an error is recorded for i, so a later passing pair cannot clear it.
            for (int j = i + 1; j < gcd.getLevelDataValues().size(); j++) {
                float minVal = gcd.getLevelDataValues().get(j);
                int comparison = Float.compare(maxVal, minVal);
                if (comparison == -1 || comparison == 0) {
                    // In filling mode, being equal to or below the dry-run level is ignored and
                    // does not count as an error.
                    if (selectedItem == 1 && j == fillingLevelsUris.indexOf(LdmUris.LCLCD_DRY_RUN_LEVEL)) {//in filling case the dry-run level is not validated
                        continue;
                    } else {
                        gcd.getLevelErrorValues().put(i, 1f);
                    }
                    valid = true;
                }
            }
            // Every checked index gets an entry, 0 or 1, so the error map has the same keys as the
            // level data.
            if (!valid) {
                gcd.getLevelErrorValues().put(i, 0f);
            }
        }
        // Cleared before inflation so the new rows' views, not those from a previous build, are
        // collected.
        numbersViewValueViews.clear();
        for (int i = 0; i < gcd.getLevelErrorValues().size(); i++) {
            float statusVal = gcd.getLevelErrorValues().get(i);
            if (selectedItem == 1) {
                if ((int) statusVal != 1) {
                    inflateIOCategory(panel, ctx, fillingValues.get(i), count, i, 0, selectedItem, valueFromCio, valueToCio);
                } else {
                    inflateIOCategory(panel, ctx, fillingValues.get(i), count, i, 1, selectedItem, valueFromCio, valueToCio);
                    isError = true;
                }
            } else {
                if ((int) statusVal != 1) {
                    inflateIOCategory(panel, ctx, emptyingValues.get(i), count, i, 0, selectedItem, valueFromCio, valueToCio);
                } else {
                    inflateIOCategory(panel, ctx, emptyingValues.get(i), count, i, 1, selectedItem, valueFromCio, valueToCio);
                    isError = true;
                }
            }
            //1 level will be reduced in each level
            count--;
        }
        // Runs after all rows exist, because the range check and Next state depend on the final
        // level values.
        updateValuesIntoUris(selectedItem, valueFromCio, valueToCio, isError);
        if (gc.getKeyboardManager().getKeyboardSizedView() != null) {
            panel.addView(gc.getKeyboardManager().getKeyboardSizedView());
        }
    }

    /**
     * isError is true when any ordering error was found; the range check here uses displayed-unit
     * values against the displayed-unit min and max.
     */
    private void updateValuesIntoUris(final int selectedItem, float valueFromCio, float valueToCio, boolean isError) {
        isNotValidValue = false;
        if (selectedItem == 1) {
            for (int i = 0; i < fillingLevelsUris.size(); i++) {
                // Base-unit values from localLevelStatusWithBaseUnit are written under each level
                // URI, whether or not the values pass validation.
                gcd.getUriKeyValue().put(fillingLevelsUris.get(i).getUri(), localLevelStatusWithBaseUnit.get(i));
                if (valueFromCio > gcd.getLevelDataValues().get(i) || valueToCio < gcd.getLevelDataValues().get(i)) {
                    // The filling dry-run level has no numeric row, so it is excluded from the
                    // range check.
                    if (!fillingLevelsUris.get(i).getUri().equals(LdmUris.LCLCD_DRY_RUN_LEVEL.getUri())) {
                        isNotValidValue = true;
                    }
                }
            }
            // Any error passes false to setNextDisability; otherwise true is passed and the
            // keyboard is hidden.
            if (isNotValidValue || isError) {
                isValidErrorPresent = true;
                INextDisable.setNextDisability(false);
            } else {
                isValidErrorPresent = false;
                INextDisable.setNextDisability(true);
                IKeyborad.setKeyboardVisible(false);
            }
            LinearLayout fillingLayout = (LinearLayout) rootView.findViewById(R.id.initial_setup_ui_8_filling_inner_layout);
            // Drawing is posted so the inner layout has been measured and getHeight returns its
            // real size.
            fillingLayout.post(() -> drawAnalogSensorIndicator(fillingLayout.getHeight(), selectedItem));
        } else {
            for (int i = 0; i < emptyingLevelsUris.size(); i++) {
                gcd.getUriKeyValue().put(emptyingLevelsUris.get(i).getUri(), localLevelStatusWithBaseUnit.get(i));
                if (valueFromCio > gcd.getLevelDataValues().get(i) || valueToCio < gcd.getLevelDataValues().get(i)) {
                    isNotValidValue = true;
                }
            }
            if (isNotValidValue || isError) {
                isValidErrorPresent = true;
                INextDisable.setNextDisability(false);
            } else {
                isValidErrorPresent = false;
                INextDisable.setNextDisability(true);
                IKeyborad.setKeyboardVisible(false);
            }
            LinearLayout emptyLayout = (LinearLayout) rootView.findViewById(R.id.initial_setup_ui_8_empty_inner_layout);
            emptyLayout.post(() -> {
                drawAnalogSensorIndicator(emptyLayout.getHeight(), selectedItem);
            });

        }
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }


    /**
     * Places each indicator at y = available - (level / highWater) * available, so higher levels
     * sit nearer the top. Example: available 360, high 3.0, stop 1.0 gives stop y = 360 - 120 =
     * 240.
     */
    private void drawAnalogSensorIndicator(int HEIGHT, int selectedItem) {
        float HIGH_WATER_LEVEL, START_LEVEL_P2 = 0, START_LEVEL_P1 = 0, STOP_LEVEL, DRY_RUN_LEVEL;
        ImageView highWaterImageView, startP2ImageView, startP1ImageView, stopImageView, dryRunImageView;
        // Values are found by URI position, so a missing pump leaves its start level at 0.
        if (selectedItem == 0) {
            highWaterImageView = rootView.findViewById(R.id.lc_lcd_empty_green_indicator_1);
            startP2ImageView = rootView.findViewById(R.id.lc_lcd_empty_green_indicator_2);
            startP1ImageView = rootView.findViewById(R.id.lc_lcd_empty_green_indicator_3);
            stopImageView = rootView.findViewById(R.id.lc_lcd_empty_green_indicator_4);
            dryRunImageView = rootView.findViewById(R.id.lc_lcd_empty_green_indicator_5);
            HIGH_WATER_LEVEL = gcd.getLevelDataValues().get(emptyingLevelsUris.indexOf(LdmUris.LCLCD_HIGH_LEVEL));
            if (AbstractInitialSetupWidget.isPump2Available(gc)) {
                START_LEVEL_P2 = gcd.getLevelDataValues().get(emptyingLevelsUris.indexOf(LdmUris.LCLCD_START_LEVEL_P2));
            }
            if (AbstractInitialSetupWidget.isPump1Available(gc)) {
                START_LEVEL_P1 = gcd.getLevelDataValues().get(emptyingLevelsUris.indexOf(LdmUris.LCLCD_START_LEVEL_P1));
            }
            STOP_LEVEL = gcd.getLevelDataValues().get(emptyingLevelsUris.indexOf(LdmUris.LCLCD_STOP_LEVEL));
            DRY_RUN_LEVEL = gcd.getLevelDataValues().get(emptyingLevelsUris.indexOf(LdmUris.LCLCD_DRY_RUN_LEVEL));
        } else {
            highWaterImageView = rootView.findViewById(R.id.lc_lcd_filling_green_indicator_1);
            startP2ImageView = rootView.findViewById(R.id.lc_lcd_filling_green_indicator_2);
            startP1ImageView = rootView.findViewById(R.id.lc_lcd_filling_green_indicator_3);
            stopImageView = rootView.findViewById(R.id.lc_lcd_filling_green_indicator_4);
            dryRunImageView = rootView.findViewById(R.id.lc_lcd_filling_green_indicator_5);
            HIGH_WATER_LEVEL = gcd.getLevelDataValues().get(fillingLevelsUris.indexOf(LdmUris.LCLCD_HIGH_LEVEL));
            if (AbstractInitialSetupWidget.isPump2Available(gc)) {
                START_LEVEL_P2 = gcd.getLevelDataValues().get(fillingLevelsUris.indexOf(LdmUris.LCLCD_START_LEVEL_P2));
            }
            if (AbstractInitialSetupWidget.isPump1Available(gc)) {
                START_LEVEL_P1 = gcd.getLevelDataValues().get(fillingLevelsUris.indexOf(LdmUris.LCLCD_START_LEVEL_P1));
            }
            STOP_LEVEL = gcd.getLevelDataValues().get(fillingLevelsUris.indexOf(LdmUris.LCLCD_STOP_LEVEL));
            DRY_RUN_LEVEL = gcd.getLevelDataValues().get(fillingLevelsUris.indexOf(LdmUris.LCLCD_DRY_RUN_LEVEL));
        }

        LdmValues currentMeasurements = gc.getCurrentMeasurements();
        if (currentMeasurements.getMeasure(LdmUris.LCLCD_HIGH_LEVEL) != null) {
            // Available height is the layout height minus an integer resource, so no level is
            // placed below that margin.
            float pumpControllerSensorImageViewHeight = HEIGHT - ctx.getResources().getInteger(R.integer.lclcd_pump_sensor_minHeight);

            float highWater = HIGH_WATER_LEVEL;
            // For a nonzero high-water level the ratio is 1, so the high-water indicator is always
            // placed at y 0.
            float hw = (highWater / HIGH_WATER_LEVEL) * pumpControllerSensorImageViewHeight;
            final float nv_hw = pumpControllerSensorImageViewHeight - hw;
            updateGreenLevel(highWaterImageView, nv_hw);

            // Each indicator is drawn only when its measurement exists, so absent pumps leave
            // their indicators untouched.
            if (currentMeasurements.getMeasure(LdmUris.LCLCD_START_LEVEL_P2) != null) {
                float startLevel = START_LEVEL_P2;
                float pn1 = (startLevel / HIGH_WATER_LEVEL) * pumpControllerSensorImageViewHeight;
                final float nv_pn1 = pumpControllerSensorImageViewHeight - pn1;
                updateGreenLevel(startP2ImageView, nv_pn1);
            }
            if (currentMeasurements.getMeasure(LdmUris.LCLCD_START_LEVEL_P1) != null) {
                float startLevel = START_LEVEL_P1;

                float pn2 = (startLevel / HIGH_WATER_LEVEL) * pumpControllerSensorImageViewHeight;
                final float nv_pn2 = pumpControllerSensorImageViewHeight - pn2;
                updateGreenLevel(startP1ImageView, nv_pn2);
            }
            if (currentMeasurements.getMeasure(LdmUris.LCLCD_STOP_LEVEL) != null) {
                float stopLevel = STOP_LEVEL;

                float sp = (stopLevel / HIGH_WATER_LEVEL) * pumpControllerSensorImageViewHeight;
                final float nv_sp = pumpControllerSensorImageViewHeight - sp;
                updateGreenLevel(stopImageView, nv_sp);

            }

            // The dry-run indicator is drawn only for emptying.
            if (currentMeasurements.getMeasure(LdmUris.LCLCD_DRY_RUN_LEVEL) != null && selectedItem == 0) {
                float dry_run = DRY_RUN_LEVEL;
                float levelValue = (dry_run / HIGH_WATER_LEVEL) * pumpControllerSensorImageViewHeight;
                final float finalValue = pumpControllerSensorImageViewHeight - levelValue;
                updateGreenLevel(dryRunImageView, finalValue);
            }
        }
    }

    /**
     * Used for every level, not only dry run; the position is posted so it applies after the view
     * has been laid out.
     */
    private void updateGreenLevel(final ImageView imageView, final float dryRunLevel) {
        imageView.setVisibility(View.VISIBLE);
        imageView.post(() -> imageView.setY(dryRunLevel));
    }


    /**
     * Hides the keyboard when it is visible.
     *
     * @return Did we consume the Back button press?
     */
    @Override
    public boolean onBackPressed() {
        // Consumes the back press only to close a visible keyboard; otherwise the press goes to
        // the default handling.
        if (gc != null && gc.getKeyboardManager().isKeyboardVisible()) {
            gc.getKeyboardManager().hideKeyboard();
            IKeyborad.setKeyboardVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public void onLoosingFocus() {
        // The keyboard is detached and the listener told it is hidden before the base class
        // handles the focus loss.
        gc.getKeyboardManager().detach();
        IKeyborad.setKeyboardVisible(false);
        super.onLoosingFocus();
    }

    /**
     * Calls isCIOConfigured when the group list is null, then reads the list again; the match
     * compares trimmed labels.
     */
    private boolean isTerminalConfigured(String title) {
        if (getAvailableIOTerminalGroups() == null) {
            isCIOConfigured();
        }
        ArrayList<Group> terminalGroups = getAvailableIOTerminalGroups();
        if (terminalGroups != null) {
            for (int i = 0; i < terminalGroups.size(); i++) {
                String functionValueKey = terminalGroups.get(i).getFunctionUri();
                String digitalDryrunVal = IOUtils.getDigitalInputValue(IOUtils.getValues(new LdmUriImpl(functionValueKey)), gc.getContext());
                if (digitalDryrunVal.trim().equals(title.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes the toggle state, 1 or 0, to the state URI of every group whose label equals the
     * title exactly, untrimmed.
     */
    private void updateConfiguredTerminal(String title, ToggleButton dry_run_switch) {
        if (getAvailableIOTerminalGroups() == null) {
            isCIOConfigured();
        }
        ArrayList<Group> terminalGroups = getAvailableIOTerminalGroups();
        if (terminalGroups != null) {
            for (int i = 0; i < terminalGroups.size(); i++) {
                String currentValueKey = terminalGroups.get(i).getStateUri();
                String functionValueKey = terminalGroups.get(i).getFunctionUri();
                String digitalDryrunVal = IOUtils.getDigitalInputValue(IOUtils.getValues(new LdmUriImpl(functionValueKey)), gc.getContext());
                if (digitalDryrunVal.equals(title)) {
                    gcd.getUriKeyValue().put(currentValueKey, (dry_run_switch.isChecked()) ? 1.0f : 0.0f);
                }
            }
        }
    }

    /**
     * Returns the state URI of the first group whose label equals the title, skipping empty
     * labels, or "" when none matches.
     */
    private String getConfiguredTerminal(String title) {
        if (getAvailableIOTerminalGroups() == null) {
            isCIOConfigured();
        }
        ArrayList<Group> terminalGroups = getAvailableIOTerminalGroups();
        if (terminalGroups != null) {
            for (int i = 0; i < terminalGroups.size(); i++) {
                String currentValueKey = terminalGroups.get(i).getStateUri();
                String functionValueKey = terminalGroups.get(i).getFunctionUri();
                String digitalDryrunVal = IOUtils.getDigitalInputValue(IOUtils.getValues(new LdmUriImpl(functionValueKey)), gc.getContext());
                if (!TextUtils.isEmpty(digitalDryrunVal)) {
                    if (digitalDryrunVal.equals(title)) {
                        return currentValueKey;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Rebuilds the screen from the edited values and returns true when an error flag is set at the
     * time of the check, resetting both flags.
     */
    @Override
    public boolean doValidation() {
        valCheck = true;
        levelValidation = true;
        // URI lists are cleared because doLevelValidation appends them again; the title lists are
        // kept.
        emptyingLevelsUris.clear();
        fillingLevelsUris.clear();
        rootLayoutGroup.removeAllViews();
        rootLayoutGroup.refreshDrawableState();
        // Clearing the error map means the rebuild recomputes every row's flag from scratch.
        gcd.getLevelErrorValues().clear();
        gc.getKeyboardManager().hideKeyboard();
        // The rebuild runs through gc.runOnUiThread with levelValidation true, so the values
        // entered by the user are reused instead of reread.
        gc.runOnUiThread(() -> doLevelValidation(rootLayoutGroup, levelValidation));
        if (isNotValidValue || isValidErrorPresent) {
            isNotValidValue = false;
            isValidErrorPresent = false;
            return true;
        }
        return false;
    }
}
