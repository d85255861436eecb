/*
 * Draws the pit area of the dashboard in multi-pit mode, where each of four pumps has its own
 * level column, or single-pit mode, with one shared level display. A ViewFlipper switches between
 * the two. update() reads gc's current measurements and picks the mode from the pit mode value. It
 * then draws the levels and pushes each pump's installed, alarm, running and forced state into
 * four SEGPumpController objects. Finally it hides the outer pillars of the edge pumps. The
 * parallel URI arrays are indexed 0 to 3 in the same order as the pumps array, P1 to P4.
 * addUrisForRootWidget registers them so their values arrive in the current measurements.
 */
package com.obnefen.r10k.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.LinkedList;
import java.util.List;

public class SEGPitController {

    /**
     * Child indexes within the flipper; they must match the order of the flipper's children in the
     * layout.
     */
    private static final int FLIPPER_MULTIPIT = 0;
    private static final int FLIPPER_SINGLEPIT = 1;

    private static final LdmUri SINGLE_PIT_SET_HIGH_LEVEL = new LdmUriImpl("/ciuxx2/pit_set_high_level");

    private final GuiContext gc;

    public enum Mode {
        SINGLE_PIT, MULTI_PIT
    }
    private Mode mode;


    /**
     * Added to the single-pit water ratio before scaling. At a drawing height of 400 px, a ratio
     * of 0 still gives (0 + 0.03) * 400 = 12 px.
     */
    public static final float WATER_LEVEL_ADJUST = 0.03f;

    /**
     * In each per-pump array, index i holds pump P(i+1). highWaterLevel supplies the divisor for
     * the multi-pit level ratios.
     */
    private static final LdmUri[] highWaterLevel = new LdmUri[] {
            new LdmUriImpl("/ciuxx2/p1/set_high_water_level"),
            new LdmUriImpl("/ciuxx2/p2/set_high_water_level"),
            new LdmUriImpl("/ciuxx2/p3/set_high_water_level"),
            new LdmUriImpl("/ciuxx2/p4/set_high_water_level") };

    private static final LdmUri[] stopLevel = new LdmUri[] {
            new LdmUriImpl("/ciuxx2/p1/set_start_level_max"),
            new LdmUriImpl("/ciuxx2/p2/set_start_level_max"),
            new LdmUriImpl("/ciuxx2/p3/set_start_level_max"),
            new LdmUriImpl("/ciuxx2/p4/set_start_level_max") };

    private static final LdmUri[] waterLevel = new LdmUri[] {
            new LdmUriImpl("/ciuxx2/p1/water_level"),
            new LdmUriImpl("/ciuxx2/p2/water_level"),
            new LdmUriImpl("/ciuxx2/p3/water_level") ,
            new LdmUriImpl("/ciuxx2/p4/water_level")};

    /**
     * Compared against "PumpPresent" and "NoContact". Either value marks the pump as installed,
     * but only "PumpPresent" pumps get levels drawn or count as running.
     */
    private static final LdmUri[] pumpPresent = new LdmUri[] {
            new LdmUriImpl("/ciuxx2/pit_pumps_present/p1"),
            new LdmUriImpl("/ciuxx2/pit_pumps_present/p2"),
            new LdmUriImpl("/ciuxx2/pit_pumps_present/p3"),
            new LdmUriImpl("/ciuxx2/pit_pumps_present/p4") };

    private static final LdmUri[] pumpAlarmCode = new LdmUri[] {
            new LdmUriImpl("/ciuxx2/p1/alarm_code"),
            new LdmUriImpl("/ciuxx2/p2/alarm_code"),
            new LdmUriImpl("/ciuxx2/p3/alarm_code"),
            new LdmUriImpl("/ciuxx2/p4/alarm_code") };

    private static final LdmUri[] pumpWarningCode = new LdmUri[] {
            new LdmUriImpl("/ciuxx2/p1/warn_code"),
            new LdmUriImpl("/ciuxx2/p2/warn_code"),
            new LdmUriImpl("/ciuxx2/p3/warn_code"),
            new LdmUriImpl("/ciuxx2/p4/warn_code") };

    /**
     * A pump counts as running when this option's name is anything other than "Stopped".
     */
    private static final LdmUri[] pumpRunning = new LdmUri[] {
            new LdmUriImpl("/ciuxx2/p1/opr_mode/running"),
            new LdmUriImpl("/ciuxx2/p2/opr_mode/running"),
            new LdmUriImpl("/ciuxx2/p3/opr_mode/running"),
            new LdmUriImpl("/ciuxx2/p4/opr_mode/running") };

    /**
     * Any value other than "Automatic", including none, marks the pump as forced.
     */
    private static final LdmUri[] pumpMode = new LdmUri[] {
            new LdmUriImpl("/ciuxx2/p1/opr_mode/auto"),
            new LdmUriImpl("/ciuxx2/p2/opr_mode/auto"),
            new LdmUriImpl("/ciuxx2/p3/opr_mode/auto"),
            new LdmUriImpl("/ciuxx2/p4/opr_mode/auto") };


    private static final LdmUri pitMode = new LdmUriImpl("/ciuxx2/pit_mode/multi_pit_mode");

    // Common values for single pit mode:
    private static final LdmUri commonHighWaterLevel = new LdmUriImpl("/ciuxx2/commonstatus/high_water_level");
    private static final LdmUri commonStopLevel = new LdmUriImpl("/ciuxx2/pit_set_start_level_max");
    private static final LdmUri commonWaterLevel = new LdmUriImpl("/ciuxx2/pit_water_level");

    private ViewFlipper flipper;

    private View single_pit_content;
    private View single_pit_high_level_indicator;
    private View single_pit_low_level_indicator;
    private View single_pit_actual_water_level;

    private TextView common_water_level_text;
    private View common_water_level;


    /**
     * Holds the same four objects as p1 to p4, in that order, so pumps[i] lines up with index i of
     * the URI arrays.
     */
    private SEGPumpController pumps[];

    private SEGPumpController p1;
    private SEGPumpController p2;
    private SEGPumpController p3;
    private SEGPumpController p4;

    /**
     * Each pump's click handler opens the matching SEG_PUMP_n widget.
     */
    public SEGPitController(GuiContext gc, ViewGroup pit_content) { // Find views in pit_content
        this.gc = gc;

        flipper = pit_content.findViewById(R.id.seg_autoadapt_content_flipper);

        single_pit_content = pit_content.findViewById(R.id.seg_autoadapt_singlepit_content);
        single_pit_high_level_indicator = single_pit_content.findViewById(R.id.seg_autoadapt_singlepit_high_level_indicator);
        single_pit_low_level_indicator = single_pit_content.findViewById(R.id.seg_autoadapt_singlepit_low_level_indicator);
        single_pit_actual_water_level = single_pit_content.findViewById(R.id.seg_autoadapt_singlepit_actual_water_level);

        common_water_level_text = pit_content.findViewById(R.id.seg_autoadapt_common_water_level_text);
        common_water_level = pit_content.findViewById(R.id.seg_autoadapt_common_water_level);

        p1 = new SEGPumpController(pit_content, SEGPumpController.PumpIdentity.P1);
        p2 = new SEGPumpController(pit_content, SEGPumpController.PumpIdentity.P2);
        p3 = new SEGPumpController(pit_content, SEGPumpController.PumpIdentity.P3);
        p4 = new SEGPumpController(pit_content, SEGPumpController.PumpIdentity.P4);

        pumps = new SEGPumpController[] {p1, p2, p3, p4};

        p1.setupClickHandler(gc, GuiContext.WIDGET_ID.SEG_PUMP_1);
        p2.setupClickHandler(gc, GuiContext.WIDGET_ID.SEG_PUMP_2);
        p3.setupClickHandler(gc, GuiContext.WIDGET_ID.SEG_PUMP_3);
        p4.setupClickHandler(gc, GuiContext.WIDGET_ID.SEG_PUMP_4);
    }

    /**
     * The mode is stored here and passed to all four pumps; update() calls this on every refresh.
     */
    public void setMode(Mode mode) {
        this.mode = mode;

        p1.setMode(mode);
        p2.setMode(mode);
        p3.setMode(mode);
        p4.setMode(mode);

    }

    /**
     * Only runs in multi-pit mode. A pump counts as installed by the same PumpPresent or NoContact
     * test as in update(). The first installed pump hides its left pillar and the last hides its
     * right one. For example, with P2 and P3 installed, P2 loses its left pillar and P3 its right;
     * with only one installed, that pump loses both.
     */
    private void updateBarriers() {
        if (mode != Mode.MULTI_PIT) {
            return;
        }

        List<SEGPumpController> visiblePumps = new LinkedList<>();

        for (int i = 0; i < 4; i++) {
            SEGPumpController pump = pumps[i];

            final boolean hasPumpPresent = LdmUtils.hasValue(gc.getCurrentMeasurements(), pumpPresent[i], "PumpPresent");
            final boolean hasNoContact = LdmUtils.hasValue(gc.getCurrentMeasurements(), pumpPresent[i], "NoContact");

            if (hasPumpPresent || hasNoContact) {
                visiblePumps.add(pump);
            }
        }

        if (visiblePumps.size() > 0) {
            visiblePumps.get(0).hideLeftPillar();
            visiblePumps.get(visiblePumps.size()-1).hideRightPillar();
        }
    }

    public void addUrisForRootWidget(LdmValueGroup rootWidgetHandler) {
        rootWidgetHandler.addChild(pitMode);

        rootWidgetHandler.addChildren(new LdmUri[] {commonHighWaterLevel, commonWaterLevel, commonStopLevel});
        rootWidgetHandler.addChild(SINGLE_PIT_SET_HIGH_LEVEL);

        rootWidgetHandler.addChildren(pumpWarningCode);
        rootWidgetHandler.addChildren(pumpAlarmCode);
        rootWidgetHandler.addChildren(pumpPresent);
        rootWidgetHandler.addChildren(waterLevel);
        rootWidgetHandler.addChildren(stopLevel);
        rootWidgetHandler.addChildren(highWaterLevel);
        rootWidgetHandler.addChildren(pumpMode);
        rootWidgetHandler.addChildren(pumpRunning);
    }

    /**
     * A missing measure or option value counts as not running.
     */
    private boolean isRunning(LdmUri runningURI) {
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(runningURI);
        final boolean running;
        if (measure == null || measure.getLdmOptionValue() == null) {
            running = false;
        } else {
            running = !("Stopped".equals(measure.getLdmOptionValue().getName()));
        }
        return running;
    }

    public void update() {
        LdmValues values = gc.getCurrentMeasurements();

        // Multi-pit mode applies only when the pit mode holds "multi_pit_mode"; anything else,
        // including no value, selects single-pit mode.
        boolean isMultiPitMode = LdmUtils.hasValue(values, pitMode, "multi_pit_mode");

        setMode(isMultiPitMode ? Mode.MULTI_PIT : Mode.SINGLE_PIT);

        if (isMultiPitMode) {
            common_water_level.setVisibility(View.GONE);
            if (flipper.getDisplayedChild() != FLIPPER_MULTIPIT) {
                flipper.setDisplayedChild(FLIPPER_MULTIPIT);
            }
            // Counts only pumps reported as PumpPresent; NoContact pumps get no levels and do not
            // add to the count.
            int pumps_present = 0;
            for (int i = 0; i < 4; i++) {
                SEGPumpController pump = pumps[i];
                final boolean hasPumpPresent = LdmUtils.hasValue(values, pumpPresent[i], "PumpPresent");
                if (hasPumpPresent) {
                    // The high indicator is pinned at the full ratio of 1.0. The low indicator is
                    // the pump's stop level divided by its high water level.
                    pump.setHighLevelIndicator(1.0f);
                    pump.setLowLevelIndicator(getValueRatioMultiPit(stopLevel, i));
                    pump.setWaterLevel(getValueRatioMultiPit(waterLevel, i));
                    pump.setWaterLevel(values.getMeasure(waterLevel[i]));
                    pumps_present++;
                }
            }

            final int resource_id;
            // Picks the wave image from the number of present pumps: 2 gives half, 3 third, 4
            // quarter, and 0 or 1 the full image. The chosen image is set on all four pumps,
            // present or not.
            switch (pumps_present) {
                case 2:
                    resource_id = R.drawable.seg_water_waves_half;
                    break;
                case 3:
                    resource_id = R.drawable.seg_water_waves_third;
                    break;
                case 4:
                    resource_id = R.drawable.seg_water_waves_quarter;
                    break;
                default:
                    resource_id = R.drawable.seg_water_waves;
                    break;
            }

            for (int i = 0; i < 4; i++) {
                SEGPumpController pump = pumps[i];
                pump.setWaveImageResource(resource_id);
            }

        } else { // Single pit
            common_water_level.setVisibility(View.VISIBLE);
            if (flipper.getDisplayedChild() != FLIPPER_SINGLEPIT) {
                flipper.setDisplayedChild(FLIPPER_SINGLEPIT);
            }

            // Uses 80% of the content height. Before layout the height is 0, so the paddings and
            // water height come out as 0.
            int height = (int) (single_pit_content.getHeight() * 0.8);

            // All three ratios are taken against SINGLE_PIT_SET_HIGH_LEVEL.
            float high_level = getValueRatioSinglePit(commonHighWaterLevel);
            float stop_level = getValueRatioSinglePit(commonStopLevel);
            float water_level = getValueRatioSinglePit(commonWaterLevel);

            // When the measure is null, the text is left as it was.
            LdmMeasure water_level_measurement = values.getMeasureOrNoData(commonWaterLevel);
            if (water_level_measurement != null) {
                GuiWidget.updateTextWidget(common_water_level_text, water_level_measurement.getDisplayMeasurement());
            }

            ViewGroup.LayoutParams lp;

            // Indicators are positioned by bottom padding. With a height of 400 and a stop ratio
            // of 0.25, the padding is 100 px.
            single_pit_low_level_indicator.setPadding(0, 0, 0, (int) (height * stop_level));
            single_pit_high_level_indicator.setPadding(0, 0, 0, (int) (height * high_level));

            lp = single_pit_actual_water_level.getLayoutParams();
            // For a water ratio of 0.5 and a height of 400, the view becomes (0.5 + 0.03) * 400 =
            // 212 px tall.
            lp.height = (int) ((water_level + WATER_LEVEL_ADJUST) * height);
            single_pit_actual_water_level.setLayoutParams(lp);

        }

        // Runs in both modes for all four pumps, so absent pumps are also marked as not installed.
        for (int i = 0; i < 4; i++) {
            SEGPumpController pump = pumps[i];
            ExpressiveIconContainer.AlarmState alarmState = SEGAutoAdaptDashboardWidget.calculateCurrentalarmState(gc, pumpAlarmCode[i], pumpWarningCode[i]);
            final boolean hasPumpPresent = LdmUtils.hasValue(values, pumpPresent[i], "PumpPresent");
            final boolean hasNoContact = LdmUtils.hasValue(values, pumpPresent[i], "NoContact");
            final boolean isRunning = isRunning(pumpRunning[i]);
            pump.setInstalled(hasPumpPresent || hasNoContact);
            pump.setAlarmState(alarmState, isRunning, hasNoContact);
            pump.setForcedMode(!LdmUtils.hasValue(values, pumpMode[i], "Automatic"));
            pump.update();
        }

        updateBarriers();
        updateScale();
    }

    private void updateScale() {
    }

    /**
     * Returns 0 when either the level or the single-pit high level is missing. A high value of 0
     * or below is replaced by 2.5 as the divisor. Ratios above 1 are returned as 1.5. For example,
     * value 1.2 with high 2.4 gives 0.5, while value 3 with high 2.4 gives 1.25, which becomes
     * 1.5; exactly 1 stays 1.
     */
    protected float getValueRatioSinglePit(LdmUri uri) {
        LdmValues values = gc.getCurrentMeasurements();
        final float value_ratio;

        LdmMeasure measurement = values.getMeasure(uri);
        if (measurement == null) {
            return 0f;
        }

        LdmMeasure high_measurement = values.getMeasure(SINGLE_PIT_SET_HIGH_LEVEL);
        if (high_measurement == null) {
            return 0f;
        }

        double value = measurement.getScaledValue();
        double high_value = high_measurement.getScaledValue();

        if (high_value <= 0) {
            high_value = 2.5;
        }

        value_ratio = ((float) (value / high_value));

        return value_ratio > 1.0f ? 1.5f : value_ratio;
    }

    /**
     * Follows the same rules as getValueRatioSinglePit, but the divisor is highWaterLevel[pump].
     * pump must be 0 to 3.
     */
    protected float getValueRatioMultiPit(LdmUri[] uris, int pump) {
        LdmValues values = gc.getCurrentMeasurements();
        final float value_ratio;

        LdmMeasure measurement = values.getMeasure(uris[pump]);
        if (measurement == null) {
            return 0f;
        }

        LdmMeasure high_measurement = values.getMeasure(highWaterLevel[pump]);
        if (high_measurement == null) {
            return 0f;
        }

        double value = measurement.getScaledValue();
        double high_value = high_measurement.getScaledValue();

        if (high_value <= 0) {
            high_value = 2.5;
        }

        value_ratio = ((float) (value / high_value));

        return value_ratio > 1.0f ? 1.5f : value_ratio;
    }

    /**
     * The present check uses the values passed in, while isRunning reads gc's current
     * measurements. The method returns true at the first present pump found running.
     */
    public boolean isAnyPumpRunning(LdmValues values) {
        for (int i = 0; i < 4; i++) {
            final boolean hasPumpPresent = LdmUtils.hasValue(values, pumpPresent[i], "PumpPresent");
            if (hasPumpPresent) {
                if (isRunning(pumpRunning[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The common water level entry is added only while its view is visible. Multi-pit mode adds
     * each pump's entries; single-pit mode adds one entry for the whole pit.
     */
    public void addToShowAsRootHelpMap(HelpOverlayContents map) {
        if (common_water_level.getVisibility() == View.VISIBLE) {
            map.put(common_water_level,
                    R.string.helptitle_dashboard_seg_common_water_level_text,
                    R.string.help_dashboard_seg_common_water_level_text);
        }
        if (mode == Mode.MULTI_PIT) {
            for (int i = 0; i < 4; i++) {
                pumps[i].addToShowAsRootHelpMap(map);
            }
        } else {
            map.put(single_pit_content,
                    R.string.helptitle_dashboard_seg_single_pit_info,
                    R.string.help_dashboard_seg_single_pit_info);
        }
    }
}
