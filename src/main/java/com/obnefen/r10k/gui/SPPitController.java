/*
 * Refreshes a pit dashboard from the current measurements in the GuiContext. It shows the panel
 * for each available pump and sets its manual-status label, pushes alarm, running and presence
 * state into two SPPumpController instances, then draws level indicators and water-level bar
 * heights. LCLCD_SENSOR_TYPE picks the drawing path. Value 0 positions indicators by analog level
 * values, and any other value stacks digital level switches and sizes the bar by the active
 * switch. drawIndicator stores presence flags in fields, and the digital path and
 * getWaterLevelText later read them. The constructor looks up and caches views, and update() must
 * then be called to fill them with measurement data.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Owns two pump controllers and cached views of one pit layout. isFilling decides whether a source
 * tank bar and bottomBarFill are used, or the pit alone with bottomBarEmpty, and it also decides
 * which indicator slot stands for which level.
 */
public class SPPitController {
    /**
     * Every method reads measurements fresh through gc.getCurrentMeasurements(), so nothing here
     * caches measurement values between calls.
     */
    private final GuiContext gc;
    /**
     * All findViewById lookups in the refresh methods use this group, and update(ViewGroup,
     * boolean) replaces it. Views cached in the constructor (pitWaterLevel, the bottom bars,
     * commonWaterLevelValueView, the pump controllers) keep pointing at the group the constructor
     * received.
     */
    private ViewGroup pitContentViewGroup;
    /**
     * Null until the first update(), which always sets MULTI_PIT. Until then
     * addToShowAsRootHelpMap adds no pump help entries.
     */
    private Mode mode;
    /**
     * true selects the filling layout and false the emptying layout. It is read inside posted
     * lambdas, so the value current when a lambda runs is the one it uses.
     */
    private boolean isFilling;
    /**
     * The pit water bar. Its layout height is the displayed level: 10 px after construction, 20 px
     * for the lowest digital state, otherwise a computed height.
     */
    private FrameLayout pitWaterLevel;
    /**
     * The constructor looks this up only in filling mode. updateWaterLevelForSourceTank looks it
     * up on first use otherwise, and it stays null if the layout has no such view.
     */
    private FrameLayout sourceTankWaterLevel;
    /**
     * Only one of the two bottom bars is looked up, chosen by isFilling at construction, and the
     * other stays null. The visibility toggles that use them run inside try blocks that log any
     * exception.
     */
    private ImageView bottomBarEmpty;
    private ImageView bottomBarFill;
    /**
     * Index i of this array, pumpRunningUris and pumpPresentUris belongs to pumps[i], so index 0
     * is pump 1 and index 1 is pump 2. The three arrays must keep the same length and order as
     * pumps.
     */
    private static LdmUri[] pumpAlarmUris = {
            LdmUris.LCLCD_PUMP1_ALARM,
            LdmUris.LCLCD_PUMP2_ALARM
    };
    private static LdmUri[] pumpRunningUris = {
            LdmUris.LCLCD_PUMP1_RUNNING,
            LdmUris.LCLCD_PUMP2_RUNNING
    };
    private static LdmUri[] pumpPresentUris = {
            LdmUris.LCLCD_MOTOR_PRESENT_OBJ_PUMP1,
            LdmUris.LCLCD_MOTOR_PRESENT_OBJ_PUMP2,
    };
    /**
     * Same order as the URI arrays. update() loops over pumps.length, which is 2.
     */
    private SPPumpController[] pumps;
    /**
     * The same two objects as pumps[0] and pumps[1]. setMode addresses them by name.
     */
    private SPPumpController p1, p2;
    /**
     * Presence flags for each digital level switch. drawIndicator resets startStop and stop on
     * every call, while the others change only when their measure exists, so a missing measure
     * keeps the previous value. The analog path touches only dryRunDigIsPresent.
     * getWaterLevelText, dryRunInFillingMode and the digital status pass read them.
     */
    private boolean dryRunDigIsPresent = false, highWaterDigIsPresent = false, startPump2DigIsPresent = false,
            startPump1DigIsPresent = false, startStopDigIsPresent = false, stopDigIsPresent = false;
    /**
     * Shows either the analog reading or the name of the active digital level. Its Context is also
     * used to map string keys in the digital path, so it must not be null there.
     */
    private TextView commonWaterLevelValueView;
    /**
     * May be null if the layout lacks the view, and update() checks for that before showing it.
     */
    private View commonWaterLevelView;

    /**
     * Order matters here. Views are found before setPUMPCount and hideRedLineSensor use the group,
     * and the pump controllers exist before any update() calls setMode on them. No
     * measurement-driven drawing happens until update() runs.
     */
    public SPPitController(GuiContext gc, SPDashboardWidget mainController, ViewGroup pitContentViewGroup, boolean isFilling) {
        this.gc = gc;
        this.pitContentViewGroup = pitContentViewGroup;
        this.isFilling = isFilling;

        commonWaterLevelValueView = (TextView) pitContentViewGroup.findViewById(R.id.seg_autoadapt_common_water_level_value);
        commonWaterLevelView = (View) pitContentViewGroup.findViewById(R.id.seg_autoadapt_common_water_level);

        // Both pump controllers share the pit view group and are told apart only by PumpIdentity.
        p1 = new SPPumpController(gc, pitContentViewGroup, SPPumpController.PumpIdentity.P1);
        p2 = new SPPumpController(gc, pitContentViewGroup, SPPumpController.PumpIdentity.P2);
        pumps = new SPPumpController[2];
        pumps[0] = p1;
        pumps[1] = p2;
        // Click handlers get 1-based pump numbers, matching the pump numbers availablePumps
        // reports.
        p1.setupClickHandler(gc, 1, mainController);
        p2.setupClickHandler(gc, 2, mainController);

        // The list holds pump numbers, and setPUMPCount shows the panel for each 1 or 2 it
        // contains.
        ArrayList<Integer> pumpsAvailable = LCLCDDashboardWidget.availablePumps(gc);
        Log.d("pupmAvaiable", "pupmAvaiable count " + pumpsAvailable);
        setPUMPCount(pumpsAvailable, pitContentViewGroup);
        pitWaterLevel = (FrameLayout) pitContentViewGroup.findViewById(R.id.seg_autoadapt_multipit_actual_water_level);
        // Starts the pit bar at 10 px so it shows a small level before any measurement sizes it.
        ViewGroup.LayoutParams layoutParams = pitWaterLevel.getLayoutParams();
        layoutParams.height = 10;
        pitWaterLevel.setLayoutParams(layoutParams);
        // In emptying mode the source tank stays null here and is looked up lazily if a later
        // filling refresh needs it.
        if (isFilling)
            sourceTankWaterLevel = (FrameLayout) pitContentViewGroup.findViewById(R.id.seg_autoadapt_multipit_actual_water_level_tank_one);

        // Starts with every red line invisible and every level indicator gone. Later refreshes
        // show only what the sensors report.
        hideRedLineSensor();
        // Only the bottom bar matching the construction mode is cached, so a later change of
        // isFilling through update(ViewGroup, boolean) leaves the other field null.
        if (isFilling)
            bottomBarFill = (ImageView) pitContentViewGroup.findViewById(R.id.lc_bottom_bar_tank_one);
        else
            bottomBarEmpty = (ImageView) pitContentViewGroup.findViewById(R.id.lc_bottom_bar);
    }

    /**
     * Swaps in a new view group and mode, clears red lines and indicators in that group, then runs
     * the full refresh. Clearing first stops indicators from the previous mode's slots staying
     * visible.
     */
    public void update(ViewGroup pitContentViewGroup, boolean isFilling) {
        this.pitContentViewGroup = pitContentViewGroup;
        this.isFilling = isFilling;
        hideRedLineSensor();
        update();
    }

    /**
     * Hides both pit panels first, so any pump missing from the list stays GONE and an empty list
     * hides both. Entries 1 and 2 each show their panel and set its status label. Other numbers
     * are ignored, and a duplicate entry just repeats the work. The local p1 and p2 here are panel
     * views and shadow the pump controller fields.
     */
    public void setPUMPCount(List<Integer> pumpsAvailable, ViewGroup measurements) {
        ViewGroup p1 = measurements.findViewById(R.id.seg_autoadapt_multipit_pit1);

        ViewGroup p2 = measurements.findViewById(R.id.seg_autoadapt_multipit_pit2);

        p1.setVisibility(View.GONE);
        p2.setVisibility(View.GONE);
        for (int index = 0; index < pumpsAvailable.size(); ++index) {
            if (pumpsAvailable.get(index) == 1) {
                p1.setVisibility(View.VISIBLE);
                TextView tvPumpStatus = p1.findViewById(R.id.pump_status_indicator);
                // If the manual status measure is missing, the label keeps whatever text and
                // background it had before.
                LdmMeasure manualStatusMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MANUAL_PUMP1_STATUS_OBJ);
                if (manualStatusMeasure != null)
                    pumpStatusIndicator(measurements.getContext(), (int) manualStatusMeasure.getScaledValue(), tvPumpStatus);
            } else if (pumpsAvailable.get(index) == 2) {
                TextView tvPumpStatus = p2.findViewById(R.id.pump_status_indicator);
                LdmMeasure manualStatusMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MANUAL_PUMP2_STATUS_OBJ);
                if (manualStatusMeasure != null)
                    pumpStatusIndicator(measurements.getContext(), (int) manualStatusMeasure.getScaledValue(), tvPumpStatus);
                p2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Maps manual status 0 to "Auto" with the auto background, 1 to "Off" and 5 to "On", both with
     * the plain background. Any other value leaves the text and background untouched.
     */
    private void pumpStatusIndicator(Context context, int values, TextView tvPumpStatusIndicator) {
        switch (values) {
            case 0:
                tvPumpStatusIndicator.setText("Auto");
                tvPumpStatusIndicator.setBackgroundResource(R.drawable.pump_status_indicator_auto_background);
                break;
            case 1:
                tvPumpStatusIndicator.setText("Off");
                tvPumpStatusIndicator.setBackgroundResource(R.drawable.pump_status_indicator_background);
                break;
            case 5:
                tvPumpStatusIndicator.setText("On");
                tvPumpStatusIndicator.setBackgroundResource(R.drawable.pump_status_indicator_background);
                break;
        }
    }

    /**
     * Keeps this controller's mode and both pump controllers' modes in step.
     */
    private void setMode(Mode mode) {
        this.mode = mode;
        p1.setMode(mode);
        p2.setMode(mode);
    }

    /**
     * Runs in this order: mode, common level view, pump panels, per-pump state, then level drawing
     * for the reported sensor type. If LCLCD_SENSOR_TYPE is missing, no indicators or water bar
     * are updated on this pass.
     */
    public void update() {
        setMode(Mode.MULTI_PIT);

        if (commonWaterLevelView != null) {
            commonWaterLevelView.setVisibility(View.VISIBLE);
        }
        LdmValues vales = gc.getCurrentMeasurements();
        ArrayList<Integer> pumpsAvailable = LCLCDDashboardWidget.availablePumps(gc);
        Log.d("pupmAvaiable", "pupmAvaiable count " + pumpsAvailable);
        setPUMPCount(pumpsAvailable, pitContentViewGroup);
        // A pump with any of its three measures missing is skipped, so its controller keeps its
        // previous state.
        for (int index = 0; index < pumps.length; ++index) {
            LdmMeasure alarm_m = vales.getMeasure(pumpAlarmUris[index]);
            LdmMeasure present_m = vales.getMeasure(pumpPresentUris[index]);
            LdmMeasure running_m = vales.getMeasure(pumpRunningUris[index]);

            if (alarm_m == null || present_m == null || running_m == null) {
                continue;
            }

            // Any nonzero alarm value, such as 1.0 or 3.0, counts as ALARM. Exactly 0.0 is OK.
            ExpressiveIconContainer.AlarmState alarm = alarm_m.getScaledValue() != 0.0
                    ? ExpressiveIconContainer.AlarmState.ALARM : ExpressiveIconContainer.AlarmState.OK;
            boolean present = present_m.getScaledValue() != 0;
            boolean running = running_m.getScaledValue() != 0;

            SPPumpController pc = pumps[index];
            pc.setInstalled(present);
            pc.setAlarmState(alarm, running, present);
            pc.update(true);
        }

        LdmMeasure sensorControl = vales.getMeasure(LdmUris.LCLCD_SENSOR_TYPE);
        if (sensorControl != null) {
            // The truncated sensor type 0 selects the analog path. Every other value, including 1
            // or 2, takes the digital path.
            if ((int) sensorControl.getScaledValue() == 0)//Analog
            {
                updateDashBoardForAnalogSensor();
                // Bottom bar view calculations
                LinearLayout greenLevelHolderLayout = (LinearLayout) pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_container);
                // Posted because the container's height is 0 until layout has run. Inside the
                // post, getHeight() returns the measured pixel height that both the indicator
                // positions and the bar height scale by.
                greenLevelHolderLayout.post(() ->
                {
                    drawAnalogSensorIndicator(greenLevelHolderLayout.getHeight());
                    updateWaterLevel(greenLevelHolderLayout.getHeight());
                });
            } else    //Digital
            {
                // The returned map gives each shown digital level its 1-based stack position. The
                // status pass uses that position to size the bar.
                HashMap<String, Integer> digitalLevelSensors = drawIndicator();
                // An exception from the status pass is logged and the refresh goes on, and the
                // finally block empties the map either way.
                try {
                    updateDashBoardForDigitalSensor(digitalLevelSensors);
                } catch (Exception ex) {
                    Log.e("Error", ex.getMessage());
                } finally {
                    digitalLevelSensors.clear();
                }
            }
        }
    }

    /**
     * Places up to five indicators by Y offset, computed as updated_height minus value /
     * HIGH_LEVEL times updated_height, so larger values sit higher. With updated_height 300 and
     * HIGH_LEVEL 4.0, a start level of 2.0 gives Y 150 and HIGH_LEVEL itself gives Y 0. A
     * HIGH_LEVEL of 0 makes these divisions give NaN or infinity. Nothing is positioned at all
     * when HIGH_LEVEL is missing.
     */
    private void drawAnalogSensorIndicator(int tankHeight) {
        RelativeLayout indicator_one = pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_1);
        RelativeLayout indicator_two = pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_2);
        RelativeLayout indicator_three = pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_3);
        RelativeLayout indicator_four = pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4);
        RelativeLayout indicator_five = pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5);

        // The analog path always marks the top line.
        showRedLine(1);

        indicator_one.setVisibility(View.VISIBLE);
        indicator_two.setVisibility(View.VISIBLE);
        indicator_three.setVisibility(View.VISIBLE);
        indicator_four.setVisibility(View.VISIBLE);
        // In emptying mode slot 5 is the dry-run level and is always shown. In filling mode it
        // depends on the dry-run switch further down.
        if (!isFilling)
            indicator_five.setVisibility(View.VISIBLE);

        LdmValues ldmValues = gc.getCurrentMeasurements();
        LdmMeasure HIGH_LEVEL = ldmValues.getMeasure(LdmUris.LCLCD_HIGH_LEVEL);
        if (HIGH_LEVEL != null) {
            float max_level, updated_height;
            max_level = (float) HIGH_LEVEL.getScaledValue();
            // Subtracting the minimum-height resource keeps the lowest indicator above the
            // container bottom.
            updated_height = tankHeight - pitWaterLevel.getResources().getInteger(R.integer.lclcd_pump_sensor_minHeight);
            // max_level / max_level * updated_height equals updated_height, so this Y is 0 and
            // puts the high-level indicator at the top.
            updateGreenLevel(indicator_one, (updated_height - (max_level
                    / max_level * updated_height)));            // HIGH LEVEL is 100%

            LdmMeasure START_LEVEL_P2 = ldmValues.getMeasure(LdmUris.LCLCD_START_LEVEL_P2);

            if (START_LEVEL_P2 != null) {
                updateGreenLevel(indicator_two, (updated_height - ((float) START_LEVEL_P2.getScaledValue() /
                        max_level * updated_height)));
            }
            LdmMeasure START_LEVEL_P1 = ldmValues.getMeasure(LdmUris.LCLCD_START_LEVEL_P1);

            if (START_LEVEL_P1 != null) {
                updateGreenLevel(indicator_three, (updated_height - ((float) START_LEVEL_P1.getScaledValue() /
                        max_level * updated_height)));
            }

            LdmMeasure STOP_LEVEL = ldmValues.getMeasure(LdmUris.LCLCD_STOP_LEVEL);
            if (STOP_LEVEL != null) {
                updateGreenLevel(indicator_four, (updated_height - ((float) STOP_LEVEL.getScaledValue() /
                        max_level * updated_height)));
            }
            // In filling mode, slot 5 stands for the dry-run switch of the source tank, not a pit
            // level. dryRunInFillingMode is called with false so it sets only the source tank and
            // leaves the pit bar the analog path sized.
            if (isFilling) {
                LdmMeasure DRY_RUN_DIG = ldmValues.getMeasure(LdmUris.LCLCD_DRY_RUN_DIG);
                if (DRY_RUN_DIG != null) {
                    if (DRY_RUN_DIG.getScaledValue() != 0) {
                        dryRunDigIsPresent = true;
                        indicator_five.setVisibility(View.VISIBLE);
                    } else {
                        dryRunDigIsPresent = false;
                        indicator_five.setVisibility(View.GONE);
                    }
                }
                LdmMeasure LCLCD_DRY_RUN_STATUS = ldmValues.getMeasure(LdmUris.LCLCD_DRY_RUN_STATUS);
                dryRunInFillingMode(LCLCD_DRY_RUN_STATUS, false);
            } else {
                // In emptying mode, slot 5 is placed by the dry-run level value on the same scale
                // as the other indicators.
                LdmMeasure DRY_RUN_LEVEL = ldmValues.getMeasure(LdmUris.LCLCD_DRY_RUN_LEVEL);
                if (DRY_RUN_LEVEL != null){
                    updateGreenLevel(indicator_five, (updated_height - ((float) DRY_RUN_LEVEL.getScaledValue() /
                        max_level * updated_height)));
                }                
            }
        }
    }

    /**
     * Posts the setY so it runs after pending layout work, which would otherwise reposition the
     * view. The Y value is relative to the parent's top edge.
     */
    private void updateGreenLevel(final RelativeLayout g, final float greenLevel) {
        g.post(() -> {
            g.setY(greenLevel);
        });
    }

    /**
     * Writes the analog level into the common text view. A NaN reading shows the NONE placeholder
     * instead of a number, and a missing measure leaves the previous text.
     */
    private void updateDashBoardForAnalogSensor() {
        LdmValues values = gc.getCurrentMeasurements();
        LdmMeasure level = values.getMeasure(LdmUris.LCLCD_LEVEL_CONTROL_WATER_LEVEL);
        if (level != null) {
            DisplayMeasurement dm = level.getDisplayMeasurement();
            if (Double.isNaN(dm.scaledValue)) {
                GuiWidget.updateTextWidget(commonWaterLevelValueView, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
            } else {
                GuiWidget.updateTextWidget(commonWaterLevelValueView, dm);
            }
            showRedLine(1);
        }
    }

    /**
     * Red lines become INVISIBLE and keep their layout space, while indicators become GONE and
     * drop out of the layout. This affects stacking, because the digital bar height multiplies an
     * indicator's measured height.
     */
    private void hideRedLineSensor() {
        pitContentViewGroup.findViewById(R.id.lclcd_red_line_1).setVisibility(View.INVISIBLE);
        pitContentViewGroup.findViewById(R.id.lclcd_red_line_2).setVisibility(View.INVISIBLE);
        pitContentViewGroup.findViewById(R.id.lclcd_red_line_3).setVisibility(View.INVISIBLE);
        pitContentViewGroup.findViewById(R.id.lclcd_red_line_4).setVisibility(View.INVISIBLE);
        pitContentViewGroup.findViewById(R.id.lclcd_red_line_5).setVisibility(View.INVISIBLE);

        pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_1).setVisibility(View.GONE);
        pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_2).setVisibility(View.GONE);
        pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_3).setVisibility(View.GONE);
        pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4).setVisibility(View.GONE);
        pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5).setVisibility(View.GONE);
    }

    /**
     * redLineId is 1-based. Exactly that line is made visible and all others invisible, and an
     * out-of-range id such as 0 or 6 leaves all five invisible. Visibility is read first so
     * unchanged views are not set again.
     */
    private void showRedLine(int redLineId) {
        int[] lineIds = {
                R.id.lclcd_red_line_1, R.id.lclcd_red_line_2, R.id.lclcd_red_line_3,
                R.id.lclcd_red_line_4, R.id.lclcd_red_line_5
        };

        int index = redLineId - 1;

        for (int i = 0; i < lineIds.length; ++i) {
            if (i == index) {
                if (pitContentViewGroup.findViewById(lineIds[i]).getVisibility() != View.VISIBLE)
                    pitContentViewGroup.findViewById(lineIds[i]).setVisibility(View.VISIBLE);
            } else {
                if (pitContentViewGroup.findViewById(lineIds[i]).getVisibility() != View.INVISIBLE)
                    pitContentViewGroup.findViewById(lineIds[i]).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows the indicator for each present digital switch and gives each one an increasing
     * position in the returned map, from bottom to top. In filling the order is START_PUMP2,
     * START_PUMP1, STOP or START_STOP, HIGH_WATER. In emptying it is DRY_RUN, STOP or START_STOP,
     * START_PUMP1, START_PUMP2, HIGH_WATER. For example, in emptying with dry run, stop and start
     * 1 present, the map is DRY_RUN=1, STOP=2, START_PUMP1=3.
     */
    private HashMap<String, Integer> drawIndicator() {
        LdmValues ldmValues = gc.getCurrentMeasurements();
        LdmMeasure HIGH_LEVEL_DIG = ldmValues.getMeasure(LdmUris.LCLCD_HIGH_LEVEL_DIG);
        LdmMeasure START_2_DIG = ldmValues.getMeasure(LdmUris.LCLCD_START_2_DIG);
        LdmMeasure START_1_DIG = ldmValues.getMeasure(LdmUris.LCLCD_START_1_DIG);
        LdmMeasure START_STOP_DIG = ldmValues.getMeasure(LdmUris.LCLCD_START_STOP_DIG);
        LdmMeasure STOP_LEVEL_DIG = ldmValues.getMeasure(LdmUris.LCLCD_STOP_LEVEL_DIG);
        LdmMeasure DRY_RUN_DIG = ldmValues.getMeasure(LdmUris.LCLCD_DRY_RUN_DIG);

        // Reset on every call so the !stopDigIsPresent check below sees this call's stop switch
        // rather than the one from an earlier refresh.
        startStopDigIsPresent = stopDigIsPresent = false;
        HashMap<String, Integer> digitalSensorIndicator = new HashMap<>();
        // The container is shown here because the digital path may run without the analog path
        // that positions its children.
        pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_container).setVisibility(View.VISIBLE);
        int index = 0;
        if (isFilling) {
            // In filling mode the dry-run switch only controls indicator 5's visibility and gets
            // no map position, because it belongs to the source tank.
            if (DRY_RUN_DIG != null) {
                if (DRY_RUN_DIG.getScaledValue() != 0) {
                    dryRunDigIsPresent = true;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5).setVisibility(View.VISIBLE);
                } else {
                    dryRunDigIsPresent = false;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5).setVisibility(View.GONE);
                }
            }

            if (START_2_DIG != null) {
                if (START_2_DIG.getScaledValue() != 0) {
                    startPump2DigIsPresent = true;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4).setVisibility(View.VISIBLE);
                    ++index;
                    digitalSensorIndicator.put("START_PUMP2", index);
                } else {
                    startPump2DigIsPresent = false;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4).setVisibility(View.GONE);
                }
            }
            if (START_1_DIG != null) {
                if (START_1_DIG.getScaledValue() != 0) {
                    startPump1DigIsPresent = true;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_3).setVisibility(View.VISIBLE);
                    ++index;
                    digitalSensorIndicator.put("START_PUMP1", index);
                } else {
                    startPump1DigIsPresent = false;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_3).setVisibility(View.GONE);
                }
            }
            if (STOP_LEVEL_DIG != null) {
                if (STOP_LEVEL_DIG.getScaledValue() != 0) {
                    stopDigIsPresent = true;
                    ++index;
                    digitalSensorIndicator.put("STOP", index);
                } else {
                    stopDigIsPresent = false;
                }
            }
            // START_STOP is considered only when no STOP switch is present, so at most one of the
            // two enters the map and both share one indicator slot.
            if (START_STOP_DIG != null && !stopDigIsPresent) {
                if (START_STOP_DIG.getScaledValue() != 0) {
                    startStopDigIsPresent = true;
                    ++index;
                    digitalSensorIndicator.put("START_STOP", index);
                } else {
                    startStopDigIsPresent = false;
                }
            }

            // STOP and START_STOP share indicator 2 in filling mode. It is shown when either is
            // present and hidden when both measures exist but neither is set.
            if (STOP_LEVEL_DIG != null || START_STOP_DIG != null) {
                if (stopDigIsPresent || startStopDigIsPresent) {
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_2).setVisibility(View.VISIBLE);
                } else
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_2).setVisibility(View.GONE);
            }

            if (HIGH_LEVEL_DIG != null) {
                if (HIGH_LEVEL_DIG.getScaledValue() != 0) {
                    highWaterDigIsPresent = true;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_1).setVisibility(View.VISIBLE);
                    ++index;
                    digitalSensorIndicator.put("HIGH_WATER", index);
                } else {
                    highWaterDigIsPresent = false;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_1).setVisibility(View.GONE);
                }
            }

            // Marks the highest present switch. If none is present, showRedLine is not called and
            // the red lines keep their earlier state.
            if (highWaterDigIsPresent)
                showRedLine(1);
            else if (startPump2DigIsPresent)
                showRedLine(4);
            else if (startPump1DigIsPresent)
                showRedLine(3);
            else if (startStopDigIsPresent || stopDigIsPresent)
                showRedLine(2);

        } else        //EMPTYING MODE
        {
            // In emptying mode the dry-run switch is the lowest level and takes position 1 when
            // present.
            if (DRY_RUN_DIG != null) {
                if (DRY_RUN_DIG.getScaledValue() != 0) {
                    dryRunDigIsPresent = true;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5).setVisibility(View.VISIBLE);
                    ++index;
                    digitalSensorIndicator.put("DRY_RUN", index);
                } else {
                    dryRunDigIsPresent = false;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5).setVisibility(View.GONE);
                }
            }
            if (STOP_LEVEL_DIG != null) {
                if (STOP_LEVEL_DIG.getScaledValue() != 0) {
                    stopDigIsPresent = true;
                    ++index;
                    digitalSensorIndicator.put("STOP", index);
                } else {
                    stopDigIsPresent = false;
                }
            }
            if (START_STOP_DIG != null && !stopDigIsPresent) {
                if (START_STOP_DIG.getScaledValue() != 0) {
                    startStopDigIsPresent = true;
                    ++index;
                    digitalSensorIndicator.put("START_STOP", index);
                } else {
                    startStopDigIsPresent = false;
                }
            }

            // In emptying mode, STOP and START_STOP share indicator 4, just above the dry-run
            // slot.
            if (STOP_LEVEL_DIG != null || START_STOP_DIG != null) {
                if (stopDigIsPresent || startStopDigIsPresent)
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4).setVisibility(View.VISIBLE);
                else
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4).setVisibility(View.GONE);
            }
            if (START_1_DIG != null) {
                if (START_1_DIG.getScaledValue() != 0) {
                    startPump1DigIsPresent = true;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_3).setVisibility(View.VISIBLE);
                    ++index;
                    digitalSensorIndicator.put("START_PUMP1", index);
                } else {
                    startPump1DigIsPresent = false;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_3).setVisibility(View.GONE);
                }
            }

            if (START_2_DIG != null) {
                if (START_2_DIG.getScaledValue() != 0) {
                    startPump2DigIsPresent = true;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_2).setVisibility(View.VISIBLE);
                    ++index;
                    digitalSensorIndicator.put("START_PUMP2", index);
                } else {
                    startPump2DigIsPresent = false;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_2).setVisibility(View.GONE);
                }
            }

            if (HIGH_LEVEL_DIG != null) {
                if (HIGH_LEVEL_DIG.getScaledValue() != 0) {
                    highWaterDigIsPresent = true;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_1).setVisibility(View.VISIBLE);
                    ++index;
                    digitalSensorIndicator.put("HIGH_WATER", index);
                } else {
                    highWaterDigIsPresent = false;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_1).setVisibility(View.GONE);
                }
            }

            if (highWaterDigIsPresent)
                showRedLine(1);
            else if (startPump2DigIsPresent)
                showRedLine(2);
            else if (startPump1DigIsPresent)
                showRedLine(3);
            else if (startStopDigIsPresent || stopDigIsPresent)
                showRedLine(4);
            else if (dryRunDigIsPresent)
                showRedLine(5);
        }
        return digitalSensorIndicator;
    }

    /**
     * Checks the status measures in priority order. The first active status whose level is in the
     * map sets the bar height and clears isWaterLevelAdjustmentRequired, which stops later
     * statuses from moving the bar or changing the text. An active status with no map entry still
     * sets the text but leaves the flag set, so a later active status can replace it.
     */
    private void updateDashBoardForDigitalSensor(HashMap<String, Integer> digitalSensorIndicator) throws Exception {
        LdmValues ldmValues = gc.getCurrentMeasurements();
        LdmMeasure HIGH_LEVEL_STATUS = ldmValues.getMeasure(LdmUris.LCLCD_HIGH_LEVEL_STATUS);
        LdmMeasure START_2_STATUS = ldmValues.getMeasure(LdmUris.LCLCD_START_2_STATUS);
        LdmMeasure START_1_STATUS = ldmValues.getMeasure(LdmUris.LCLCD_START_1_STATUS);
        LdmMeasure START_STOP_STATUS = ldmValues.getMeasure(LdmUris.LCLCD_START_STOP_STATUS);
        LdmMeasure STOP_LEVEL_STATUS = ldmValues.getMeasure(LdmUris.LCLCD_STOP_LEVEL_STATUS);
        LdmMeasure DRY_RUN_STATUS = ldmValues.getMeasure(LdmUris.LCLCD_DRY_RUN_STATUS);
        if (isFilling) {
            boolean isWaterLevelAdjustmentRequired = true;
            String waterLevelText = "-";
            // "-" marks that no active status chose a label. getWaterLevelText then falls back to
            // presence flags.
            final Context context = commonWaterLevelValueView.getContext();
            if (HIGH_LEVEL_STATUS != null) {
                if ((int) HIGH_LEVEL_STATUS.getScaledValue() != 0) {
                    waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.High_level");
                    if (digitalSensorIndicator.get("HIGH_WATER") != null) {
                        updateWaterLevelForDigitalSensor(digitalSensorIndicator.get("HIGH_WATER"),
                                pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_1), 0);
                        // In filling mode, every matched level also sets the source tank bar to 5
                        // indicator heights.
                        updateWaterLevelForSourceTank(5, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }
            if (START_STOP_STATUS != null) {
                if ((int) START_STOP_STATUS.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired)
                        waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Start_stop");

                    if (digitalSensorIndicator.get("START_STOP") != null && isWaterLevelAdjustmentRequired) {
                        updateWaterLevelForDigitalSensor(digitalSensorIndicator.get("START_STOP"),
                                pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_2), 0);
                        updateWaterLevelForSourceTank(5, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }
            if (STOP_LEVEL_STATUS != null) {
                if ((int) STOP_LEVEL_STATUS.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired)
                        waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Stop_level");

                    if (digitalSensorIndicator.get("STOP") != null && isWaterLevelAdjustmentRequired) {
                        updateWaterLevelForDigitalSensor(digitalSensorIndicator.get("STOP"),
                                pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_2), 0);
                        updateWaterLevelForSourceTank(5, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }
            if (START_1_STATUS != null) {
                if ((int) START_1_STATUS.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired)
                        waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Start_level_P1");
                    if (digitalSensorIndicator.get("START_PUMP1") != null && isWaterLevelAdjustmentRequired) {
                        updateWaterLevelForDigitalSensor(digitalSensorIndicator.get("START_PUMP1"),
                                pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_3), 0);
                        updateWaterLevelForSourceTank(5, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }
            if (START_2_STATUS != null) {
                if ((int) START_2_STATUS.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired) {
                        waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Start_level_P2");
                    }
                    if (digitalSensorIndicator.get("START_PUMP2") != null && isWaterLevelAdjustmentRequired) {
                        updateWaterLevelForDigitalSensor(digitalSensorIndicator.get("START_PUMP2"),
                                pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4), 0);
                        updateWaterLevelForSourceTank(5, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }

            // Writes the label, using the presence fallback when no status was active.
            GuiWidget.setFormattedText(commonWaterLevelValueView, getWaterLevelText(waterLevelText));
            // If no status matched, dryRunInFillingMode drops the pit bar to its 20 px minimum. It
            // also sets the source tank height from the dry-run status.
            dryRunInFillingMode(DRY_RUN_STATUS, isWaterLevelAdjustmentRequired);
        } else {
            boolean isWaterLevelAdjustmentRequired = true;

            String waterLevelText = "-";
            final Context context = commonWaterLevelValueView.getContext();

            // Emptying checks run top-down, with high level first and dry run last.
            if (HIGH_LEVEL_STATUS != null) {
                if ((int) HIGH_LEVEL_STATUS.getScaledValue() != 0) {
                    waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.High_level");
                    if (digitalSensorIndicator.get("HIGH_WATER") != null) {
                        updateWaterLevelForDigitalSensor(digitalSensorIndicator.get("HIGH_WATER"),
                                pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_1), 0);
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }
            if (START_2_STATUS != null) {
                if ((int) START_2_STATUS.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired)
                        waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Start_level_P2");
                    if (digitalSensorIndicator.get("START_PUMP2") != null && isWaterLevelAdjustmentRequired) {
                        updateWaterLevelForDigitalSensor(digitalSensorIndicator.get("START_PUMP2"),
                                pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_2), 0);
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }
            if (START_1_STATUS != null) {
                if ((int) START_1_STATUS.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired)
                        waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Start_level_P1");
                    if (digitalSensorIndicator.get("START_PUMP1") != null && isWaterLevelAdjustmentRequired) {
                        updateWaterLevelForDigitalSensor(digitalSensorIndicator.get("START_PUMP1"),
                                pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_3), 0);
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }

            if (START_STOP_STATUS != null) {
                if ((int) START_STOP_STATUS.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired)
                        waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Start_stop");
                    if (digitalSensorIndicator.get("START_STOP") != null && isWaterLevelAdjustmentRequired) {
                        updateWaterLevelForDigitalSensor(digitalSensorIndicator.get("START_STOP"),
                                pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4), 5);
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }

            if (STOP_LEVEL_STATUS != null) {
                if ((int) STOP_LEVEL_STATUS.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired)
                        waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Stop_level");
                    if (digitalSensorIndicator.get("STOP") != null && isWaterLevelAdjustmentRequired) {
                        updateWaterLevelForDigitalSensor(digitalSensorIndicator.get("STOP"),
                                pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4), 5);
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }

            // An active dry-run status takes the label of the stop or start/stop switch and sizes
            // the bar 32 px below that switch's position. With STOP at position 2 and a 40 px
            // indicator, the height is 2 * 40 - 32 = 48. The flag is cleared even if neither
            // switch is present and the bar is not moved.
            if (DRY_RUN_STATUS != null) {
                if ((int) DRY_RUN_STATUS.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired) {
                        if (stopDigIsPresent)
                            waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Stop_level");
                        else if (startStopDigIsPresent)
                            waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Start_stop");
                    }
                    if (digitalSensorIndicator.get("DRY_RUN") != null && isWaterLevelAdjustmentRequired) {
                        if (stopDigIsPresent)
                            updateWaterLevelForDigitalSensor(digitalSensorIndicator.get("STOP"),
                                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4), -32);
                        else
                        if (startStopDigIsPresent)
                            updateWaterLevelForDigitalSensor(digitalSensorIndicator.get("START_STOP"),
                                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4), -32);
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }
            GuiWidget.setFormattedText(commonWaterLevelValueView, getWaterLevelText(waterLevelText));
            // With no active status, index 0 sets the bar to its 20 px minimum.
            if (isWaterLevelAdjustmentRequired)
                updateWaterLevelForDigitalSensor(0, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5), 0);
        }
    }

    /**
     * Used only when no active status picked a label. Each later present flag overwrites the
     * earlier one, so the last one wins: start level P2 in filling, dry-running level in emptying.
     * For example, with stop and dry run present in emptying, the dry-running label is returned.
     * With no flags set, "-" comes back unchanged.
     */
    private String getWaterLevelText(String waterLevelText) {
        if (waterLevelText.equals("-")) {
            final Context context = commonWaterLevelValueView.getContext();
            if (isFilling) {
                if (highWaterDigIsPresent)
                    waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.High_level");
                if (startStopDigIsPresent)
                    waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Start_stop");
                if (stopDigIsPresent)
                    waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Stop_level");
                if (startPump1DigIsPresent)
                    waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Start_level_P1");
                if (startPump2DigIsPresent)
                    waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Start_level_P2");
            } else {
                if (highWaterDigIsPresent)
                    waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.High_level");
                if (startPump2DigIsPresent)
                    waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Start_level_P2");
                if (startPump1DigIsPresent)
                    waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Start_level_P1");
                if (startStopDigIsPresent)
                    waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Start_stop");
                if (stopDigIsPresent)
                    waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Stop_level");
                if (dryRunDigIsPresent)
                    waterLevelText = GuiWidget.mapStringKeyToString(context, "wn.Dry_running_level");
            }
        }

        return waterLevelText;
    }

    /**
     * The pit bar is reset to 20 px only when no level matched. Index 0 ignores the indicator's
     * height. The source tank gets 20 px only when a dry-run switch is present and its status
     * reads 0, and 5 indicator heights in every other case, including a missing status.
     */
    private void dryRunInFillingMode(LdmMeasure DRY_RUN_STATUS, boolean isWaterLevelAdjustmentRequired) {
        if (isWaterLevelAdjustmentRequired) {
            updateWaterLevelForDigitalSensor(0, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4), 0);
        }
        if (dryRunDigIsPresent) {
            if (DRY_RUN_STATUS != null) {
                if ((int) DRY_RUN_STATUS.getScaledValue() != 0) {
                    updateWaterLevelForSourceTank(5, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));
                } else {
                    updateWaterLevelForSourceTank(0, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));
                }
            } else
                updateWaterLevelForSourceTank(5, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));
        } else
            updateWaterLevelForSourceTank(5, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));

    }

    /**
     * Posted to the indicator so its measured height is known. The height is index * indicator
     * height + margin: index 3 with 40 px and margin 0 gives 120. Index 0 forces 20. A GONE
     * indicator measures 0, so the height becomes just the margin. The bottom bar is shown only at
     * 20 px or less.
     */
    private void updateWaterLevelForDigitalSensor(final int index, final View indicator, final int margin) {
        indicator.post(() -> {
            ViewGroup.LayoutParams layoutParams = pitWaterLevel.getLayoutParams();

            if (index == 0)
                layoutParams.height = 20;
            else
                layoutParams.height = index * indicator.getHeight() + margin;

            try {
                if (isFilling) {
                    if (layoutParams.height <= 20)
                        bottomBarFill.setVisibility(View.VISIBLE);
                    else
                        bottomBarFill.setVisibility(View.INVISIBLE);
                } else {
                    if (layoutParams.height <= 20)
                        bottomBarEmpty.setVisibility(View.VISIBLE);
                    else
                        bottomBarEmpty.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            }

            pitWaterLevel.setLayoutParams(layoutParams);
        });
    }

    /**
     * sourceTankWaterLevel is found in the constructor when it ran in filling mode, otherwise on
     * first use here.
     */
    private void updateWaterLevelForSourceTank(final int index, final View indicator5) {
        // Fetched here in case the constructor ran in emptying mode and the field was never set.
        if (sourceTankWaterLevel == null)
            sourceTankWaterLevel = (FrameLayout) pitContentViewGroup.findViewById(R.id.seg_autoadapt_multipit_actual_water_level_tank_one);
        indicator5.post(() -> {
            // Stays null when the layout has no source tank view. The posted update then does
            // nothing.
            if (sourceTankWaterLevel == null)
                return;
            ViewGroup.LayoutParams layoutParams = sourceTankWaterLevel.getLayoutParams();

            if (index == 0)
                layoutParams.height = 20;
            else if (indicator5.getHeight() > 0)
                layoutParams.height = index * indicator5.getHeight();
            sourceTankWaterLevel.setLayoutParams(layoutParams);
        });
    }

    /**
     * TANK_HEIGHT is the indicator container's full measured height, without the minimum-height
     * offset the indicators use. The method needs both the level and HIGH_LEVEL, and draws nothing
     * if either is missing.
     */
    private void updateWaterLevel(float TANK_HEIGHT) {
        LdmValues values = gc.getCurrentMeasurements();
        LdmMeasure level = values.getMeasure(LdmUris.LCLCD_LEVEL_CONTROL_WATER_LEVEL);
        LdmMeasure LCLCD_HIGH_LEVEL = values.getMeasure(LdmUris.LCLCD_HIGH_LEVEL);
        if (level != null && LCLCD_HIGH_LEVEL != null) {
            float max_pit_height, actual_water_level;

            actual_water_level = (float) level.getScaledValue();
            max_pit_height = (float) LCLCD_HIGH_LEVEL.getScaledValue();
            Log.d("LCLCDPitController", "Actual Water Level:" + actual_water_level);
            Log.d("LCLCDPitController", "Pit Depth:" + max_pit_height);
            setWaterLevel(TANK_HEIGHT, max_pit_height, actual_water_level);
        }
    }

    /**
     * Reads HIGH_LEVEL again and scales linearly: with a 300 px tank, high level 4 and level 2,
     * the height is 150 px. A level above high level is clamped to it and gets the minimum-height
     * resource added, so level 5 gives 300 plus that resource. The int cast truncates: level 0.01
     * gives 0.75 and becomes 0, which shows the bottom bar.
     */
    private void setWaterLevel(float TANK_HEIGHT, float max_pit_height, float actual_water_level) {
        LdmValues values = gc.getCurrentMeasurements();
        LdmMeasure LCLCD_HIGH_LEVEL = values.getMeasure(LdmUris.LCLCD_HIGH_LEVEL);
        if (LCLCD_HIGH_LEVEL != null) {
            float high_level = (float) LCLCD_HIGH_LEVEL.getScaledValue();
            float marginUpdated = 0;
            if (actual_water_level > high_level) {
                marginUpdated = (pitWaterLevel.getResources().getInteger(R.integer.lclcd_pump_water_level_minHeight));
                actual_water_level = high_level;
            }
            ViewGroup.LayoutParams layoutParams = pitWaterLevel.getLayoutParams();
            layoutParams.height = (int) (marginUpdated + ((TANK_HEIGHT * actual_water_level) / high_level));
            try {
                if (isFilling) {
                    if (layoutParams.height <= 0)
                        bottomBarFill.setVisibility(View.VISIBLE);
                    else
                        bottomBarFill.setVisibility(View.INVISIBLE);
                } else {
                    if (layoutParams.height <= 0)
                        bottomBarEmpty.setVisibility(View.VISIBLE);
                    else
                        bottomBarEmpty.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                Log.e("Exception", e.getMessage());
            }
            pitWaterLevel.setLayoutParams(layoutParams);
        }
    }

    /**
     * Pit help is always added. Pump help is added only once update() has set MULTI_PIT.
     */
    public void addToShowAsRootHelpMap(HelpOverlayContents result) {
        result.put(pitContentViewGroup, R.string.helptitle_dashboard_cu362_single_pit_info, R.string.help_dashboard_cu362_single_pit_info);
        if (mode == Mode.MULTI_PIT) {
            for (SPPumpController pumpConfig : pumps) {
                pumpConfig.addToShowAsRootHelpMap(result);
            }
        }
    }

    /**
     * Only MULTI_PIT is ever assigned in this class, by update().
     */
    public enum Mode {

        SINGLE_PIT, MULTI_PIT
    }
}
