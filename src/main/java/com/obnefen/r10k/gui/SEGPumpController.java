/*
 * Shows one pump of a pit in either the multi-pit or the single-pit layout, both found in a shared
 * pit view by the pump identity. The setters store installation, mode and level fractions and then
 * call update(). update() shows or hides the view pieces for the current mode, feeds the two
 * expressive icons, dims pieces when there is no contact, and scales the level indicators to the
 * layout height. setAlarmState and setForcedMode only store values, so their effect appears on the
 * next update() call.
 */
package com.obnefen.r10k.gui;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kAndroid11;
import com.obnefen.r10k.R10kAndroid16;
import com.obnefen.r10k.ldm.LdmMeasure;

/**
 * Controls states and visualization of the pumps.
 * Handles multi- and singlepit-representation.
 */
public class SEGPumpController
{

    /**
     * Starts false, so every view of this pump stays hidden until setInstalled(true) is called.
     */
    private boolean installed = false;

    /**
     * When true, update() shows the active icon as ALARM and not running, and draws the pump
     * label, motor shield and icon at reduced alpha.
     */
    private boolean noContact = false;

    private TextView waterLevelTextView;

    private float highLevel;

    private float lowLevel;

    private float waterLevel;

    private final View multi_pit_high_level_indicator;

    private final View multi_pit_low_level_indicator;

    private final View multi_pit_actual_water_level;

    /**
     * Null until setMode is called; with a null mode update() touches neither branch and sizes the
     * level indicators against a height of 0.
     */
    private SEGPitController.Mode mode;

    private View multipit_water_level_text_area;

    private static final int NO_CONTACT_ALPHA = 76; // 30% => (30 * 255(100%)) /
                                                    // 100

    private ViewGroup single_pit_layout;

    private ViewGroup multi_pit_layout;

    private final ViewGroup expressive_icon_single;

    private ViewGroup expressive_icon_multi;

    private final ExpressiveIconContainer eic_single;

    private ExpressiveIconContainer eic_multi;

    private ExpressiveIconContainer.AlarmState alarmState = ExpressiveIconContainer.AlarmState.OK;

    /**
     * Reaches the active icon only while noContact is false.
     */
    private boolean isRunning = false;

    /**
     * Each value selects its own set of view ids in the constructor, and the label "1" to "4" on
     * both layouts.
     */
    public enum PumpIdentity
    {

        P1,
        P2,
        P3,
        P4;

    }

    private boolean isForced = false;

    /**
     * Picks the per-pump views by identity and labels both layouts with the pump number, then
     * builds one icon container per layout, each starting in the IR center state.
     */
    public SEGPumpController(ViewGroup pit_content, PumpIdentity pump)
    {

        switch (pump)
        {
            case P1:
                multi_pit_layout = ((ViewGroup)pit_content.findViewById(R.id.seg_autoadapt_multipit_pit1));
                single_pit_layout = ((ViewGroup)pit_content.findViewById(R.id.seg_autoadapt_singlepit_pit1));
                waterLevelTextView = (TextView)pit_content.findViewById(R.id.seg_autoadapt_multipit_water_level_p1);
                setPumpLabel(multi_pit_layout, "1");
                setPumpLabel(single_pit_layout, "1");
                break;
            case P2:
                multi_pit_layout = ((ViewGroup)pit_content.findViewById(R.id.seg_autoadapt_multipit_pit2));
                single_pit_layout = ((ViewGroup)pit_content.findViewById(R.id.seg_autoadapt_singlepit_pit2));
                waterLevelTextView = (TextView)pit_content.findViewById(R.id.seg_autoadapt_multipit_water_level_p2);
                setPumpLabel(multi_pit_layout, "2");
                setPumpLabel(single_pit_layout, "2");
                break;
            case P3:
                multi_pit_layout = ((ViewGroup)pit_content.findViewById(R.id.seg_autoadapt_multipit_pit3));
                single_pit_layout = ((ViewGroup)pit_content.findViewById(R.id.seg_autoadapt_singlepit_pit3));
                waterLevelTextView = (TextView)pit_content.findViewById(R.id.seg_autoadapt_multipit_water_level_p3);
                setPumpLabel(multi_pit_layout, "3");
                setPumpLabel(single_pit_layout, "3");
                break;
            case P4:
                multi_pit_layout = ((ViewGroup)pit_content.findViewById(R.id.seg_autoadapt_multipit_pit4));
                single_pit_layout = ((ViewGroup)pit_content.findViewById(R.id.seg_autoadapt_singlepit_pit4));
                waterLevelTextView = (TextView)pit_content.findViewById(R.id.seg_autoadapt_multipit_water_level_p4);
                setPumpLabel(multi_pit_layout, "4");
                setPumpLabel(single_pit_layout, "4");
                break;
        }
        // Looked up in pit_content rather than in the pump's layout, so every controller built on
        // the same pit_content shows or hides this same area.
        multipit_water_level_text_area = pit_content.findViewById(R.id.seg_autoadapt_multipit_water_level_area);

        multi_pit_high_level_indicator = multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_high_level_indicator);
        multi_pit_low_level_indicator = multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_low_level_indicator);
        multi_pit_actual_water_level = multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_actual_water_level);
        expressive_icon_single = (ViewGroup)single_pit_layout.findViewById(R.id.seg_autoadapt_expr_icon);
        expressive_icon_multi = (ViewGroup)multi_pit_layout.findViewById(R.id.seg_autoadapt_expr_icon);

        eic_single = new ExpressiveIconContainer();
        eic_single.init(expressive_icon_single);
        eic_single.setCenterState(GuiContext.CONNECT.IR);
        eic_multi = new ExpressiveIconContainer();
        eic_multi.init(expressive_icon_multi);
        eic_multi.setCenterState(GuiContext.CONNECT.IR);
    }

    /**
     * Both layouts share one listener, so a click in either mode enters the widget that is looked
     * up by id at click time.
     */
    protected void setupClickHandler(final GuiContext gc, final GuiContext.WIDGET_ID id)
    {
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gc.enterGuiWidget(gc.findWidgetById(id));
            }
        };

        multi_pit_layout.setOnClickListener(listener);
        single_pit_layout.setOnClickListener(listener);
    }

    private void setPumpLabel(ViewGroup vg, String number)
    {
        ((TextView)vg.findViewById(R.id.seg_autoadapt_pump_number)).setText(number);
    }

    /**
     * Every setter except setAlarmState and setForcedMode ends here, so a single call repaints the
     * whole pump from the stored fields.
     */
    public void update()
    {
        // GONE also takes the views out of layout, so an uninstalled pump uses no space.
        if (!installed)
        {
            multi_pit_layout.setVisibility(View.GONE);
            single_pit_layout.setVisibility(View.GONE);
            waterLevelTextView.setVisibility(View.GONE);
            return;
        }

        // The multi-pit layout stays visible in both modes; in single-pit mode only its walls,
        // indicators and water level are hidden.
        multi_pit_layout.setVisibility(View.VISIBLE);
        waterLevelTextView.setVisibility(View.VISIBLE);

        int h = 0;

        // The multi icon gets the live state here. A missing contact overrides the alarm state
        // with ALARM and the running flag with false, while the single icon is updated as not
        // running and then made invisible.
        if (mode == SEGPitController.Mode.MULTI_PIT)
        {
            ExpressiveIconContainer.AlarmState alarmStateNoContact = ExpressiveIconContainer.AlarmState.ALARM;
            eic_multi.updateStartStop(noContact ? alarmStateNoContact : alarmState, noContact == false && isRunning , true);
            eic_single.updateStartStop(alarmState, false, true);
            expressive_icon_single.setVisibility(View.INVISIBLE);
            expressive_icon_multi.setVisibility(View.VISIBLE);
            multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_actual_water_level).setVisibility(View.VISIBLE);
            multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_left_wall).setVisibility(View.VISIBLE);
            multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_right_wall).setVisibility(View.VISIBLE);
            multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_high_level_indicator).setVisibility(View.VISIBLE);
            multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_low_level_indicator).setVisibility(View.VISIBLE);
            multi_pit_layout.findViewById(R.id.seg_autoadapt_forced_mode).setVisibility(isForced ? View.VISIBLE : View.INVISIBLE);
            handleNoConctactToPump(multi_pit_layout);
            multipit_water_level_text_area.setVisibility(View.VISIBLE);
            single_pit_layout.setVisibility(View.GONE);
            // getHeight returns 0 before the first layout pass, so sizes computed that early come
            // out as 0 until a later update().
            h = multi_pit_layout.getHeight();
        }
        else if (mode == SEGPitController.Mode.SINGLE_PIT)
        {
            eic_multi.updateStartStop(alarmState, false, true);
            ExpressiveIconContainer.AlarmState alarmStateNoContact = ExpressiveIconContainer.AlarmState.ALARM;
            eic_single.updateStartStop(noContact ? alarmStateNoContact : alarmState, noContact == false && isRunning , true);
            expressive_icon_single.setVisibility(View.VISIBLE);
            expressive_icon_multi.setVisibility(View.INVISIBLE);
            single_pit_layout.setVisibility(View.VISIBLE);
            single_pit_layout.findViewById(R.id.seg_autoadapt_forced_mode).setVisibility(isForced ? View.VISIBLE : View.INVISIBLE);
            handleNoConctactToPump(single_pit_layout);
            multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_actual_water_level).setVisibility(View.GONE);
            multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_left_wall).setVisibility(View.GONE);
            multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_right_wall).setVisibility(View.GONE);
            multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_high_level_indicator).setVisibility(View.GONE);
            multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_low_level_indicator).setVisibility(View.GONE);
            multipit_water_level_text_area.setVisibility(View.GONE);
            h = single_pit_layout.getHeight();
        }

        // Only 80% of the height is used for the level scale. For example, a 500 px layout gives h
        // = 400. A lowLevel of 0.25 then gives a bottom padding of 100, and a waterLevel of 0.5
        // gives a water height of 400 × 0.53 = 212 px.
        h = (int)(h * 0.8);

        multi_pit_low_level_indicator.setPadding(0, 0, 0, (int)(h * lowLevel));
        multi_pit_high_level_indicator.setPadding(0, 0, 0, (int)(h * highLevel));
        ViewGroup.LayoutParams lp = multi_pit_actual_water_level.getLayoutParams();
        // The extra 0.03 adds 3% of h, so a level of 0 still draws 12 px when h is 400.
        lp.height = (int)(h * (waterLevel + 0.03f));
        multi_pit_actual_water_level.setLayoutParams(lp);

    }

    public void setMode(SEGPitController.Mode mode)
    {
        this.mode = mode;
        update();
    }

    /**
     * Alpha 255 is fully opaque. With no contact, the label text, motor shield and icon use 76,
     * which as a View alpha is 76 / 255 ≈ 0.30. The icon's View alpha is only set on API 11 and
     * later.
     */
    private void handleNoConctactToPump(ViewGroup pump)
    {
        int alphaValue = noContact ? NO_CONTACT_ALPHA : 255;
        TextView pumpNumberTextView = (TextView)pump.findViewById(R.id.seg_autoadapt_pump_number);
        pumpNumberTextView.setTextColor(pumpNumberTextView.getTextColors().withAlpha(alphaValue));
        ImageView motorShield = (ImageView)pump.findViewById(R.id.seg_dashboard_motor_shield);
        R10kAndroid16.setImageAlpha(motorShield, alphaValue);
        if (Build.VERSION.SDK_INT >= 11)
        {
            final float alpha = alphaValue / 255f;
            View eic = pump.findViewById(R.id.seg_autoadapt_expr_icon);
            R10kAndroid11.setAlpha(eic, alpha);
        }
    }

    /**
     * Only sets the displayed text, and a null measure leaves the previous text. The drawn level
     * comes from the float overload.
     */
    public void setWaterLevel(LdmMeasure dist)
    {
        if (dist != null)
        {
            GuiWidget.updateTextWidget(waterLevelTextView, dist.getDisplayMeasurement());
        }
    }

    /**
     * The value is used as a fraction of the scaled height h in update().
     */
    public void setWaterLevel(float waterLevelInRange)
    {
        waterLevel = waterLevelInRange;
        update();
    }

    public void setHighLevelIndicator(float hlInRange)
    {
        highLevel = hlInRange;
        update();
    }

    public void setLowLevelIndicator(float llInRange)
    {
        lowLevel = llInRange;
        update();
    }

    public void setInstalled(boolean installed)
    {
        this.installed = installed;
        update();
    }

    public boolean isInstalled()
    {
        return installed;
    }

    /**
     * Stores the state without repainting; call update() or a repainting setter afterwards for it
     * to show.
     */
    public void setAlarmState(ExpressiveIconContainer.AlarmState alarmState, boolean isRunning, boolean noContact)
    {
        this.alarmState = alarmState;
        this.isRunning = isRunning;
        this.noContact = noContact;
    }

    public void setWaveImageResource(int image_resource)
    {
        ImageView waves = (ImageView)multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_actual_water_level_waves);
        waves.setImageResource(image_resource);
    }

    /**
     * Adds a help entry only while the pump is installed and shown in multi-pit mode.
     */
    public void addToShowAsRootHelpMap(HelpOverlayContents helpMap)
    {
        if (this.isInstalled() && mode == SEGPitController.Mode.MULTI_PIT)
            helpMap.put(multi_pit_layout, R.string.helptitle_dashboard_seg_single_pump_status,
                R.string.help_dashboard_seg_single_pump_status);
    }

    /**
     * Read by update(), which shows the forced-mode marker of the active layout; nothing is
     * repainted here.
     */
    public void setForcedMode(boolean isForced)
    {
        this.isForced = isForced;
    }

    /**
     * update() in multi-pit mode makes both walls visible again, so a hidden wall stays hidden
     * only until the next such update.
     */
    public void hideLeftPillar()
    {
        multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_left_wall).setVisibility(View.INVISIBLE);
    }

    public void hideRightPillar()
    {
        multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_right_wall).setVisibility(View.INVISIBLE);
    }
}
