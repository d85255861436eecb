/*
 * Root widget of the assisted pump setup. When shown, it creates the shared
 * AssistedPumpSetupLogic, snapshots device state for undo, sets the static undo flag and starts
 * the first step, and the steps then pass the logic along. While the flag stays set, finishing
 * with a pending undo sends the snapshot back to the device before the assist closes. The summary
 * clears the flag on its done and undo paths.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import android.content.Context;
import android.view.ViewGroup;

import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AbstractAssistWidget;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;

public class PumpSetupWidget extends AbstractAssistWidget {

    private AssistedPumpSetupLogic aps;
    /**
     * Static, so the summary step can clear it without a reference to this widget; all instances
     * share it.
     */
    public static boolean isUndo;
    public static void setUndo(boolean value) {
        isUndo = value;
    }

    private GeniDeviceState undoSnapshot;

    public PumpSetupWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        // aps exists only after showAsRootWidget has run, and overrideWidgetFinished relies on
        // that.
        aps = new AssistedPumpSetupLogic(gc);

        // Taken before the first step starts, so it holds the device state from before any assist
        // write.
        undoSnapshot = gc.makeDevicesnapshotForUndo();
        setUndo(true);
        aps.setUndoSnapshot(undoSnapshot);
        startNext(new PumpSetupExplainAllControlmodesWrapper(gc, name, id, aps));
        TrackerUtils.getTrackerInstance().trackPage("assistedPumpsSetupShown");
    }

    /**
     * Polls the base list URIs, the QH curve widget's URIs when that widget exists, and the
     * setpoint logic's known URIs.
     */
    private void addUris(LdmValueGroup valueGroup) {
        super.addUrisForListView(valueGroup);

        GuiWidget qhCurve = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.QHCURVE);

        if (qhCurve != null) {
            qhCurve.addUrisForListView(valueGroup);
        }

        SetpointLogic setpointLogic = SetpointLogic.create(gc.getCurrentDevice(), gc.getCurrentMeasurements());
        setpointLogic.pollKnownUris(gc.getCurrentMeasurements(), valueGroup);
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup valueGroup) {
        super.addUrisForRootWidget(valueGroup);

        addUris(valueGroup);
    }

    @Override
    public boolean overrideWidgetFinished() {

        if (isUndo) {
            if (aps.hasPendingUndo()) {
                LdmRequestSet undoRequest = gc.makeSessionUndoRequest(undoSnapshot);
                if (undoRequest != null && undoRequest.isWriteRequest()) {
                    // In this case, the undo request will take care of popping the delegate,
                    // and otherwise ending the assist, so we return true.
                    performUndoThenFinish(undoRequest);
                    return true;
                }
            }
        }

        // Return false by default
        return false;
    }

    @Override
    public String getTrackingStringInEnglish(Context ctx) {

        return null;
    }

    /**
     * If the undo is never delivered, the assist is not closed. On delivery, the logic's control
     * mode is reset to null before the delegate is popped.
     */
    protected void performUndoThenFinish(LdmRequestSet undoRequest) {
        GuiContext.RequestSetStatusAdapter o = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                aps.setControlMode(null);
                gc.popDelegate();
                gc.widgetFinished();
            }
        };
        gc.sendRequestSet(undoRequest, o);
    }
}
