/*
 * Shows a centred wheel listing the inputs that the setup logic reports as available, each as a
 * string resource. The list is kept so a wheel index can be turned back into the chosen input's
 * resource id. The wrappers for the first and second input read that id after the step has been
 * shown.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.Context;
import android.view.ViewGroup;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.WheelView;
import com.obnefen.r10k.gui.assist.AssistStep;

import java.util.List;

public class PumpSetupSensorSetupChooseInput extends AssistStep {

    private List<Integer> visibleOptions;
    private WheelView wheelView;
    private final AssistedPumpSetupLogic aps;

    public PumpSetupSensorSetupChooseInput(GuiContext gc, String name, int widgetId, AssistedPumpSetupLogic aps) {
        super(gc, name, widgetId);
        this.aps = aps;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        Context ctx = root.getContext();

        // Stored because getSelectedAnalogInputString maps the wheel index through this same list;
        // reopening the step rebuilds it.
        visibleOptions = aps.createAvailableInputsList();

        wheelView = inflateCenteredWheelView(root, new WheelView.StringResourseWheelWidgetAdapter(ctx, visibleOptions));

        TrackerUtils.getTrackerInstance().trackPageWithParam("pumpSetupSensorSetupChooseInputShown", "pumpSetupSensorSetupChooseInputWidgetNavigate");
    }

    /**
     * Returns the chosen input's string resource id, not an index: with options [a, b] and index
     * 1, it returns b. Valid only after showAsRootWidget.
     */
    public int getSelectedAnalogInputString() {
        final int selectedItemIndex = wheelView.getSelectedItemIndex();
        return visibleOptions.get(selectedItemIndex);
    }

    @Override
    protected int getAssistTitleId() {
        return R.string.assist_pumpsetup_select_sensor_title;
    }
}
