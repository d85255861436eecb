/*
 * Drives a pit dashboard view for a level controller with up to two pumps. It binds child views of
 * a pit content group, builds one pump controller per pump, and on each update() reads current
 * measurements from the GUI context to refresh pump state, the visible pump panels and the
 * water-level graphic. A sensor-type measurement chooses between two paths. The analog path places
 * level markers and sizes the water column in proportion to the high level once the container has
 * been laid out. The digital path has drawIndicator() record configured level inputs in shared
 * flags and a rank map, which updateDashBoardForDigitalSensor() then uses to size the column and
 * pick the level label; most size changes are posted so they run after layout.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public class LCLCDPitController {

    /**
     * Indexed by pump position: entry 0 belongs to pumps[0] (P1) and entry 1 to pumps[1] (P2).
     * update() reads all three arrays in step with the pumps array, so each must hold at least as
     * many entries as that array.
     */
    protected static LdmUri[] pumpAlarmUris = {
            LdmUris.LCLCD_PUMP1_ALARM,
            LdmUris.LCLCD_PUMP2_ALARM
    };

    protected static LdmUri[] pumpRunningUris = {
            LdmUris.LCLCD_PUMP1_RUNNING,
            LdmUris.LCLCD_PUMP2_RUNNING
    };

    protected static LdmUri[] pumpPresentUris = {
            LdmUris.LCLCD_MOTOR_PRESENT_OBJ_PUMP1,
            LdmUris.LCLCD_MOTOR_PRESENT_OBJ_PUMP2
    };

    /**
     * MULTI_PIT is the only mode update() ever sets; addToShowAsRootHelpMap adds the pump help
     * entries only in that mode.
     */
    public enum Mode {
        SINGLE_PIT,
        MULTI_PIT
    }


    // Context
    private LCLCDPumpController p1;
    private LCLCDPumpController p2;
    /**
     * Holds p1 and p2 at indexes 0 and 1 so update() can walk them alongside the URI arrays. When
     * the content group changes, the slots are refilled in place rather than the array being
     * recreated.
     */
    private LCLCDPumpController[] pumps;
    private final GuiContext gc;
    /**
     * Null until setMode runs, and the constructor does not call it. Before the first update() the
     * help map therefore gets only the pit entry.
     */
    private Mode mode;
    /**
     * Every later findViewById lookup goes through this group. update(ViewGroup, boolean) replaces
     * it, and the comparison there against the stored group decides whether pump controllers are
     * rebuilt.
     */
    private ViewGroup pitContentViewGroup;
    private TextView commonWaterLevelValue;
    private View commonWaterLevel;
    /**
     * Its layout height is the drawn pit water level. The analog path sizes it from the measured
     * level; the digital path sizes it as an indicator rank times an indicator height.
     */
    private FrameLayout pitWaterLevel;
    /**
     * Looked up whenever the controller is constructed or updated with isFilling true; the
     * source-tank updates read this field.
     */
    private FrameLayout sourceTankWaterLevel;
    /**
     * Selects the marker order and red-line pattern in drawIndicator, the status order in
     * updateDashBoardForDigitalSensor and the fallback label order. It also decides whether the
     * source-tank column is driven at all.
     */
    private boolean isFilling;
    /**
     * The dry-run flag is written by drawIndicator and by the analog marker code. It is read by
     * dryRunInFillingMode, getWaterLevelText and the emptying branch of the digital dashboard
     * update.
     */
    private boolean dryRunDigInPresent = false;
    private boolean highWaterDigInPresent = false;
    /**
     * The flags from here down are set only by drawIndicator and keep their value between updates.
     * A later step, such as the fallback label, reads them after drawIndicator has refreshed them.
     */
    private boolean startPump2DigInPresent = false;
    private boolean startPump1DigInPresent = false;
    private boolean startStopDigInPresent = false;
    private boolean stopDigInPresent = false;
    /**
     * Passed to each pump controller's click handler, both at construction and whenever the
     * controllers are rebuilt for a new content group.
     */
    LCLCDDashboardWidget lcdDashboardWidget;

    public LCLCDPitController(final GuiContext gc, LCLCDDashboardWidget lcdDashboardWidget, ViewGroup pit_content, boolean isFilling) {
        this.gc = gc;
        this.pitContentViewGroup = pit_content;
        this.isFilling = isFilling;
        this.lcdDashboardWidget = lcdDashboardWidget;
        this.commonWaterLevelValue = (TextView) pit_content.findViewById(R.id.seg_autoadapt_common_water_level_value);
        this.commonWaterLevel = pit_content.findViewById(R.id.seg_autoadapt_common_water_level);

        // Contruct controllers.
        p1 = new LCLCDPumpController(gc, pit_content, LCLCDPumpController.PumpIdentity.P1);
        p2 = new LCLCDPumpController(gc, pit_content, LCLCDPumpController.PumpIdentity.P2);

        pumps = new LCLCDPumpController[2];
        pumps[0] = p1;
        pumps[1] = p2;

        // The pump numbers 1 and 2 given here match the PumpIdentity of each controller.
        p1.setupClickHandler(gc, 1, lcdDashboardWidget);
        p2.setupClickHandler(gc, 2, lcdDashboardWidget);
        // setPUMPCount reads only entries equal to 1 or 2 from this list; the same lookup is
        // repeated on every update() so panel visibility follows the current pump set.
        ArrayList<Integer> pu = LCLCDDashboardWidget.availablePumps(gc);
        Log.d("pupmAvaiable", "pupmAvaiable count " + pu);
        setPUMPCount(pu, pit_content);

        // The height set below is in pixels through the layout params. The column starts at 10
        // until the first sensor path resizes it; the digital path later uses 20 as its floor.
        pitWaterLevel = (FrameLayout) pit_content.findViewById(R.id.seg_autoadapt_multipit_actual_water_level);
        ViewGroup.LayoutParams params = pitWaterLevel.getLayoutParams();
        params.height = 10;
        pitWaterLevel.setLayoutParams(params);
        if (isFilling) {
            sourceTankWaterLevel = (FrameLayout) pit_content.findViewById(R.id.seg_autoadapt_multipit_actual_water_level_tank_one);
        }
        // Starts with every red line invisible and every green marker gone. Only markers that a
        // sensor path re-enables will then appear.
        hideRedLineSensor();
    }

    /**
     * Called with the same view group, it keeps the existing pump controllers. A different group
     * gets fresh view lookups and new P1 and P2 controllers with click handlers, because the
     * controllers are built against a specific group.
     */
    public void update(ViewGroup pit_content, boolean isFilling) {
        if (pit_content != this.pitContentViewGroup) {
            this.commonWaterLevelValue = (TextView) pit_content.findViewById(R.id.seg_autoadapt_common_water_level_value);
            this.commonWaterLevel = pit_content.findViewById(R.id.seg_autoadapt_common_water_level);
            this.pitWaterLevel = (FrameLayout) pit_content.findViewById(R.id.seg_autoadapt_multipit_actual_water_level);
            p1 = new LCLCDPumpController(gc, pit_content, LCLCDPumpController.PumpIdentity.P1);
            p2 = new LCLCDPumpController(gc, pit_content, LCLCDPumpController.PumpIdentity.P2);
            pumps[0] = p1;
            pumps[1] = p2;
            p1.setupClickHandler(gc, 1, lcdDashboardWidget);
            p2.setupClickHandler(gc, 2, lcdDashboardWidget);
        }
        // Assigned only after the identity comparison above, which needs the previous group to
        // detect a change.
        this.pitContentViewGroup = pit_content;
        this.isFilling = isFilling;
        // The source-tank view is looked up again on every filling update; a non-filling update
        // keeps whatever reference was there before.
        if (isFilling) {
            sourceTankWaterLevel = (FrameLayout) pit_content.findViewById(R.id.seg_autoadapt_multipit_actual_water_level_tank_one);
        }
        // Markers are cleared before update() redraws them, so a marker for an input that is no
        // longer configured does not stay on screen.
        hideRedLineSensor();
        update();
    }

    /**
     * Hides both pump panels, then shows panel 1 or 2 for each matching entry. Other values are
     * ignored and an empty list leaves both hidden. For each shown pump, its manual status
     * measurement, when present, sets the status badge. For example, [2] shows only the second
     * panel, with the P2 status badge.
     */
    private void setPUMPCount(ArrayList<Integer> noOfPumps, ViewGroup pit_content) {
        ViewGroup pumpOne = (ViewGroup) pit_content.findViewById(R.id.seg_autoadapt_multipit_pit1);
        ViewGroup pumpTwo = (ViewGroup) pit_content.findViewById(R.id.seg_autoadapt_multipit_pit2);
        pumpOne.setVisibility(View.GONE);
        pumpTwo.setVisibility(View.GONE);
        for (int i = 0; i < noOfPumps.size(); i++) {
            if (noOfPumps.get(i) == 1) {
                pumpOne.setVisibility(View.VISIBLE);
                TextView tvPumpStatusIndicator = (TextView) pumpOne.findViewById(R.id.pump_status_indicator);
                LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MANUAL_PUMP1_STATUS_OBJ);
                if (measure != null) {
                    // Truncated to int so it can be matched against the integer codes in
                    // pumpStatusIndicator; a value of 5.0 becomes 5.
                    int values = (int) measure.getScaledValue();
                    pumpStatusIndicator(pit_content.getContext(), values, tvPumpStatusIndicator);
                }
            } else if (noOfPumps.get(i) == 2) {
                TextView tvPumpStatusIndicator = (TextView) pumpTwo.findViewById(R.id.pump_status_indicator);
                LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MANUAL_PUMP2_STATUS_OBJ);
                if (measure != null) {
                    int values = (int) measure.getScaledValue();
                    pumpStatusIndicator(pit_content.getContext(), values, tvPumpStatusIndicator);
                }
                pumpTwo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * "Off" and "On" share one background, and only "Auto" uses its own. Any other code falls
     * through the switch and leaves the badge text and background as they were.
     */
    private void pumpStatusIndicator(Context context, int values, TextView tvPumpStatusIndicator) {
        //0=auto,  1=stop, 5=start;
        switch (values) {
            case 1:
                tvPumpStatusIndicator.setText("Off");
                tvPumpStatusIndicator.setBackgroundResource(R.drawable.pump_status_indicator_background);
                break;
            case 0:
                tvPumpStatusIndicator.setText("Auto");
                tvPumpStatusIndicator.setBackgroundResource(R.drawable.pump_status_indicator_auto_background);
                break;
            case 5:
                tvPumpStatusIndicator.setText("On");
                tvPumpStatusIndicator.setBackgroundResource(R.drawable.pump_status_indicator_background);
                break;
        }
    }

    /**
     * Stores the mode and pushes it to both pump controllers, which must already exist; the
     * constructor creates them before any call can reach here.
     */
    public void setMode(Mode mode) {
        this.mode = mode;

        p1.setMode(mode);
        p2.setMode(mode);
    }

    /**
     * Refreshes in a fixed order: mode and common-level visibility, pump panels, per-pump state,
     * then the sensor-specific level graphic. All reads come from gc.getCurrentMeasurements() at
     * call time.
     */
    public void update() {
        setMode(Mode.MULTI_PIT);
        if (commonWaterLevel != null) {
            commonWaterLevel.setVisibility(View.VISIBLE);
        }

        LdmValues measurements = gc.getCurrentMeasurements();
        ArrayList<Integer> pu = LCLCDDashboardWidget.availablePumps(gc);
        Log.d("pupmAvaiable", "pupmAvaiable count " + pu);
        setPUMPCount(pu, pitContentViewGroup);
        // A pump is refreshed only when its alarm, present and running measures are all available;
        // otherwise its controller keeps its previous state. Any nonzero scaled value counts as
        // true, so an alarm of 1.0 gives ALARM and 0.0 gives OK.
        for (int i = 0; i < pumps.length; i++) {
            LdmMeasure alarmMeasure = measurements.getMeasure(pumpAlarmUris[i]);
            LdmMeasure presentMeasure = measurements.getMeasure(pumpPresentUris[i]);
            LdmMeasure runningMeasure = measurements.getMeasure(pumpRunningUris[i]);

            if (alarmMeasure != null && presentMeasure != null && runningMeasure != null) {
                // Calculate and set alarm state.
                ExpressiveIconContainer.AlarmState alarm = alarmMeasure.getScaledValue() != 0 ? ExpressiveIconContainer.AlarmState.ALARM : ExpressiveIconContainer.AlarmState.OK;

                // Pump present.
                boolean isPresent = presentMeasure.getScaledValue() != 0;

                // Pump running.
                boolean isRunning = runningMeasure.getScaledValue() != 0;

                LCLCDPumpController pump = pumps[i];
                pump.setInstalled(isPresent);
                pump.setAlarmState(alarm, isRunning, isPresent);

                // The pump controller redraws only after its installed flag and alarm state have
                // been set from the same measurement snapshot.
                pump.update(true);
            }
        }
        // Sensor type 0 takes the analog path and any other value takes the digital path. Without
        // this measure neither path runs and the level graphic stays as last drawn.
        LdmMeasure sensorTypeMeasure = measurements.getMeasure(LdmUris.LCLCD_SENSOR_TYPE);
        if (sensorTypeMeasure != null) {
            int sensor_type = (int) sensorTypeMeasure.getScaledValue();
            if (sensor_type == 0) {
                updateDashBoardForAnalogSensor();
                LinearLayout lc_lcd_green_indicator_container = (LinearLayout) pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_container);
                // Posted so the container has been measured. The markers and the water column both
                // scale from its height, and a container that has not been laid out would report 0
                // and collapse the whole scale.
                lc_lcd_green_indicator_container.post(() -> {
                    drawAnalogSensorIndicator(lc_lcd_green_indicator_container.getHeight());
                    float TANK_HEIGHT = lc_lcd_green_indicator_container.getHeight();
                    updateWaterLevel(TANK_HEIGHT);
                });

            } else {
                // drawIndicator must run first: it sets the presence flags and returns the rank
                // map that the dashboard update reads.
                HashMap<String, Integer> nest_count = drawIndicator();
                try {
                    updateDashBoardForDigitalSensor(nest_count);
                } catch (Exception e) {
                    // An exception is logged instead of propagated, so the rest of the refresh is
                    // not aborted. The map is cleared afterwards in every case; drawIndicator
                    // builds a new one on each call.
                    Log.e("Error", e.getMessage());
                } finally {
                    nest_count.clear();
                }
            }
        }


    }

    private void drawAnalogSensorIndicator(int height) {
        RelativeLayout lc_green_indicator_1 = (RelativeLayout) pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_1);
        RelativeLayout lc_green_indicator_2 = (RelativeLayout) pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_2);
        RelativeLayout lc_green_indicator_3 = (RelativeLayout) pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_3);
        RelativeLayout lc_green_indicator_4 = (RelativeLayout) pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4);
        RelativeLayout lc_green_indicator_5 = (RelativeLayout) pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5);

        showRedLine(1);
        lc_green_indicator_1.setVisibility(View.VISIBLE);
        lc_green_indicator_2.setVisibility(View.VISIBLE);
        lc_green_indicator_3.setVisibility(View.VISIBLE);
        lc_green_indicator_4.setVisibility(View.VISIBLE);
        if (!isFilling) {
            // in case of drawing mode tank 4th & 5th indicator should always show
            lc_green_indicator_5.setVisibility(View.VISIBLE);
        }
        LdmValues measurements = gc.getCurrentMeasurements();
        LdmMeasure high_level_measure = measurements.getMeasure(LdmUris.LCLCD_HIGH_LEVEL);
        if (high_level_measure != null) {
            float high_level = (float) high_level_measure.getScaledValue();
            float TANK_HEIGHT = (float) height - (float) pitWaterLevel.getResources().getInteger(R.integer.lclcd_pump_sensor_minHeight);
            // With a nonzero high level this ratio is 1, so the offset is 0 and marker 1 sits at
            // the top of the tank.
            float high_level_offsetY = TANK_HEIGHT - (float) high_level_measure.getScaledValue() / high_level * TANK_HEIGHT;
            // Each marker moves through updateGreenLevel, so its position is applied from the
            // view's message queue.
            updateGreenLevel(lc_green_indicator_1, high_level_offsetY);
            LdmMeasure start_p2_measure = measurements.getMeasure(LdmUris.LCLCD_START_LEVEL_P2);
            if (start_p2_measure != null) {
                float start_p2_offsetY = TANK_HEIGHT - (float) start_p2_measure.getScaledValue() / high_level * TANK_HEIGHT;
                updateGreenLevel(lc_green_indicator_2, start_p2_offsetY);
            }
            LdmMeasure start_p1_measure = measurements.getMeasure(LdmUris.LCLCD_START_LEVEL_P1);
            if (start_p1_measure != null) {
                float start_p1_offsetY = TANK_HEIGHT - (float) start_p1_measure.getScaledValue() / high_level * TANK_HEIGHT;
                updateGreenLevel(lc_green_indicator_3, start_p1_offsetY);
            }
            LdmMeasure stop_level_measure = measurements.getMeasure(LdmUris.LCLCD_STOP_LEVEL);
            if (stop_level_measure != null) {
                float stop_level_offsetY = TANK_HEIGHT - (float) stop_level_measure.getScaledValue() / high_level * TANK_HEIGHT;
                updateGreenLevel(lc_green_indicator_4, stop_level_offsetY);
            }

            // In filling mode marker 5 is shown or hidden by the dry-run digital input rather than
            // placed by a level. The source-tank column follows the dry-run status, and the false
            // argument leaves the pit column height to the analog water-level code.
            if (isFilling) {
                LdmMeasure dry_run_Measure = measurements.getMeasure(LdmUris.LCLCD_DRY_RUN_DIG);
                if (dry_run_Measure != null) {
                    if (dry_run_Measure.getScaledValue() != 0.0) {
                        dryRunDigInPresent = true;
                        lc_green_indicator_5.setVisibility(View.VISIBLE);
                    } else {
                        dryRunDigInPresent = false;
                        lc_green_indicator_5.setVisibility(View.GONE);
                    }
                }
                LdmMeasure dry_run_Status_Measure = measurements.getMeasure(LdmUris.LCLCD_DRY_RUN_STATUS);
                dryRunInFillingMode(dry_run_Status_Measure, false);
            } else {
                // Emptying mode places marker 5 at the dry-run level on the same scale as the
                // other markers.
                LdmMeasure dry_run_measure = measurements.getMeasure(LdmUris.LCLCD_DRY_RUN_LEVEL);
                if (dry_run_measure != null) {
                    float dry_run_offsetY = TANK_HEIGHT - (float) dry_run_measure.getScaledValue() / high_level * TANK_HEIGHT;
                    updateGreenLevel(lc_green_indicator_5, dry_run_offsetY);
                }
            }
        }
    }

    /**
     * The setY call is posted to the view's queue, so the position is applied after layout work
     * already pending on that view.
     */
    private void updateGreenLevel(final RelativeLayout view, final float level) {
        view.post(() -> {
            view.setY(level);
        });
    }

    private void updateDashBoardForAnalogSensor() {
        LdmValues measurements = gc.getCurrentMeasurements();
        LdmMeasure waterlevelControllerMeasure = measurements.getMeasure(LdmUris.LCLCD_LEVEL_CONTROL_WATER_LEVEL);
        if (waterlevelControllerMeasure != null) {
            DisplayMeasurement displayMeasurement = waterlevelControllerMeasure.getDisplayMeasurement();
            if (Double.isNaN(displayMeasurement.scaledValue)) {
                GuiWidget.updateTextWidget(commonWaterLevelValue, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
            } else {
                GuiWidget.updateTextWidget(commonWaterLevelValue, displayMeasurement);
            }
            showRedLine(1);
        }
    }

    /**
     * Red lines become INVISIBLE and keep their layout space, while green markers become GONE and
     * take no space until a sensor path shows them again.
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
     * Takes a 1-based number: it shows that red line and makes the other four invisible, so a
     * number outside 1 to 5 hides all five. Visibility is changed only when it differs from the
     * target.
     */
    private void showRedLine(int i) {
        int currentIndex = i - 1;
        int[] redLineId = {R.id.lclcd_red_line_1, R.id.lclcd_red_line_2, R.id.lclcd_red_line_3, R.id.lclcd_red_line_4, R.id.lclcd_red_line_5};
        for (int index = 0; index < 5; index++) {
            if (index == currentIndex) {
                if (pitContentViewGroup.findViewById(redLineId[index]).getVisibility() != View.VISIBLE) {
                    pitContentViewGroup.findViewById(redLineId[index]).setVisibility(View.VISIBLE);
                }

            } else {
                if (pitContentViewGroup.findViewById(redLineId[index]).getVisibility() != View.INVISIBLE) {
                    pitContentViewGroup.findViewById(redLineId[index]).setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    /**
     * Reads the configuration input of each digital level switch, shows or hides its marker, and
     * records its presence in the shared flags. It returns a map from level key to a 1-based rank,
     * counted in the order the inputs are checked. Only the start/stop and stop flags are cleared
     * first; the other flags keep their previous value when their measure is missing.
     */
    private HashMap<String, Integer> drawIndicator() {
        LdmValues measurements = gc.getCurrentMeasurements();
        LdmMeasure high_level_Measure = measurements.getMeasure(LdmUris.LCLCD_HIGH_LEVEL_DIG);
        LdmMeasure start_p2_Measure = measurements.getMeasure(LdmUris.LCLCD_START_2_DIG);
        LdmMeasure start_p1_Measure = measurements.getMeasure(LdmUris.LCLCD_START_1_DIG);
        LdmMeasure start_stop_Measure = measurements.getMeasure(LdmUris.LCLCD_START_STOP_DIG);
        LdmMeasure stop_Measure = measurements.getMeasure(LdmUris.LCLCD_STOP_LEVEL_DIG);
        LdmMeasure dry_run_Measure = measurements.getMeasure(LdmUris.LCLCD_DRY_RUN_DIG);

        // Counts present inputs. Each input put in the map gets the count after incrementing, so
        // the first present input in the checking order gets rank 1.
        int nest_count = 0;
        startStopDigInPresent = false;
        stopDigInPresent = false;
        HashMap<String, Integer> waterLevel = new HashMap<>();
        pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_container).setVisibility(View.VISIBLE);
        // The filling order is start P2, start P1, stop, start/stop, high. For example, with only
        // start P2 and high present the map is START_PUMP2 → 1 and HIGH_WATER → 2.
        if (isFilling) {

            // In filling mode the dry-run input only toggles marker 5 and is not ranked, since the
            // pit column is not sized from it here.
            if (dry_run_Measure != null) {
                if (dry_run_Measure.getScaledValue() != 0.0) {
                    dryRunDigInPresent = true;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5).setVisibility(View.VISIBLE);
                } else {
                    dryRunDigInPresent = false;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5).setVisibility(View.GONE);
                }
            }

            if (start_p2_Measure != null) {
                if (start_p2_Measure.getScaledValue() != 0.0) {
                    startPump2DigInPresent = true;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4).setVisibility(View.VISIBLE);
                    nest_count = nest_count + 1;
                    waterLevel.put("START_PUMP2", nest_count);
                } else {
                    startPump2DigInPresent = false;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4).setVisibility(View.GONE);
                }
            }
            if (start_p1_Measure != null) {
                if (start_p1_Measure.getScaledValue() != 0.0) {
                    startPump1DigInPresent = true;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_3).setVisibility(View.VISIBLE);
                    nest_count = nest_count + 1;
                    waterLevel.put("START_PUMP1", nest_count);
                } else {
                    startPump1DigInPresent = false;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_3).setVisibility(View.GONE);
                }
            }
            if (stop_Measure != null) {
                if (stop_Measure.getScaledValue() != 0.0) {
                    stopDigInPresent = true;
                    nest_count = nest_count + 1;
                    waterLevel.put("STOP", nest_count);
                } else {
                    stopDigInPresent = false;
                }
            }
            // Start/stop is considered only when no stop input is present. Its flag was cleared
            // above, so a present stop input leaves it false and unranked.
            if (start_stop_Measure != null) {
                if (!stopDigInPresent) {
                    if (start_stop_Measure.getScaledValue() != 0.0) {
                        startStopDigInPresent = true;
                        nest_count = nest_count + 1;
                        waterLevel.put("START_STOP", nest_count);
                    } else {
                        startStopDigInPresent = false;
                    }
                }
            }
            // Marker 2 stands for either stop input. It is updated only when at least one of their
            // measures exists; otherwise it keeps its current visibility.
            if (stop_Measure != null || start_stop_Measure != null) {
                if (stopDigInPresent || startStopDigInPresent) {
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_2).setVisibility(View.VISIBLE);
                } else {
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_2).setVisibility(View.GONE);
                }
            }
            // High level is checked last, so it always gets the largest rank of the present
            // inputs.
            if (high_level_Measure != null) {
                if (high_level_Measure.getScaledValue() != 0) {
                    highWaterDigInPresent = true;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_1).setVisibility(View.VISIBLE);
                    nest_count = nest_count + 1;
                    waterLevel.put("HIGH_WATER", nest_count);
                } else {
                    highWaterDigInPresent = false;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_1).setVisibility(View.GONE);
                }
            }
            //  red line display Pattern
            if (highWaterDigInPresent) {
                showRedLine(1);
            } else if (startPump2DigInPresent) {
                showRedLine(4);
            } else if (startPump1DigInPresent) {
                showRedLine(3);
            } else if (startStopDigInPresent || stopDigInPresent) {
                showRedLine(2);
            }

        } else {
            // The emptying order is dry run, stop, start/stop, start P1, start P2, high, so ranks
            // grow upward. For example, with dry run, stop and start P1 present the map is DRY_RUN
            // → 1, STOP → 2, START_PUMP1 → 3.
            if (dry_run_Measure != null) {
                if (dry_run_Measure.getScaledValue() != 0.0) {
                    dryRunDigInPresent = true;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5).setVisibility(View.VISIBLE);
                    nest_count = nest_count + 1;
                    waterLevel.put("DRY_RUN", nest_count);
                } else {
                    dryRunDigInPresent = false;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5).setVisibility(View.GONE);
                }
            }
            if (stop_Measure != null) {
                if (stop_Measure.getScaledValue() != 0.0) {
                    stopDigInPresent = true;
                    nest_count = nest_count + 1;
                    waterLevel.put("STOP", nest_count);
                } else {
                    stopDigInPresent = false;
                }
            }
            if (start_stop_Measure != null) {
                if (!stopDigInPresent) {
                    if (start_stop_Measure.getScaledValue() != 0.0) {
                        startStopDigInPresent = true;
                        nest_count = nest_count + 1;
                        waterLevel.put("START_STOP", nest_count);
                    } else {
                        startStopDigInPresent = false;
                    }
                }
            }
            // In emptying mode marker 4 stands for either stop input, and marker 2 is used by
            // start P2 below.
            if (stop_Measure != null || start_stop_Measure != null) {
                if (stopDigInPresent || startStopDigInPresent) {
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4).setVisibility(View.VISIBLE);
                } else {
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4).setVisibility(View.GONE);
                }
            }
            if (start_p1_Measure != null) {
                if (start_p1_Measure.getScaledValue() != 0.0) {
                    startPump1DigInPresent = true;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_3).setVisibility(View.VISIBLE);
                    nest_count = nest_count + 1;
                    waterLevel.put("START_PUMP1", nest_count);
                } else {
                    startPump1DigInPresent = false;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_3).setVisibility(View.GONE);
                }
            }
            if (start_p2_Measure != null) {
                if (start_p2_Measure.getScaledValue() != 0.0) {
                    startPump2DigInPresent = true;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_2).setVisibility(View.VISIBLE);
                    nest_count = nest_count + 1;
                    waterLevel.put("START_PUMP2", nest_count);
                } else {
                    startPump2DigInPresent = false;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_2).setVisibility(View.GONE);
                }
            }
            if (high_level_Measure != null) {
                if (high_level_Measure.getScaledValue() != 0) {
                    highWaterDigInPresent = true;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_1).setVisibility(View.VISIBLE);
                    nest_count = nest_count + 1;
                    waterLevel.put("HIGH_WATER", nest_count);
                } else {
                    highWaterDigInPresent = false;
                    pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_1).setVisibility(View.GONE);
                }
            }
            //  red line display Pattern
            if (highWaterDigInPresent) {
                showRedLine(1);
            } else if (startPump2DigInPresent) {
                showRedLine(2);
            } else if (startPump1DigInPresent) {
                showRedLine(3);
            } else if (startStopDigInPresent || stopDigInPresent) {
                showRedLine(4);
            } else if (dryRunDigInPresent) {
                showRedLine(5);
            }

        }
        // The caller owns the returned map and clears it after the dashboard update.
        return waterLevel;

    }

    /**
     * Reads the status inputs, which tell whether each switch is currently active. The first
     * active switch in a fixed order supplies the common label, and its rank from the map sets the
     * pit column height. Once a height is set, isWaterLevelAdjustmentRequired is false, so later
     * active switches change neither label nor height. An active switch without a rank sets no
     * height, and later active switches may still overwrite its label.
     */
    private void updateDashBoardForDigitalSensor(HashMap<String, Integer> waterLevel) throws Exception {
        LdmValues measurements = gc.getCurrentMeasurements();
        LdmMeasure high_level_Measure = measurements.getMeasure(LdmUris.LCLCD_HIGH_LEVEL_STATUS);
        LdmMeasure start_p2_Measure = measurements.getMeasure(LdmUris.LCLCD_START_2_STATUS);
        LdmMeasure start_p1_Measure = measurements.getMeasure(LdmUris.LCLCD_START_1_STATUS);
        LdmMeasure start_stop_Measure = measurements.getMeasure(LdmUris.LCLCD_START_STOP_STATUS);
        LdmMeasure stop_Measure = measurements.getMeasure(LdmUris.LCLCD_STOP_LEVEL_STATUS);
        LdmMeasure dry_run_Measure = measurements.getMeasure(LdmUris.LCLCD_DRY_RUN_STATUS);
        // The filling order is high, start/stop, stop, start P1, start P2. Each hit also fills the
        // source-tank column to five times the height of marker 5.
        if (isFilling) {
            boolean isWaterLevelAdjustmentRequired = true;
            String ret = "-";
            Context context = commonWaterLevelValue.getContext();
            if (high_level_Measure != null) {
                // The high-level label is taken even when high water has no rank;
                // isWaterLevelAdjustmentRequired then stays true and a later active switch can
                // replace the label.
                if ((int) high_level_Measure.getScaledValue() != 0) {
                    ret = GuiWidget.mapStringKeyToString(context, "wn.High_level");
                    if (waterLevel.get("HIGH_WATER") != null) {
                        // Height is rank × the height of marker 1 with no offset; for example,
                        // rank 5 with a 40-pixel marker gives 200.
                        updateWaterLevelForDigitalSensor(waterLevel.get("HIGH_WATER"), pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_1), 0);
                        updateWaterLevelForSourceTank(5, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }
            if (start_stop_Measure != null) {
                if ((int) start_stop_Measure.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired)
                        ret = GuiWidget.mapStringKeyToString(context, "wn.Start_stop");
                    if (waterLevel.get("START_STOP") != null && isWaterLevelAdjustmentRequired) {
                        updateWaterLevelForDigitalSensor(waterLevel.get("START_STOP"), pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_2), 0);
                        updateWaterLevelForSourceTank(5, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }
            if (stop_Measure != null) {
                if ((int) stop_Measure.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired)
                        ret = GuiWidget.mapStringKeyToString(context, "wn.Stop_level");
                    if (waterLevel.get("STOP") != null && isWaterLevelAdjustmentRequired) {
                        // Stop shares marker 2 with start/stop, matching where drawIndicator shows
                        // either stop input in filling mode.
                        updateWaterLevelForDigitalSensor(waterLevel.get("STOP"), pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_2), 0);
                        updateWaterLevelForSourceTank(5, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }
            if (start_p1_Measure != null) {
                if ((int) start_p1_Measure.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired)
                        ret = GuiWidget.mapStringKeyToString(context, "wn.Start_level_P1");
                    if (waterLevel.get("START_PUMP1") != null && isWaterLevelAdjustmentRequired) {
                        updateWaterLevelForDigitalSensor(waterLevel.get("START_PUMP1"), pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_3), 0);
                        updateWaterLevelForSourceTank(5, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }
            if (start_p2_Measure != null) {
                if ((int) start_p2_Measure.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired)
                        ret = GuiWidget.mapStringKeyToString(context, "wn.Start_level_P2");
                    if (waterLevel.get("START_PUMP2") != null && isWaterLevelAdjustmentRequired) {
                        updateWaterLevelForDigitalSensor(waterLevel.get("START_PUMP2"), pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4), 0);
                        updateWaterLevelForSourceTank(5, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }
            // "-" means no active switch set a label, and getWaterLevelText then falls back to a
            // configured input. dryRunInFillingMode drops the pit column to its floor if no height
            // was set, and drives the source tank.
            String waterLevelInfo = getWaterLevelText(ret);
            GuiWidget.setFormattedText(commonWaterLevelValue, waterLevelInfo);
            dryRunInFillingMode(dry_run_Measure, isWaterLevelAdjustmentRequired);
        } else {
            String ret = "-";
            boolean isWaterLevelAdjustmentRequired = true;
            Context context = commonWaterLevelValue.getContext();
            if (high_level_Measure != null) {
                if ((int) high_level_Measure.getScaledValue() != 0) {
                    ret = GuiWidget.mapStringKeyToString(context, "wn.High_level");
                    if (waterLevel.get("HIGH_WATER") != null) {
                        updateWaterLevelForDigitalSensor(waterLevel.get("HIGH_WATER"), pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_1), 0);
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }
            if (start_p2_Measure != null) {
                if ((int) start_p2_Measure.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired)
                        ret = GuiWidget.mapStringKeyToString(context, "wn.Start_level_P2");
                    if (waterLevel.get("START_PUMP2") != null && isWaterLevelAdjustmentRequired) {
                        updateWaterLevelForDigitalSensor(waterLevel.get("START_PUMP2"), pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_2), 0);
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }
            if (start_p1_Measure != null) {
                if ((int) start_p1_Measure.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired)
                        ret = GuiWidget.mapStringKeyToString(context, "wn.Start_level_P1");
                    if (waterLevel.get("START_PUMP1") != null && isWaterLevelAdjustmentRequired) {
                        updateWaterLevelForDigitalSensor(waterLevel.get("START_PUMP1"), pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_3), 0);
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }
            if (start_stop_Measure != null) {
                if ((int) start_stop_Measure.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired)
                        ret = GuiWidget.mapStringKeyToString(context, "wn.Start_stop");
                    if (waterLevel.get("START_STOP") != null && isWaterLevelAdjustmentRequired) {
                        // Stop and start/stop add 5 pixels to the rank height; for example, rank 2
                        // with a 40-pixel marker gives 2 × 40 + 5 = 85.
                        updateWaterLevelForDigitalSensor(waterLevel.get("START_STOP"), pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4), 5);
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }
            if (stop_Measure != null) {
                if ((int) stop_Measure.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired)
                        ret = GuiWidget.mapStringKeyToString(context, "wn.Stop_level");
                    if (waterLevel.get("STOP") != null && isWaterLevelAdjustmentRequired) {
                        updateWaterLevelForDigitalSensor(waterLevel.get("STOP"), pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4), 5);
                        isWaterLevelAdjustmentRequired = false;
                    }
                }
            }
            // An active dry-run switch reuses the stop or start/stop rank less 32 pixels, so the
            // column sits just under that marker. This happens only when a dry-run rank exists and
            // one of those stop inputs is configured; for example, STOP rank 2 with a 40-pixel
            // marker gives 48.
            if (dry_run_Measure != null) {
                if ((int) dry_run_Measure.getScaledValue() != 0) {
                    if (isWaterLevelAdjustmentRequired) {
                        if (stopDigInPresent) {
                            ret = GuiWidget.mapStringKeyToString(context, "wn.Stop_level");
                        } else if (startStopDigInPresent) {
                            ret = GuiWidget.mapStringKeyToString(context, "wn.Start_stop");
                        }
                    }
                    if (waterLevel.get("DRY_RUN") != null && isWaterLevelAdjustmentRequired) {
                        if (stopDigInPresent) {
                            updateWaterLevelForDigitalSensor(waterLevel.get("STOP"), pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4), -32);
                            isWaterLevelAdjustmentRequired = false;
                        } else if (startStopDigInPresent) {
                            updateWaterLevelForDigitalSensor(waterLevel.get("START_STOP"), pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4), -32);
                            isWaterLevelAdjustmentRequired = false;
                        }
                    }
                }
            }
            String waterLevelInfo = getWaterLevelText(ret);
            GuiWidget.setFormattedText(commonWaterLevelValue, waterLevelInfo);
            // With no height set by any active switch, the column is posted down to its 20-pixel
            // floor.
            if (isWaterLevelAdjustmentRequired) {
                updateWaterLevelForDigitalSensor(0, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5), 0);
            }
        }

    }


    /**
     * Returns the label unchanged unless it is "-". Otherwise each configured input overwrites the
     * result in turn, so the last one in sequence wins: in filling mode start P2 outranks start
     * P1, stop, start/stop and high, and in emptying mode dry run outranks all. With no flags set,
     * "-" is returned.
     */
    private String getWaterLevelText(String level) {
        if (level.equals("-")) {
            Context context = commonWaterLevelValue.getContext();
            if (isFilling) {
                if (highWaterDigInPresent) {
                    level = GuiWidget.mapStringKeyToString(context, "wn.High_level");
                }
                if (startStopDigInPresent) {
                    level = GuiWidget.mapStringKeyToString(context, "wn.Start_stop");
                }
                if (stopDigInPresent) {
                    level = GuiWidget.mapStringKeyToString(context, "wn.Stop_level");
                }
                if (startPump1DigInPresent) {
                    level = GuiWidget.mapStringKeyToString(context, "wn.Start_level_P1");
                }
                if (startPump2DigInPresent) {
                    level = GuiWidget.mapStringKeyToString(context, "wn.Start_level_P2");
                }
            } else {
                if (highWaterDigInPresent) {
                    level = GuiWidget.mapStringKeyToString(context, "wn.High_level");
                }
                if (startPump2DigInPresent) {
                    level = GuiWidget.mapStringKeyToString(context, "wn.Start_level_P2");
                }
                if (startPump1DigInPresent) {
                    level = GuiWidget.mapStringKeyToString(context, "wn.Start_level_P1");
                }
                if (startStopDigInPresent) {
                    level = GuiWidget.mapStringKeyToString(context, "wn.Start_stop");
                }
                if (stopDigInPresent) {
                    level = GuiWidget.mapStringKeyToString(context, "wn.Stop_level");
                }
                if (dryRunDigInPresent) {
                    level = GuiWidget.mapStringKeyToString(context, "wn.Dry_running_level");
                }
            }
        }
        return level;
    }


    /**
     * When asked, first drops the pit column to its floor, posting on marker 4. It then drives the
     * source tank. With a dry-run input configured, an active or missing status fills the tank to
     * five marker-5 heights and an inactive status drops it to the floor; without that input the
     * tank is filled.
     */
    private void dryRunInFillingMode(LdmMeasure dry_run_Statu_sMeasure, boolean isWaterLevelAdjustmentRequired) {
        if (isWaterLevelAdjustmentRequired) {
            updateWaterLevelForDigitalSensor(0, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_4), 0);
        }
        if (dryRunDigInPresent) {
            if (dry_run_Statu_sMeasure != null) {
                if ((int) dry_run_Statu_sMeasure.getScaledValue() != 0) {
                    updateWaterLevelForSourceTank(5, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));
                } else {
                    updateWaterLevelForSourceTank(0, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));
                }
            } else {
                updateWaterLevelForSourceTank(5, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));
            }
        } else {
            updateWaterLevelForSourceTank(5, pitContentViewGroup.findViewById(R.id.lc_lcd_green_indicator_5));
        }
    }

    /**
     * Posted to the given view so its height has been measured. The view supplies only the unit
     * height, and pitWaterLevel is the view resized. Rank 0 means the 20-pixel floor; otherwise
     * the height is rank × unit + offset, and the offset may be negative.
     */
    private void updateWaterLevelForDigitalSensor(final int i, final View view, final int nest_count) {
        view.post(() -> {
            ViewGroup.LayoutParams params = pitWaterLevel.getLayoutParams();
            if (i == 0) {
                params.height = 20;
            } else {
                params.height = (i * view.getHeight()) + nest_count;
            }
            pitWaterLevel.setLayoutParams(params);
        });
    }

    /**
     * Uses the same 20-pixel floor for 0. A view with no height yet leaves the current height
     * untouched, so a post that runs before layout does not collapse the column to zero.
     * sourceTankWaterLevel is looked up only in filling mode, and every caller is on a filling
     * path.
     */
    private void updateWaterLevelForSourceTank(final int i, final View view) {
        view.post(() -> {
            ViewGroup.LayoutParams params = sourceTankWaterLevel.getLayoutParams();
            if (i == 0) {
                params.height = 20;
            } else if (view.getHeight() > 0) {
                params.height = i * view.getHeight();
            }
            sourceTankWaterLevel.setLayoutParams(params);
        });
    }


    /**
     * Needs both the level and high-level measures; without either, the column keeps its size. The
     * tank height passed in is the container's full height, without the min-height deduction the
     * markers use.
     */
    private void updateWaterLevel(float TANK_HEIGHT) {
        LdmValues measurements = gc.getCurrentMeasurements();
        LdmMeasure actual_water_levelMeasure = measurements.getMeasure(LdmUris.LCLCD_LEVEL_CONTROL_WATER_LEVEL);
        LdmMeasure pit_depth_Measure = measurements.getMeasure(LdmUris.LCLCD_HIGH_LEVEL);
        if (actual_water_levelMeasure != null && pit_depth_Measure != null) {
            float actual_water_level_height = (float) actual_water_levelMeasure.getScaledValue();
            float max_pit_height = (float) pit_depth_Measure.getScaledValue();
            Log.d("LCLCDPitController", "Actual Water Level:" + actual_water_level_height);
            Log.d("LCLCDPitController", "Pit Depth:" + max_pit_height);
            setWaterLevel(TANK_HEIGHT, max_pit_height, actual_water_level_height);
        }
    }

    /**
     * Height = level × tank height / high level, truncated to int. A level above the high level is
     * clamped to it, and a min-height resource is added, so an overflowing pit draws taller than a
     * full one. For example, with high 2.0 and tank 300, a level of 1.0 gives 150 and a level of
     * 2.5 gives 300 plus the resource.
     */
    private void setWaterLevel(float TANK_HEIGHT, float max_pit_height, float current_water_height) {
        LdmValues measurements = gc.getCurrentMeasurements();
        LdmMeasure high_level_measure = measurements.getMeasure(LdmUris.LCLCD_HIGH_LEVEL);
        if (high_level_measure != null) {
            float high_level = (float) high_level_measure.getScaledValue();
            float minHeight = 0f;
            float value = current_water_height;
            if (current_water_height > high_level) {
                minHeight = (float) pitWaterLevel.getResources().getInteger(R.integer.lclcd_pump_water_level_minHeight);
                value = high_level;
            }
            ViewGroup.LayoutParams params = pitWaterLevel.getLayoutParams();
            params.height = (int) ((value * TANK_HEIGHT) / high_level + minHeight);
            pitWaterLevel.setLayoutParams(params);
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    //
    // HELP OVERLAY
    //
    public void addToShowAsRootHelpMap(HelpOverlayContents map) {
        // Registers the pit help entry for the whole content group. The pumps add their own
        // entries only in multi-pit mode, which every update() selects.
        map.put(pitContentViewGroup, R.string.helptitle_dashboard_cu362_single_pit_info, R.string.help_dashboard_cu362_single_pit_info);

        if (mode == LCLCDPitController.Mode.MULTI_PIT) {
            for (LCLCDPumpController pump : pumps) {
                pump.addToShowAsRootHelpMap(map);
            }
        }
    }

}
