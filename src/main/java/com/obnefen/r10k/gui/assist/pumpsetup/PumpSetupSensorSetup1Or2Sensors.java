/*
 * Shows a centred wheel for choosing how many sensors to use. The offered counts are 1, plus 2
 * only when the setup logic lists more than one available input. The choice is read back as a
 * count through getSelectedNumberOfSensors.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.Context;
import android.view.ViewGroup;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.WheelView;
import com.obnefen.r10k.gui.assist.AssistStep;

import java.util.ArrayList;
import java.util.List;

public class PumpSetupSensorSetup1Or2Sensors extends AssistStep {

    private final AssistedPumpSetupLogic aps;
    private WheelView wheelView;

    public PumpSetupSensorSetup1Or2Sensors(GuiContext gc, String name, int widgetId, AssistedPumpSetupLogic aps) {
        super(gc, name, widgetId);
        this.aps = aps;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);
        Context ctx = root.getContext();

        List<Integer> options = new ArrayList<Integer>();
        options.add(1);
        if(aps.createAvailableInputsList().size() > 1) {
            // TODO REDWOLF should we add nr of options relative to available inputs
            options.add(2);
        }
        // The wheel lists counts in order, so index 0 is always one sensor.
        final WheelView wheelView = inflateCenteredWheelView(root, new WheelView.IntegerWheelWidgetAdapter(ctx, options, 0));
        this.wheelView = wheelView;

        TrackerUtils.getTrackerInstance().trackPage("pumpSetupSensorSetup1Or2SensorsShown");
    }


    /**
     * Maps the wheel index to a count, e.g. index 1 gives 2 sensors. Call only after
     * showAsRootWidget, since wheelView is null before that.
     */
    public int getSelectedNumberOfSensors() {
        return wheelView.getSelectedItemIndex() + 1;
    }

    @Override
    protected int getAssistTitleId() {
        return R.string.assist_pumpsetup_number_of_sensors_title;
    }
}
