/*
 * Entry point for the setpoint assist flows. On show it clears the shared static state in
 * SetPointUtil, starts the first step chosen by hint through startNext, and then sets the global
 * assist flag. It also empties the action bar and registers the setpoint source and min/max URIs
 * for this root widget.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.view.ViewGroup;

import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitInitialSetupABFlowWrapper;
import com.obnefen.r10k.gui.mixit.initialsetup.MixitInitialSetupFeedbackSensorWrapper;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.SetpointInputSetupWrapper;
import com.obnefen.r10k.gui.mixit.setpoint.control_input_setup.SetpointOutdoorTemperature1Wrapper;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.util.ArrayList;
import java.util.List;

public class AssistSetPointWidget extends AbstractMixitWidget {


    /**
     * Compared case-insensitively against five keys; an unknown hint starts no step, but the
     * assist flag is still set.
     */
    private final String hint;
    private final int id;

    public AssistSetPointWidget(GuiContext guiContext, String widget_id, int dbId, String hint) {
        super(guiContext, widget_id, dbId);
        id = dbId;
        this.hint = hint;
    }

    @Override
    public GuiWidget.App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);

        // Clears values from any earlier assist run so they do not carry into the new flow.
        SetPointUtil.resetValues();
        SetPointUtil.AssistUriKeyValue.clear();
        SetPointUtil.AssistUriKeyValue_class10.clear();
        SetPointUtil.AssistUri_selobj.clear();

        // Only this branch also resets the stored screen option and clears the
        // initial-connect-upgrade flag before starting the A/B flow.
        if (hint.equalsIgnoreCase("apphydraluics")) {
            Utils.getInstance().resetFromScreenOption();
            Utils.getInstance().setInitialConnectUpgrade(false);
            startNext(new MixitInitialSetupABFlowWrapper(gc, name, id));
        } else if (hint.equalsIgnoreCase("reconfiguresummary")) {
            startNext(new MixitReconfigureSummaryWrapper(gc, name, id));
        } else if (hint.equalsIgnoreCase("controlsetup")) {
            // This branch passes the fixed name "Setpoint_input_setup" in place of this widget's
            // name.
            startNext(new SetpointInputSetupWrapper(gc, "Setpoint_input_setup", id, false));
        } else if (hint.equalsIgnoreCase("configtemp")) {
            startNext(new SetpointOutdoorTemperature1Wrapper(gc, name, id, hint));
        } else if (hint.equalsIgnoreCase("feeedbacksensor")) {
            startNext(new MixitInitialSetupFeedbackSensorWrapper(gc, name, id, "feeedbacksensor"));
        }

        // Set after the first step has been started, and set for every hint.
        setSetpointAssist(true);
    }


    /**
     * Writes a static field, so the flag is shared by all widgets that read SetPointUtil.
     */
    private static void setSetpointAssist(boolean b) {
        SetPointUtil.issetpointAssist = b;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defalt) {
        // Empties the action bar it is given and returns that same instance.
        defalt.clear();
        return defalt;
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup ldmValueGroup) {
        super.addUrisForRootWidget(ldmValueGroup);
        // The setpoint source is added as a single child, and the max and min URIs are added as a
        // list.
        ldmValueGroup.addChild(LdmUris.MIXIT_SETPOINT_SOURCE);
        List<LdmUri> uris = new ArrayList<>();
        uris.add(LdmUris.LCLCD_MAX_2048);
        uris.add(LdmUris.LCLCD_MIN_2048);
        addUriList(ldmValueGroup, uris);
        uris.clear();
    }
}
