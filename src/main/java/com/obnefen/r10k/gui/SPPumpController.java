/*
 * Binds one of two pumps to its multi-pit layout, labels it with black text and a tinted motor
 * shield, and sets the icon's center state from the current connection state. Clicks run the
 * one-pump action, behind a PIN dialog when security validation is on and the device reports its
 * security as enabled. Alarm and running state are stored by setAlarmState and drawn by
 * update(true). setMode and setInstalled pass allInitialised, so they only repaint after a first
 * update(true) in multi-pit mode has set it.
 */
package com.obnefen.r10k.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.security.IConfirm;
import com.obnefen.r10k.gui.security.PinDialog;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

/**
 * Controls states and visualization of the pumps.
 */
public class SPPumpController
{

    public enum PumpIdentity
    {

        P1, P2;
    }

    private SPPitController.Mode mode;
    private ViewGroup multi_pit_layout;
    private ExpressiveIconContainer eic_multi;
    private ExpressiveIconContainer.AlarmState alarmState = ExpressiveIconContainer.AlarmState.OK;

    private boolean installed = true;
    private boolean isRunning = true;
    /**
     * Becomes true on the first forced update in multi-pit mode and is never reset to false.
     */
    private boolean allInitialised = false;

    public SPPumpController(GuiContext gc, ViewGroup pit_content, PumpIdentity pump)
    {
        switch (pump)
        {
        case P1:
            multi_pit_layout = (((ViewGroup)pit_content.findViewById(R.id.seg_autoadapt_multipit_pit1)));
            setPumpLabel(multi_pit_layout, "1");
            break;
        case P2:
            multi_pit_layout = (((ViewGroup)pit_content.findViewById(R.id.seg_autoadapt_multipit_pit2)));
            setPumpLabel(multi_pit_layout, "2");
            break;
        }
        ViewGroup expressive_icon_multi = (ViewGroup)multi_pit_layout.findViewById(R.id.seg_autoadapt_expr_icon);
        eic_multi = new ExpressiveIconContainer();
        eic_multi.init(expressive_icon_multi);
        eic_multi.setCenterState(gc.getCurrentConnectionState());


    }

    /**
     * When the dialog is used, onConfirm clears security validation before running the action, so
     * later clicks skip the dialog while gc reports validation off.
     */
    protected void setupClickHandler(final GuiContext gc, final int pump, final SPDashboardWidget spDashboardWidget)
    {
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (gc.isSecurityValidation() && isGoSecurityLocked(gc))
                {
                    PinDialog pd = gc.createPinDialog();
                    pd.showDialogFromListing(1, new IConfirm()
                    {
                        @Override
                        public void onConfirm(String pincode)
                        {
                            gc.setSecurityValidation(false);
                            spDashboardWidget.applicationOnePump(pump);
                        }

                    });
                    pd.show();
                }
                else
                {
                    spDashboardWidget.applicationOnePump(pump);
                }
            }
        };

        multi_pit_layout.setOnClickListener(listener);
    }

    /**
     * A missing measure counts as unlocked. Otherwise the scaled value is truncated to int, so 0.7
     * gives 0 (unlocked) and 1.0 gives 1 (locked).
     */
    private boolean isGoSecurityLocked(GuiContext gc)
    {
        boolean isLocked = false;
        LdmMeasure gosec = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_GO_SECURITY_ENABLED_DISABLED);
        if (gosec != null)
        {
            int enabled = (int)gosec.getScaledValue();
            isLocked = enabled != 0;
        }
        return isLocked;
    }

    private void setPumpLabel(ViewGroup vg, String number)
    {
        ((TextView)vg.findViewById(R.id.seg_autoadapt_pump_number)).setText(number);
        ((TextView)vg.findViewById(R.id.seg_autoadapt_pump_number))
            .setTextColor(ContextCompat.getColor(vg.getContext(), R.color.black));
        ((ImageView)vg.findViewById(R.id.seg_dashboard_motor_shield))
            .setColorFilter(ContextCompat.getColor(vg.getContext(), R.color.bit_tank_color));
    }

    /**
     * With force false nothing is drawn. An ALARM state overrides the stored running flag with
     * false, and that false stays until setAlarmState stores a new value.
     */
    public void update(boolean force)
    {
        if (!force)
            return;
        if (mode == SPPitController.Mode.MULTI_PIT)
        {
            allInitialised = true;
            if (alarmState == ExpressiveIconContainer.AlarmState.ALARM)
            {
                isRunning = false;
            }
            eic_multi.updateStartStop(alarmState, isRunning, true);
        }
    }

    public void setMode(SPPitController.Mode mode)
    {
        this.mode = SPPitController.Mode.MULTI_PIT;
        update(allInitialised);
    }

    public void setWaterLevel(LdmMeasure dist)
    {

    }

    public void setInstalled(boolean installed)
    {
        this.installed = installed;
        update(allInitialised);
    }

    private boolean isInstalled()
    {
        return installed;
    }

    /**
     * Stores without drawing; the new state appears on the next update(true).
     */
    public void setAlarmState(ExpressiveIconContainer.AlarmState alarmState, boolean isRunning, boolean isNoContact)
    {
        this.alarmState = alarmState;
        this.isRunning = isRunning;
    }

    public void setWaveImageResource(int image_resource)
    {
        ImageView waves = (ImageView)multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_actual_water_level_waves);
        waves.setImageResource(image_resource);
    }

    public void addToShowAsRootHelpMap(HelpOverlayContents helpMap)
    {
        if (this.isInstalled())
        {
        }
    }
}
