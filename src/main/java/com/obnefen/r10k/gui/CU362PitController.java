/*
 * Builds and refreshes a pit dashboard for up to six pumps, a water-level bar and a mixer icon,
 * all driven by the measurement values that GuiContext currently holds. The constructor finds the
 * child views inside pit_content, creates one CU362PumpController for each pump identity, wires
 * their click handlers, and sets how many pump containers are visible. update() is the refresh
 * path: it forces multi-pit mode, counts the available pumps again, pushes installed, alarm and
 * running state to each pump controller, then redraws the water level and the mixer. The parallel
 * URI arrays and pumps[] share one index, so index i always means pump i+1.
 */
package com.obnefen.r10k.gui;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

/**
 * Holds the views and per-pump controllers of one pit layout; every refresh reads fresh values
 * through gc.
 */
public class CU362PitController {
    // ViewFlipper children
    private static final int FLIPPER_MULTIPIT = 0;

    public static enum Mode {SINGLE_PIT, MULTI_PIT};

    // Containers of special Views
    private ViewFlipper flipper;
    /**
     * Looked up in the constructor; the shown methods do not read it afterwards.
     */
    private View        single_pit_content;
    private ViewGroup   pit_content;
    private TextView    common_water_level_text;
    private View        common_water_level;

    // Pump-views
    private  CU362PumpController p1;
    private  CU362PumpController p2;
    private  CU362PumpController p3;
    private  CU362PumpController p4;
    private  CU362PumpController p5;
    private  CU362PumpController p6;
    /**
     * Filled in the constructor in pump order, so pumps[i] lines up with pumpPresent[i],
     * pumpAlarmCode[i], pumpWarningCode[i] and pumpRunning[i].
     */
    private  CU362PumpController[] pumps = new CU362PumpController[6];

    /**
     * Null until setMode runs. addToShowAsRootHelpMap checks it, so pump help entries only appear
     * after update() has set MULTI_PIT.
     */
    private        Mode         mode;
    private final  GuiContext   gc;
    MixerIconContainer mixerIconContainer = new MixerIconContainer();

    public static final float WATER_LEVEL_ADJUST = 0.03f;
    FrameLayout pitWaterLevel;

    public static final LdmUri CU362_ACTUAL_WATER   = new LdmUriImpl("/cu36x/pit/water_level");
    public static final LdmUri CU362_PIT_DEPTH = new LdmUriImpl("/cu36x/pit/depth");


    /**
     * Per-pump presence URIs, indexed 0..5 for pumps 1..6. update() and isAnyPumpRunning test them
     * for the "PumpPresent" value.
     */
    private static final LdmUri[] pumpPresent  = {new LdmUriImpl("/cu36x/p1/is_present"),
        new LdmUriImpl("/cu36x/p2/is_present"),
        new LdmUriImpl("/cu36x/p3/is_present"),
        new LdmUriImpl("/cu36x/p4/is_present"),
        new LdmUriImpl("/cu36x/p5/is_present"),
        new LdmUriImpl("/cu36x/p6/is_present")
    };

    /**
     * Per-pump alarm status URIs; together with the warning URIs at the same index they feed the
     * alarm-state calculation.
     */
    private static final LdmUri[] pumpAlarmCode =  new LdmUri[]{
            new LdmUriImpl("/cu36x/p1/mode_and_connect/pump_alarm_status"),
            new LdmUriImpl("/cu36x/p2/mode_and_connect/pump_alarm_status"),
            new LdmUriImpl("/cu36x/p3/mode_and_connect/pump_alarm_status"),
            new LdmUriImpl("/cu36x/p4/mode_and_connect/pump_alarm_status"),
            new LdmUriImpl("/cu36x/p5/mode_and_connect/pump_alarm_status"),
            new LdmUriImpl("/cu36x/p6/mode_and_connect/pump_alarm_status")

    };

    private static final LdmUri[] pumpWarningCode =  new LdmUri[]{
            new LdmUriImpl("/cu36x/p1/mode_and_connect/pump_warning_status"),
            new LdmUriImpl("/cu36x/p2/mode_and_connect/pump_warning_status"),
            new LdmUriImpl("/cu36x/p3/mode_and_connect/pump_warning_status"),
            new LdmUriImpl("/cu36x/p4/mode_and_connect/pump_warning_status"),
            new LdmUriImpl("/cu36x/p5/mode_and_connect/pump_warning_status"),
            new LdmUriImpl("/cu36x/p6/mode_and_connect/pump_warning_status")

    };

    /**
     * Per-pump pumping-mode URIs. The same URI is read twice: its option name decides running
     * (anything but "Stopped"), and it is tested for "NoContact".
     */
    private static final LdmUri[] pumpRunning = {new LdmUriImpl("/cu36x/p1/mode_and_connect/pumping_mode"),
        new LdmUriImpl("/cu36x/p2/mode_and_connect/pumping_mode"),
        new LdmUriImpl("/cu36x/p3/mode_and_connect/pumping_mode"),
        new LdmUriImpl("/cu36x/p4/mode_and_connect/pumping_mode"),
        new LdmUriImpl("/cu36x/p5/mode_and_connect/pumping_mode"),
        new LdmUriImpl("/cu36x/p6/mode_and_connect/pumping_mode")
    };

    /**
     * Mixer status URI. updateMixer checks it for mixer_running, mixer_stopped,
     * mixer_out_of_operation and mixer_not_present.
     */
    private static final LdmUri mixerPresent  = new LdmUriImpl("/cu36x/pit/pumping_mode/mixer");
    private static final LdmUri mixeralarmUri = new LdmUriImpl("/cu36x/pit/pumping_mode/mixer_alarm_status");
    private static final LdmUri mixerwarningUri = new LdmUriImpl("/cu36x/pit/pumping_mode/mixer_warning_status");



    /*
     * Controller for the CU362 Pit view, holding the six pump views, the water level and the mixer
     */
    public CU362PitController(GuiContext gc, ViewGroup pit_content) {
        // gc is kept so that each later refresh can read the current measurements, and pit_content
        // is kept so that views can be looked up again.
        this.gc          = gc;
        this.pit_content = pit_content;

        // Configure
        flipper                 = (ViewFlipper) pit_content.findViewById(R.id.seg_autoadapt_content_flipper);
        single_pit_content      = pit_content.findViewById(R.id.seg_autoadapt_singlepit_content);
        common_water_level_text = (TextView)    pit_content.findViewById(R.id.seg_autoadapt_common_water_level_text);
        common_water_level      = pit_content.findViewById(R.id.seg_autoadapt_common_water_level);

        // All six controllers are built against the same pit_content; the PumpIdentity tells each
        // one which pump's views it owns.
        p1 = new CU362PumpController(pit_content, CU362PumpController.PumpIdentity.P1);
        p2 = new CU362PumpController(pit_content, CU362PumpController.PumpIdentity.P2);
        p3 = new CU362PumpController(pit_content, CU362PumpController.PumpIdentity.P3);
        p4 = new CU362PumpController(pit_content, CU362PumpController.PumpIdentity.P4);
        p5 = new CU362PumpController(pit_content, CU362PumpController.PumpIdentity.P5);
        p6 = new CU362PumpController(pit_content, CU362PumpController.PumpIdentity.P6);

        pumps[0] = p1;
        pumps[1] = p2;
        pumps[2] = p3;
        pumps[3] = p4;
        pumps[4] = p5;
        pumps[5] = p6;

        // Each pump gets its own widget id, so a click can tell which pump's detail view to open.
        p1.setupClickHandler(gc, GuiContext.WIDGET_ID.SUB_PUMP_1);
        p2.setupClickHandler(gc, GuiContext.WIDGET_ID.SUB_PUMP_2);
        p3.setupClickHandler(gc, GuiContext.WIDGET_ID.SUB_PUMP_3);
        p4.setupClickHandler(gc, GuiContext.WIDGET_ID.SUB_PUMP_4);
        p5.setupClickHandler(gc, GuiContext.WIDGET_ID.SUB_PUMP_5);
        p6.setupClickHandler(gc, GuiContext.WIDGET_ID.SUB_PUMP_6);

        // The first visibility pass uses whatever measurements exist at construction time;
        // update() repeats it on every refresh.
        int pupmAvaiable = avaiablePumps(gc.getCurrentMeasurements());
        Log.d("pupmAvaiable","pupmAvaiable count "+pupmAvaiable);
        setPUMPCount(pupmAvaiable,pit_content);
        // pitWaterLevel is assigned only here, after setPUMPCount; getWaterLevel depends on it, so
        // update() needs a fully built controller.
        pitWaterLevel   = (FrameLayout) pit_content.findViewById(R.id.seg_autoadapt_multipit_actual_water_level);

    }

    /**
     * Shows the first noOfPumps containers and hides the rest. It works on a count, not on which
     * pumps exist: if pumps 1 and 3 are available, the count is 2 and containers 1 and 2 are
     * shown. A count of 0, or anything outside 1..6, hits default and leaves every container as it
     * was.
     */
    private void setPUMPCount(int noOfPumps, ViewGroup pit_content) {
        // Get the containers
        ViewGroup p1_container = (ViewGroup) pit_content.findViewById(R.id.seg_autoadapt_multipit_pit_container1);
        ViewGroup p2_container = (ViewGroup) pit_content.findViewById(R.id.seg_autoadapt_multipit_pit_container2);
        ViewGroup p3_container = (ViewGroup) pit_content.findViewById(R.id.seg_autoadapt_multipit_pit_container3);
        ViewGroup p4_container = (ViewGroup) pit_content.findViewById(R.id.seg_autoadapt_multipit_pit_container4);
        ViewGroup p5_container = (ViewGroup) pit_content.findViewById(R.id.seg_autoadapt_multipit_pit_container5);
        ViewGroup p6_container = (ViewGroup) pit_content.findViewById(R.id.seg_autoadapt_multipit_pit_container6);

        switch (noOfPumps) {
            case 1:
                p1_container.setVisibility(View.VISIBLE);
                p2_container.setVisibility(View.GONE);
                p3_container.setVisibility(View.GONE);
                p4_container.setVisibility(View.GONE);
                p5_container.setVisibility(View.GONE);
                p6_container.setVisibility(View.GONE);
                break;

            case 2:
                p1_container.setVisibility(View.VISIBLE);
                p2_container.setVisibility(View.VISIBLE);
                p3_container.setVisibility(View.GONE);
                p4_container.setVisibility(View.GONE);
                p5_container.setVisibility(View.GONE);
                p6_container.setVisibility(View.GONE);
                break;

            case 3:
                p1_container.setVisibility(View.VISIBLE);
                p2_container.setVisibility(View.VISIBLE);
                p3_container.setVisibility(View.VISIBLE);
                p4_container.setVisibility(View.GONE);
                p5_container.setVisibility(View.GONE);
                p6_container.setVisibility(View.GONE);
                break;

            case 4:
                p1_container.setVisibility(View.VISIBLE);
                p2_container.setVisibility(View.VISIBLE);
                p3_container.setVisibility(View.VISIBLE);
                p4_container.setVisibility(View.VISIBLE);
                p5_container.setVisibility(View.GONE);
                p6_container.setVisibility(View.GONE);
                break;

            case 5:
                p1_container.setVisibility(View.VISIBLE);
                p2_container.setVisibility(View.VISIBLE);
                p3_container.setVisibility(View.VISIBLE);
                p4_container.setVisibility(View.VISIBLE);
                p5_container.setVisibility(View.VISIBLE);
                p6_container.setVisibility(View.GONE);
                break;

            case 6:
                p1_container.setVisibility(View.VISIBLE);
                p2_container.setVisibility(View.VISIBLE);
                p3_container.setVisibility(View.VISIBLE);
                p4_container.setVisibility(View.VISIBLE);
                p5_container.setVisibility(View.VISIBLE);
                p6_container.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * Counts the pumps whose availability measure exists and has a non-zero scaled value. A
     * missing measure counts as unavailable. It reads the LdmUris CU362_PUMPn_AVAIABLE values, not
     * the pumpPresent URIs, so the result always lies in 0..6.
     */
    public int avaiablePumps(LdmValues measurements){
        LdmMeasure pump1Avaiablemeasure = measurements.getMeasure(LdmUris.CU362_PUMP1_AVAIABLE);
        LdmMeasure pump2Avaiablemeasure = measurements.getMeasure(LdmUris.CU362_PUMP2_AVAIABLE);
        LdmMeasure pump3Avaiablemeasure = measurements.getMeasure(LdmUris.CU362_PUMP3_AVAIABLE);
        LdmMeasure pump4Avaiablemeasure = measurements.getMeasure(LdmUris.CU362_PUMP4_AVAIABLE);
        LdmMeasure pump5Avaiablemeasure = measurements.getMeasure(LdmUris.CU362_PUMP5_AVAIABLE);
        LdmMeasure pump6Avaiablemeasure = measurements.getMeasure(LdmUris.CU362_PUMP6_AVAIABLE);
        int availablePumpCount = 0;

        if(pump1Avaiablemeasure != null && (pump1Avaiablemeasure.getScaledValue() != 0)){
            availablePumpCount++;
        }
        if(pump2Avaiablemeasure != null && (pump2Avaiablemeasure.getScaledValue() != 0)) {
            availablePumpCount++;
        }
        if(pump3Avaiablemeasure != null && (pump3Avaiablemeasure.getScaledValue() != 0)) {
            availablePumpCount++;
        }
        if(pump4Avaiablemeasure != null && (pump4Avaiablemeasure.getScaledValue() != 0)) {
            availablePumpCount++;
        }
        if(pump5Avaiablemeasure != null && (pump5Avaiablemeasure.getScaledValue() != 0)) {
            availablePumpCount++;
        }
        if(pump6Avaiablemeasure != null && (pump6Avaiablemeasure.getScaledValue() != 0)) {
            availablePumpCount++;
        }
       return availablePumpCount;
    }

    /**
     * Stores the mode and passes it on to all six pump controllers, which keeps them in step with
     * the mode checked in addToShowAsRootHelpMap.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
        p1.setMode(mode);
        p2.setMode(mode);
        p3.setMode(mode);
        p4.setMode(mode);
        p5.setMode(mode);
        p6.setMode(mode);
    }

    /**
     * Registers the URIs that update() and updateMixer read for all six pumps, however many are
     * available. Each array adds six URIs, so four arrays give 24 pump URIs, then the pit and
     * mixer entries.
     */
    public void addUrisForRootWidget(LdmValueGroup valueGroup) {
        // Need URIs for all the possible pumps
        valueGroup.addChildren(pumpWarningCode);
        valueGroup.addChildren(pumpAlarmCode);
        valueGroup.addChildren(pumpPresent);
        valueGroup.addChildren(pumpRunning);
        // Water level and pit depth
        valueGroup.addChild(CU362_ACTUAL_WATER);
        valueGroup.addChild(CU362_PIT_DEPTH);

        // Mixer
        valueGroup.addChildren(mixerPresent);
        valueGroup.addChild(mixeralarmUri);
        valueGroup.addChild(mixerwarningUri);
    }

    /**
     * True only when the measure exists, carries an option value, and that option's name is not
     * "Stopped". A missing measure or a null option gives false, so an unknown state counts as not
     * running.
     */
    private boolean isRunning(LdmUri uri) {
        LdmMeasure measureL = gc.getCurrentMeasurements().getMeasure(uri);
        return measureL!=null && measureL.getLdmOptionValue() != null
                ? !"Stopped".equals(measureL.getLdmOptionValue().getName())
                : false;
    }

    /*
     * Return 1 if the given mixer alarm uri has a non-zero value, otherwise 0
     */
    public static int mixerAlarm(GuiContext gc, LdmUri alerm) {

        LdmMeasure measureL = gc.getCurrentMeasurements().getMeasure(alerm);
        if(measureL != null && (measureL.getScaledValue() != 0)){
            return 1;
        }else
            return 0;
        }

    /**
     * Same rule as mixerAlarm, applied to the warning URI: a missing measure gives 0, and any
     * non-zero scaled value gives 1.
     */
    public static int mixerWarning(GuiContext gc, LdmUri warning ) {
            LdmMeasure measureL = gc.getCurrentMeasurements().getMeasure(warning);

        if(measureL != null && (measureL.getScaledValue() != 0)){
            return 1;
        }else
            return 0;
        }

    /**
     * Full refresh, in this order: mode, flipper, pump container visibility, then each pump's
     * state, then water level, then mixer.
     */
    public void update() {
        LdmValues measurements = gc.getCurrentMeasurements();

        // Multi-pit mode is forced on every refresh, so it also resets any other mode set through
        // setMode.
        setMode(Mode.MULTI_PIT);
        common_water_level.setVisibility(View.VISIBLE);
        // The flipper is only switched when another child is showing, which avoids re-setting an
        // unchanged flipper on each refresh.
        if (flipper.getDisplayedChild() != FLIPPER_MULTIPIT) {
            flipper.setDisplayedChild(FLIPPER_MULTIPIT);
        }
        int pupmAvaiable = avaiablePumps(gc.getCurrentMeasurements());
        Log.d("pupmAvaiable","pupmAvaiable count "+pupmAvaiable);
        setPUMPCount(pupmAvaiable, pit_content);
        // All six controllers are updated, including those whose containers setPUMPCount just hid.
        for (int i=0; i< 6; i++) {
            CU362PumpController pumpController = pumps[i];

            // Combines the pump's alarm and warning URIs at index i into one AlarmState, using the
            // dashboard widget's calculation.
            ExpressiveIconContainer.AlarmState newAlarmState = CU362DashboardWidget.calculateCurrentalarmState(gc, pumpAlarmCode[i], pumpWarningCode[i]);
            boolean pumpPresent      = LdmUtils.hasValue(measurements, CU362PitController.pumpPresent[i],"PumpPresent");
            boolean noContact        = LdmUtils.hasValue(measurements, CU362PitController.pumpRunning[i],"NoContact");
            boolean isRunning        = isRunning(CU362PitController.pumpRunning[i]);

            // If no contact or if hardware installed
            boolean shallInstalled = pumpPresent||noContact;
            pumpController.setInstalled(shallInstalled);

            // Set alarm and run/stopped
            pumpController.setAlarmState(newAlarmState, isRunning, noContact);

            // Update the widget itself
            pumpController.update();
        }

        updateWaterLevel();
        updateMixer();

    }

    /*
     * Updates the mixer icon of the pit: rotating icon while running, static icon otherwise,
     * plus warning/alarm markers; everything hidden when the mixer is not present.
     */
    private void updateMixer() {
        // The three state flags are exclusive because each requires a known mixer status.
        // MixPresent needs neither alarm nor warning, MixWarning needs a warning but no alarm, and
        // MixAlarm needs an alarm. Alarm therefore takes precedence over warning.
        LdmValues measurements           = gc.getCurrentMeasurements();
        boolean MixPresent;
        boolean MixWarning;
        boolean Not_Present;
        boolean MixAlarm;
        boolean MixRunning;
        // Tested separately from the three known statuses and applied last, so "not present"
        // overrides every other visibility set below.
        Not_Present  = LdmUtils.hasValue(measurements, mixerPresent, "mixer_not_present");
        // Present if status mixer_running, mixer_stopped or mixer_out_of_operation and neither alarm nor warning.
        if(LdmUtils.hasValue(gc.getCurrentMeasurements(), mixerPresent, "mixer_running") || LdmUtils.hasValue(gc.getCurrentMeasurements(), mixerPresent, "mixer_stopped") || LdmUtils.hasValue(gc.getCurrentMeasurements(), mixerPresent, "mixer_out_of_operation")){
            if((CU362PitController.mixerAlarm(gc,CU362PitController.mixeralarmUri)== 0) && (CU362PitController.mixerWarning(gc,CU362PitController.mixerwarningUri)== 0)) {
                MixPresent = true;
            }else
                MixPresent=false;
        }else {
            MixPresent=false;
        }

        // Warning active if status mixer_running, mixer_stopped or mixer_out_of_operation, no alarm and warning bit active
        if(LdmUtils.hasValue(gc.getCurrentMeasurements(), mixerPresent, "mixer_running") || LdmUtils.hasValue(gc.getCurrentMeasurements(), mixerPresent, "mixer_stopped") || LdmUtils.hasValue(gc.getCurrentMeasurements(), mixerPresent, "mixer_out_of_operation")){
            if((CU362PitController.mixerAlarm(gc,CU362PitController.mixeralarmUri)== 0) && (1==(CU362PitController.mixerWarning(gc,CU362PitController.mixerwarningUri)))) {
                MixWarning=true;
            }else
                MixWarning=false;
        }else{
            MixWarning=false;
        }

        // Alarm active if status mixer_running, mixer_stopped or mixer_out_of_operation and alarm bit active
        if(LdmUtils.hasValue(gc.getCurrentMeasurements(), mixerPresent, "mixer_running") || LdmUtils.hasValue(gc.getCurrentMeasurements(), mixerPresent, "mixer_stopped") || LdmUtils.hasValue(gc.getCurrentMeasurements(), mixerPresent, "mixer_out_of_operation")){
            if((1==(CU362PitController.mixerAlarm(gc,CU362PitController.mixeralarmUri)))) {
                MixAlarm=true;
            }else
                MixAlarm=false;
        }else{
            MixAlarm=false;
        }
        //Mix running
        MixRunning = LdmUtils.hasValue(gc.getCurrentMeasurements(), mixerPresent, "mixer_running");
        Log.i("CU362PitController","Mixer Status: mixRunning:"+MixRunning);
        Log.i("CU362PitController","Mixer Status: mixPresent:"+MixPresent);
        Log.i("CU362PitController","Mixer Status: mixwarning:"+MixWarning);
        Log.i("CU362PitController","Mixer Status: mixalarm:"+MixAlarm);
        Log.i("CU362PitController","Mixer Status: mixNotPresent:"+Not_Present);

        ImageView ImageView= (ImageView) pit_content.findViewById(R.id.cu362_mixer);
        ViewGroup MixRot= (ViewGroup) pit_content.findViewById(R.id.pit_mixer_icon);

        ImageView warningMix = (ImageView) pit_content.findViewById(R.id.cu362_mixer_warning);
        ImageView alermMix = (ImageView) pit_content.findViewById(R.id.cu362_mixer_alerm);

        // When running, the rotating group replaces the static image and the icon container is
        // re-initialised on that group at each refresh. The state it is given is fixed at WARNING,
        // whatever the flags above say.
        if(MixRunning){
            MixRot.setVisibility(View.VISIBLE);
            ImageView.setVisibility(View.GONE);
            mixerIconContainer.init(MixRot);
            MixerIconContainer.AlarmState mixerAlarmState = MixerIconContainer.AlarmState.WARNING;
            mixerIconContainer.updateStartStop(mixerAlarmState, MixRunning,true);

        }else {
            MixRot.setVisibility(View.GONE);
            ImageView.setVisibility(View.VISIBLE);
       }

        // making all warning and alermn Visible gone
        if(MixPresent){
            alermMix.setVisibility(View.GONE);
            warningMix.setVisibility(View.GONE);
        }
        if(MixWarning){
            warningMix.setVisibility(View.VISIBLE);
            alermMix.setVisibility(View.GONE);
        }
        if(MixAlarm){
            alermMix.setVisibility(View.VISIBLE);
            warningMix.setVisibility(View.GONE);
        }

        if(Not_Present){
            MixRot.setVisibility(View.GONE);
            ImageView.setVisibility(View.GONE);
            alermMix.setVisibility(View.GONE);
            warningMix.setVisibility(View.GONE);
        }

    }
    /**
     * Missing measures leave the level and depth at 0. The text label is only updated when a
     * water-level measure exists.
     */
    private void updateWaterLevel() {
        LdmValues measurements = gc.getCurrentMeasurements();
        double actualWaterLevel = 0;
        double pitDepth = 0;

        LdmMeasure actualWater = measurements.getMeasure(LdmUris.CU362_ACTUAL_WATER);
        if(actualWater!=null) {
            actualWaterLevel   = actualWater.getScaledValue();
            GuiWidget.updateTextWidget(common_water_level_text, actualWater.getDisplayMeasurement());
         }

        LdmMeasure pitMeasurement = measurements.getMeasure(LdmUris.CU362_PIT_DEPTH);
        if(pitMeasurement!=null){
            pitDepth = pitMeasurement.getScaledValue();
        }
        Log.d("CU362PitController","Actual Water Level:"+actualWaterLevel);
        Log.d("CU362PitController","Pit Depth:"+pitDepth);

        // A depth of 0 skips the bar update, since getWaterLevel divides the water height by the
        // depth.
        if(pitDepth!=0) {
            getWaterLevel(pitDepth, actualWaterLevel);
        }
    }

    /**
     * Maps the water height linearly onto the parent frame's height above minHeight, then clamps
     * to [minHeight, maxHeight]. Example: depth 4.0, water 1.0, frame 500 px, minHeight 20 gives
     * range 480 and level 0.25*480+20=140. With maxHeight 400, 140 is kept. Water 5.0 gives 620,
     * which is clamped to 400.
     */
    private void getWaterLevel(double max_pit_height,double current_water_height) {
        FrameLayout waterframe = (FrameLayout) pitWaterLevel.getParent();
        double minHeight       = pitWaterLevel.getResources().getDimension(R.dimen.cu362_pump_minHeight);
        double maxHeight       = pitWaterLevel.getResources().getDimension(R.dimen.cu362_pump_maxHeight);
        Log.d("CU362PitController", "Water pump height:"+minHeight);

        // Available pixel range is taken from the parent frame, since it depends on the screen size/resolution
        double pixel_rangeMax  = waterframe.getHeight() - minHeight;
        Log.d("CU362PitController", "Water Level height:"+pixel_rangeMax);
        ViewGroup.LayoutParams lp = pitWaterLevel.getLayoutParams();

        // With a range of exactly 0 the layout params are left as they were.
        if(pixel_rangeMax!=0) {
            double calculateWaterlevel = ((current_water_height / max_pit_height) * pixel_rangeMax) + minHeight;

            Log.i("CU362PitController", "pixel_rangeMax : " + pixel_rangeMax);
            Log.i("CU362PitController", "calculateWaterlevel : " + calculateWaterlevel);
            // Values below minHeight, for example from a negative water reading, are raised to
            // minHeight; values at or above maxHeight are cut to maxHeight.
            if (calculateWaterlevel >= minHeight) {
                if (calculateWaterlevel < maxHeight) {
                        lp.height = (int) (calculateWaterlevel);
                } else {
                    lp.height = (int) maxHeight;
                }

            } else {
                lp.height = (int) minHeight;
            }
            pitWaterLevel.setLayoutParams(lp);
        }
    }


      /*
       * Return wether any of the present pumps are running
       */
    public boolean isAnyPumpRunning(LdmValues measurements) {
        // Presence is read from the passed measurements, while isRunning reads gc's current
        // measurements. It returns on the first pump that is both present and running.
        for (int i=0; i<6; i++) {
            boolean pumpPresent   = LdmUtils.hasValue(measurements, CU362PitController.pumpPresent[i],"PumpPresent");
            boolean isRunning     = isRunning(CU362PitController.pumpRunning[i]);
            if (pumpPresent && isRunning) return true;
        }
        return false;
    }

    /**
     * Pit-level help is always added. Water-level help is added only while its text is visible,
     * and per-pump help only in multi-pit mode.
     */
    public void addToShowAsRootHelpMap(HelpOverlayContents help) {
        // Simple hack: take pit-views id's and include pump-views id's in this
        help.put(pit_content, R.string.helptitle_dashboard_cu362_single_pit_info, R.string.help_dashboard_cu362_single_pit_info);

        if (common_water_level_text.getVisibility() == View.VISIBLE) {
            help.put(common_water_level, R.string.helptitle_dashboard_seg_common_water_level_text, R.string.help_dashboard_seg_common_water_level_text);
        }

        // mode may still be null before the first setMode; the == comparison then gives false, so
        // no pump entries are added.
        boolean muliPit = mode==Mode.MULTI_PIT ? true : false;
        if (muliPit) {
            for (int i=0; i<6; i++) {
                pumps[i].addToShowAsRootHelpMap(help);
            }
        }
    }
}
