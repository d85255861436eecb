/*
 * Shows one list entry per control mode from the control-mode grid widget. Tapping an entry that
 * blockControlMode does not reject stores the mode, passes it to an explanation widget and opens
 * an assist step built in place. On Next, that step asks the grid widget for a control-mode
 * request and advances only once the request is reported delivered. decideNextSetupStep then
 * writes the mode into the shared AssistedPumpSetupLogic and picks the next step: the sensor-count
 * question, input or measured-parameter choice, unit and range, pump name, or setpoint.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.ModeSelectWidget;
import com.obnefen.r10k.gui.assist.AssistStep;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.mode.ControlModeGridWidget;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.geni.GeniDevice;

import java.util.List;

public class PumpSetupSelectControlmode extends AssistStep {
    private static final String TAG = "PumpSetupSelectControlmode";

    private final AssistedPumpSetupLogic aps;

    /**
     * Set only by a list-entry tap and read by the anonymous step for its title, icon and request;
     * it stays null until a mode is accepted.
     */
    protected ModeSelectWidget.Mode controlMode;

    public PumpSetupSelectControlmode(GuiContext guiContext, String name, int widgetId, AssistedPumpSetupLogic aps) {
        super(guiContext, name, widgetId);
        this.aps = aps;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);
        Context ctx = root.getContext();

        setHeaderBody(R.string.assist_pumpsetup_description);
        hideTextBody();

        // Without the grid widget, the method returns after setting the header, so no entries are
        // added and no tracking call is made.
        final ControlModeGridWidget gridWidget = (ControlModeGridWidget) gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE);
        if (gridWidget == null) {
            Log.e(TAG, "could not load control-mode widget!");
            return;
        }

        // Built once per showAsRootWidget with an id 100 above this step's, and shared by all
        // entries; each accepted tap calls setMode on it instead of creating a new widget.
        final PumpSetupExplainSelectedControlmode explainSelectedControlmode =
                new PumpSetupExplainSelectedControlmode(gc, "", getId()+100);

        // Shares this step's name and id and reports itself as step 2 of 5. It returns -1 as its
        // title resource and gives the chosen mode's label and icon instead, so it must not be
        // shown before controlMode is set.
        final AssistWidgetAbstraction nextAssistStep = new AssistWidgetAbstraction(gc, name, getId()) {

            @Override public GuiWidget getWidget() {
                return explainSelectedControlmode;
            }

            @Override
            public String widgetTitleString(Resources res) {
                return controlMode.label;
            }

            @Override public boolean isHeaderVisible() {
                return true;
            }

            @Override
            public int getHeaderIconResId() {
                return controlMode.resource;
            }

            @Override
            public int totalNumberOfSteps() {
                return 5;
            }

            @Override
            public int widgetNumber() {
                return 2;
            }

            @Override
            public int widgetTitleResId(Resources res) {
                return -1;
            }

            @Override
            public boolean onNextClicked() {
                final ControlModeGridWidget gridWidget = (ControlModeGridWidget) gc.findWidgetOrNullById(GuiContext.WIDGET_ID.CONTROLMODE);

                // If the widget or the mode is missing, no request is sent and this method does
                // not start a next widget.
                if (gridWidget == null || controlMode == null) {
                    return true;
                }

                // Send control-mode setup request
                LdmRequestSet controlModeRequestSet = gridWidget.getControlModeRequest(controlMode.cmd);
                // Navigation happens only in delivered(), so getNextStep and decideNextSetupStep
                // run after the control mode reached the device; with no delivery report, the
                // wizard stays here.
                gc.sendRequestSet(controlModeRequestSet,new GuiContext.RequestSetStatusAdapter() {
                    @Override public void delivered() {
                        gc.startNextWidget(getNextStep());
                    }
                });
                return true;
            }

            @Override
            public AssistWidgetAbstraction getNextStep() {
                return decideNextSetupStep();
            }
        };

        List<ModeSelectWidget.Mode> modes = gridWidget.getControlModes(ctx);
        for (int i = 0; i< modes.size(); i++) {
            final ModeSelectWidget.Mode mode = modes.get(i);
            View entry = createListEntry(ctx, mode.resource, mode.label, null, v -> {
                // A mode rejected by blockControlMode leaves controlMode, the explanation and the
                // current screen unchanged.
                boolean blockControlMode = blockControlMode(ctx, mode);
                if (!blockControlMode) {
                    // Both updates come before startNextWidget so the anonymous step reads the
                    // newly chosen mode for its title and icon.
                    explainSelectedControlmode.setMode(mode);
                    controlMode = mode;
                    gc.startNextWidget(nextAssistStep);
                }
            });
            addToScrollView(entry);
        }

        hideLastScroolViewDivider();

        TrackerUtils.getTrackerInstance().trackPageWithParam("pumpSetupSelectControlmodeShown", "pumpSetupSelectControlmodeWidgetNavigate");
    }

    /**
     * Example: sensor setup follows, two sensors are not possible, there is one input and no
     * measured-parameter options. The number of inputs becomes 1, that input is preselected,
     * MediumTemperature 80 is set, and unit-and-range entry comes next.
     */
    AssistWidgetAbstraction decideNextSetupStep() {
        aps.setControlMode(controlMode);

        // The cast throws ClassCastException if the current device is not a GeniDevice.
        GeniDevice device = (GeniDevice) gc.getCurrentDevice();
        if (aps.startSensorSetupAfterControlMode()) {
            // ASK how many sensors are installed - 1 or 2
            if (aps.isUsingTwoSensorsPossible()) {
                return new PumpSetupExplainSetup1Or2SensorsWrapper(gc, name, getId(), aps);
            } else {
                aps.setNumberOfInputs(1);
                // With no available input the helper returns null, and control falls through to
                // the pump-name or setpoint choice below.
                AssistWidgetAbstraction childSensorWrapper = getWrapperForSingleSensor();
                if(childSensorWrapper != null) {
                    return childSensorWrapper;
                }
            }
        }
        // The pump-name step follows only for a Redwolf or MGE_H device whose current control-mode
        // measure is an auto-adapt mode; all other cases go to setpoint entry.
        if ((LdmUtils.isRedwolfDevice(device) || LdmUtils.isMGE_H(gc.getCurrentMeasurements())) && LdmUtils.isAutoAdaptMode(gc.getCurrentMeasurements().getMeasure(LdmUris.CONTROLMODE))) {
            return new PumpSetupPumpNameWrapper(gc, name, getId(), aps);
        } else {
            // Let the user enter the setpoint
            return new PumpSetupExplainSetpointWrapper(gc, name, getId(), aps);
        }
    }

    /**
     * More than one input lets the user choose, exactly one is preselected without asking, and
     * none returns null.
     */
    private AssistWidgetAbstraction getWrapperForSingleSensor() {

        List<Integer> inputsList = aps.createAvailableInputsList();

        if(inputsList.size() > 1) {
            return new PumpSetupExplainChooseInputWrapper(gc, name, getId(), aps);
        } else if(inputsList.size() == 1) {
            aps.setSelectInputFirstStep(inputsList.get(0));
            List<LdmOptionValue> measuredParameterOptionList = aps.createMeasuredParameterOptionsList();
            if(measuredParameterOptionList.isEmpty()) {
                // Enter unit and range
                aps.setSelectedMeasuredParameter(new LdmOptionValue("MediumTemperature", 80));
                return new PumpSetupSensorSetupUnitAndRange1Wrapper(gc, name, getId(), aps);
            } else {
                // Choose measured parameter
                return new PumpSetupSensorSetupChooseMeasuredParameterWrapper(gc, name, getId(), aps);
            }

        } else {
            return null;
        }

    }

    @Override
    protected int getAssistTitleId() {
        return 0;
    }
}
