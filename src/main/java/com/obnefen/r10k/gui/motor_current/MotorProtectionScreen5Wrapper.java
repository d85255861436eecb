/*
 * Describes step five of the motor-protection assistant: it builds the Screen5 UI, reports step
 * number, step count and title, and decides which step follows. That decision reads the
 * overheat-protection option for the pump chosen by the delegate's hint. Unless that option leads
 * to the cool-down step, it then reads the pump's readback state, which also switches the enabled
 * state through the EnabledDisabled callback.
 */
package com.obnefen.r10k.gui.motor_current;

import android.content.res.Resources;
import android.text.TextUtils;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.security.EnabledDisabled;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.Map;

public class MotorProtectionScreen5Wrapper extends AssistWidgetAbstraction {

    /**
     * Set by setEnabledDisabled. getNextStep calls it whenever a readback exists and the overheat
     * option is not 7, so it has to be set before then.
     */
    private EnabledDisabled IEnabled;

    public MotorProtectionScreen5Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        return new MotorProtectionScreen5UI(gc, name, id);
    }

    @Override
    public int totalNumberOfSteps() {
        return 6;
    }

    @Override
    public int widgetNumber() {
        return 5;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.lclcd_attach_wires_title;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public void setEnabledDisabled(EnabledDisabled IEnabled) {

        this.IEnabled = IEnabled;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        LdmMeasure readback = null;

        MotorProtectionGuiContextDelegate _gcd = ((MotorProtectionGuiContextDelegate) gc.getDelegate());

        int overheat;
        // The hint "motor1" selects the pump 1 URIs; any other hint selects pump 2.
        if (_gcd.getHint().equals("motor1")) {
            overheat = getselectedOption(_gcd, LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP1.getUri());
        } else {

            overheat = getselectedOption(_gcd, LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP2.getUri());
        }


        // Option 7 leads to the cool-down time step without any readback check. Any other value,
        // including 0 for a missing or -1 entry, goes on to the readback check.
        if (overheat == 7) {
            return new MotorProtectionScreen6Wrapper(gc, name, id);
        } else {
            if (_gcd.getHint().equals("motor1")) {
                readback = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_READBACK_STATE);
            } else {

                readback = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION2_READBACK_STATE);
            }

            int button_status;
            if (readback != null) {

                button_status = (int) readback.getScaledValue();
                // A readback of 4 or 6 enables and moves on to the summary; other values disable
                // and return null. A missing measure also returns null but leaves the enabled
                // state unchanged.
                if (button_status == 4 || button_status == 6) {

                    IEnabled.setEnabledDisabled(true);
                    return new MotorProtectionSummaryWrapper(gc, name, id);
                } else {
                    IEnabled.setEnabledDisabled(false);
                }
            }
            return null;


        }
    }


    /**
     * Same lookup as in the UI: the key must match exactly, the value is truncated to int, and the
     * result is 0 when the entry is absent or -1.
     */
    public int getselectedOption(MotorProtectionGuiContextDelegate _gcd, String _uri_key) {
        for (Map.Entry<String, Float> entry : _gcd.getMotorUriKeyValue().entrySet()) {
            if (entry.getKey().toString().equals(_uri_key)) {
                if (!TextUtils.isEmpty(entry.getKey())) {
                    if (entry.getValue() != -1) {

                        return entry.getValue().intValue();
                    }
                }
            }
        }
        return 0;
    }
}
