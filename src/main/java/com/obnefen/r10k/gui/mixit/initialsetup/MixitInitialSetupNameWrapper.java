/*
 * Provides the assist step where the user names the device, then writes that name to the device
 * and hands over to a summary step. getWidget creates the name widget once and caches it, and
 * getNextStep later reads the typed name from that same widget, so getWidget must run before
 * getNextStep. getNextStep sends the name as an ASCII string request and returns the next step at
 * once, without waiting for the outcome. Whatever the request's result, the GUI is re-enabled.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.soldarel.go.R;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;

public class MixitInitialSetupNameWrapper extends AssistWidgetAbstraction {

    /**
     * Created on the first getWidget call and reused afterwards, so the name typed there is still
     * available when getNextStep reads it.
     */
    private MixitInitialSetupName mixitInitialSetupName ;
    public MixitInitialSetupNameWrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }
    @Override
    public GuiWidget getWidget() {
        if(mixitInitialSetupName == null){
            mixitInitialSetupName = new MixitInitialSetupName(gc, name, id);
        }
        return mixitInitialSetupName;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        gc.hideVirtualKeyboard();
        LdmRequestSet ldmRequestSet = new LdmRequestSet();
        // Reads from the cached widget, which is null unless getWidget has already been called.
        ldmRequestSet.setAsciiString(LdmUris.PRODUCT_NAME2,mixitInitialSetupName.getMixitName());
        ldmRequestSet.setNoPiggyBackPoll(true);
        GuiContext.RequestSetStatusAdapter requestSetStatus = new GuiContext.RequestSetStatusAdapter() {

            @Override
            public void delivered() {
                // Waits one second before refreshing the GENI state and re-enabling the GUI.
                // Posting through the main looper runs both calls on the UI thread, whichever
                // thread reports delivery.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    gc.doUpdateGeniState();
                    gc.setDisableEntireGui(false);
                },1000);
            }

            // Rejection, cancellation, timeout and any reply only re-enable the GUI; the timeout
            // keeps the adapter's default return value.
            @Override
            public void rejected() {
                gc.setDisableEntireGui(false);
            }

            @Override
            public void cancelled() {
                gc.setDisableEntireGui(false);
            }

            @Override
            public boolean handleTimeOut() {
                gc.setDisableEntireGui(false);
                return super.handleTimeOut();
            }

            @Override
            public void geniReply(GeniTelegram telReq, GeniTelegram telRsp, LdmValues measuresSentAlong,
                                  boolean piggybackPoll) {
                gc.setDisableEntireGui(false);
            }
        };
        gc.sendRequestSet(ldmRequestSet,requestSetStatus);

        // Returned while the request may still be in flight, so the summary step can appear before
        // delivery.
        return new MixitIntialSetupSummaryWrapper(gc, "commissioning", id);
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }

    @Override
    public int totalNumberOfSteps() {
        return 0;
    }

    @Override
    public int widgetNumber() {
        return 0;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.mixit_system_name;
    }

}
