/*
 * Maps pump control-mode option names to icons and command URIs through three parallel tables, and
 * builds the request that switches the pump to a chosen mode. initModeValues hands the tables to
 * the superclass filter, and handleSetClicked turns a selected list position into a request
 * through getControlModeRequest, which may put a ClosedLoop command first. The static
 * controlModeToCommand gives the command for a measured mode value from the same tables.
 */
package com.obnefen.r10k.gui;

import android.content.Context;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.util.List;

public class ControlModeWidget extends ModeSelectWidget {

    /**
     * Index i of this table, mode_res_brutto and mode_cmd_brutto describes one mode, so all three
     * must keep the same length and order; several names share one command and one icon.
     */
    private final static String[] mode_optionvalues_brutto = {
            "ConstantCurve",
            "ConstantPressure",
            "ProportionalPressure",
            "OpenLoop",
            "ClosedLoop",
            "Uncontrolled",
            "Controlled",
            "FlowAdapt",
            "Automatic",
            "AutoAdapt",
            "ConstantTemperature",
            "ConstantOtherValue",
            "ConstantDiffPressure",
            "ConstantDiffTemperature",
            "ConstantFlow",
            "ConstantLevel"};

    private final static int[] mode_res_brutto = {
            R.drawable.controlmode_icon_constantcurve,
            R.drawable.controlmode_icon_constantpressure,
            R.drawable.controlmode_icon_proportionalpressure,
            R.drawable.controlmode_icon_constantcurve,
            R.drawable.controlmode_icon_constantpressure,
            R.drawable.controlmode_icon_constantcurve,
            R.drawable.controlmode_icon_constantpressure,
            R.drawable.controlmode_icon_autoflow,
            R.drawable.controlmode_icon_autoadapt,
            R.drawable.controlmode_icon_autoadapt,
            R.drawable.controlmode_icon_constanttemperature,
            R.drawable.controlmode_icon_constantpressure,
            R.drawable.controlmode_icon_const_diff_pressure,        //TODO new icon
            R.drawable.controlmode_icon_const_diff_temperature,     //TODO new icon
            R.drawable.controlmode_icon_const_flow,                 //TODO new icon
            R.drawable.controlmode_icon_const_level                 //TODO new icon
    };

    private static final LdmUri mode_cmd_brutto[] = {
            LdmUris.CMD_CONST_CURVE,
            LdmUris.CMD_CONST_PRESS,
            LdmUris.CMD_PROP_P,
            LdmUris.CMD_CONST_CURVE,
            LdmUris.CMD_CONST_PRESS,
            LdmUris.CMD_CONST_CURVE,
            LdmUris.CMD_CONST_PRESS,
            LdmUris.CMD_AUTOFLOW,
            LdmUris.CMD_AUTOMATIC,
            LdmUris.CMD_AUTOMATIC,
            LdmUris.CMD_CONST_TEMP,
            LdmUris.CMD_CL_SENSOR_CONTR,
            LdmUris.CMD_CONST_DIFF_PRESS,
            LdmUris.CMD_CONST_DIFF_TEMP,
            LdmUris.CMD_CONST_FLOW,
            LdmUris.CMD_CONST_LEVEL
    };

    /**
     * Linear search for the first name equal to the measured option name. Example: AutoAdapt
     * matches index 9 and yields CMD_AUTOMATIC, the same command Automatic yields; an unknown name
     * returns null, which callers must handle.
     */
    public static LdmUri controlModeToCommand(LdmMeasure value_obj) {
        String optionValue = value_obj.getLdmOptionValue().getName();


        for (int i=0 ; i<mode_optionvalues_brutto.length ; i++){
            if (mode_optionvalues_brutto[i].equals(optionValue))
                return mode_cmd_brutto[i];
        }
        return null;
    }


    public ControlModeWidget(GuiContext gc, String currentOption, int settingslevel) {
        super(gc, currentOption, settingslevel);
        // SYS_REF joins the URIs refreshed after a mode command, since getControlModeRequest
        // passes this list to setRefreshInfo.
        flushInfoList.add(LdmUris.SYS_REF);
    }

    @Override
    public void addUrisRequiredForDisplay(LdmValueGroup data_uris) {
        super.addUrisRequiredForDisplay(data_uris);
        data_uris.addChild(LdmUris.CONTROLMODE);
    }


    @Override
    public void addUrisForListView(LdmValueGroup data_uris) {
        super.addUrisForListView(data_uris);
        // Every command URI of the table is added, repeats included.
        data_uris.addChildren(mode_cmd_brutto);
    }


    @Override
    protected void initModeValues() {
        filterBruttoList(LdmUris.CONTROLMODE,mode_cmd_brutto,mode_optionvalues_brutto,mode_res_brutto, true);
    }

    @Override
    protected LdmRequestSet handleSetClicked(int selectedPosition) {
        // When blocked, null is returned and no command is sent; otherwise the position indexes
        // mode_cmd, the superclass list, not mode_cmd_brutto.
        if (blockIfBusControlled( this.getContext() ))
            return null;
        final LdmUri cmd = mode_cmd[selectedPosition];

        return getControlModeRequest(cmd);
    }

    public LdmRequestSet getControlModeRequest(LdmUri cmd) {
        LdmRequestSet req = new LdmRequestSet();

        // For UPE/UPS pumps before Redwolf, switch to ClosedLoop first before
        // sending the intended command. Automatic is sent directly.
        if (LdmUtils.isFamilyUPEorUPSBeforeRedwolf(gc.getCurrentMeasurements()) && !cmd.equals(LdmUris.CMD_AUTOMATIC)) {
            req.sendCommand(LdmUris.CMD_CLOSED_LOOP);
        }
        req.sendCommand(cmd);
        // The refresh list is copied into an array at this point, so URIs added to flushInfoList
        // afterwards do not affect this request.
        req.setRefreshInfo(flushInfoList.toArray(new LdmUri[flushInfoList.size()]));
        return req;
    }

    public List<Mode> getControlModes(Context ctx){
        // Runs initModeValues on each call before delegating, so the mode values are rebuilt from
        // the tables every time the list is requested.
        initModeValues();
        return super.getModes(ctx);
    }



}
