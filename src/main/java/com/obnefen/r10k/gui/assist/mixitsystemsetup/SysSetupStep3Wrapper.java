/*
 * Describes the system-name step of the six-step setup. It hands itself to SysSetupStep3UI so the
 * UI can store its text field in sys_name. When moving to the summary step, it records the chosen
 * name in SystemSetupWidget.setup_det.
 */
package com.obnefen.r10k.gui.assist.mixitsystemsetup;

import android.content.res.Resources;
import android.widget.EditText;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.initialsetup.AbstractInitialSetupWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

//Screen 3 Wrapper class-system name
//system name --> NEXT step is system summary

public class SysSetupStep3Wrapper extends AssistWidgetAbstraction {

    /**
     * Set by SysSetupStep3UI when it is shown; null until then.
     */
    public EditText sys_name;

    public SysSetupStep3Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        return new SysSetupStep3UI(gc, name, id, this);
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // A non-empty entry is stored as typed. An empty field falls back to the device's current
        // PRODUCT_NAME, so setup_det gets a name entry on either path before the summary step is
        // built.
        if (!sys_name.getText().toString().equalsIgnoreCase("")) {
            SystemSetupWidget.setup_det.put(LdmUris.PRODUCT_NAME, sys_name.getText().toString());
        } else {
            LdmMeasure prod_nam = gc.getCurrentMeasurements().getMeasure(LdmUris.PRODUCT_NAME);
            SystemSetupWidget.setup_det.put(LdmUris.PRODUCT_NAME, prod_nam.getStringValue());
        }
        return new SystemSummaryWrapper(gc, name, id);
    }

    @Override
    public int widgetNumber() {
        return AbstractInitialSetupWidget.CurrentPageNumber;
    }

    @Override
    public int totalNumberOfSteps() {
        return 6;
    }

    //system name screen
    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.assist_mixit_title_textfield_Screen;
    }
}
