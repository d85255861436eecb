/*
 * Builds a fault-advice menu that lists advice entries chosen from the current measurements. When
 * an entry is tapped, it hands that entry to a single shared FaultAdviceStep2 and starts it as the
 * next widget, through a wrapper that marks it as the last step. One set of entries is used when
 * LdmUtils.isXConnect holds and another otherwise. In both sets, the dry-running entry is added
 * only when checkifDryRunningisEnabled returns true. The nested Advice class pairs two string
 * resource ids, a title and a description, which the second step displays.
 */
package com.obnefen.r10k.gui.assist.faultadvice;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistStep;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType190;

import java.util.ArrayList;
import java.util.List;

public class FaultAdviceStep1 extends AssistStep {

    public FaultAdviceStep1(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        // The context is taken from the root layout only to pass it to createListEntry below.
        Context ctx = rootLayout.getContext();

        setHeaderBody(R.string.assist_fault_advice_description);
        hideTextBody();

        // One FaultAdviceStep2 is created per showing and reused by every list entry. Its id is
        // this step's id plus 100, so when FaultAdviceWidget gives this step id 15 (widget id 5
        // plus 10), the detail step gets 115.
        final FaultAdviceStep2 faultAdviceStep2 = new FaultAdviceStep2(gc, name, this.getId() + 100);
        // Wraps the detail step as widget number 2, with a header, no step counter and no handling
        // of Next of its own. It reports itself as the last widget, so the assist flow ends at the
        // advice text.
        AssistWidgetAbstraction faultAdviceStep2Wrapper = new AssistWidgetAbstraction(gc, name, this.getId() ) {

            @Override
            public GuiWidget getWidget() {
                return faultAdviceStep2;
            }

            @Override
            public int widgetNumber() {
                return 2;
            }

            @Override
            public boolean isHeaderVisible() {
                return true;
            }

            @Override
            public boolean handlesNextButton() {
                return false;
            }

            @Override
            public boolean isStepCounterVisible() {
                return false;
            }

            @Override
            public boolean isLastWidget() {
                return true;
            }

            @Override
            public int widgetTitleResId(Resources resources) {
                return R.string.assist_fault_advice_description_title;
            }

        };

        // The order of the adds here is the display order. XConnect devices get 7 entries, or 8
        // with dry running; other devices get 9, or 10 with dry running.
        List<Advice> advices = new ArrayList<Advice>();
        if (LdmUtils.isXConnect(gc.getCurrentMeasurements())) {
            advices.add(new Advice(R.string.assist_fault_advice_blocked_xconnect, R.string.assist_fault_advice_blocked_xconnect_description));
            advices.add(new Advice(R.string.assist_fault_advice_internal_fault_xconnect, R.string.assist_fault_advice_internal_fault_xconnect_description));
            advices.add(new Advice(R.string.assist_fault_advice_date_time_xconnect, R.string.assist_fault_advice_date_time_xconnect_description));
            if(checkifDryRunningisEnabled()){
                advices.add(new Advice(R.string.assist_fault_advice_dry_running, R.string.assist_fault_advice_dry_running_description));
            }
            advices.add(new Advice(R.string.assist_fault_advice_undervoltage_xconnect, R.string.assist_fault_advice_undervoltage_xconnect_description));
            advices.add(new Advice(R.string.assist_fault_advice_overvoltage, R.string.assist_fault_advice_overvoltage_description));
            advices.add(new Advice(R.string.assist_fault_advice_turbine_operation_xconnect, R.string.assist_fault_advice_turbine_operation_xconnect_description));
            advices.add(new Advice(R.string.assist_fault_advice_memory_storage_xconnect, R.string.assist_fault_advice_memory_storage_xconnect_description));
        } else {
            advices.add(new Advice(R.string.assist_fault_advice_blockedpump, R.string.assist_fault_advice_blockedpump_description));
            advices.add(new Advice(R.string.assist_fault_advice_communication_fault, R.string.assist_fault_advice_communication_fault_description));
            advices.add(new Advice(R.string.assist_fault_advice_internal_fault, R.string.assist_fault_advice_internal_fault_description));
            advices.add(new Advice(R.string.assist_fault_advice_internal_sensor_fault, R.string.assist_fault_advice_internal_sensor_fault_description));
            if (checkifDryRunningisEnabled()) {
                advices.add(new Advice(R.string.assist_fault_advice_dry_running, R.string.assist_fault_advice_dry_running_description));
            }
            advices.add(new Advice(R.string.assist_fault_advice_forced_pumping, R.string.assist_fault_advice_forced_pumping_description));
            advices.add(new Advice(R.string.assist_fault_advice_undervoltage, R.string.assist_fault_advice_undervoltage_description));
            advices.add(new Advice(R.string.assist_fault_advice_overvoltage, R.string.assist_fault_advice_overvoltage_description));
            advices.add(new Advice(R.string.assist_fault_advice_external_sensor_fault, R.string.assist_fault_advice_external_sensor_fault_description));
            advices.add(new Advice(R.string.assist_fault_advice_high_liquid_temperature, R.string.assist_fault_advice_high_liquid_temperature_description));
        }

        for (int i = 0; i < advices.size(); i++) {
            // Copying into a final local gives each click listener its own Advice instead of a
            // shared loop variable.
            final Advice advice = advices.get(i);

            addToScrollView(
                    createListEntry(ctx, -1, advice.titleId, -1, view -> {
                            // The advice must be set before the widget starts, because
                            // FaultAdviceStep2 reads it in showAsRootWidget and getAssistTitleId
                            // and has none until this call.
                            faultAdviceStep2.setAdvice(advice);
                            gc.startNextWidget(faultAdviceStep2Wrapper);
                        }
                    )
            );
        }

        // Hide the last divider line at the bottom right before the button
        hideLastScroolViewDivider();

        // Track this page
        TrackerUtils.getTrackerInstance().trackPage("faultAdviceStep1Shown");

    }

    /**
     * Decides whether the dry-running advice is shown. The DCD_ASSIST_DRY_RUN flag decides only
     * for a product accepted by LdmUtils.isRedWolfProduct whose DCD value is a
     * GeniClass10ValueType190 with at least one byte. Every other case yields true, including a
     * missing or empty DCD value or another value type.
     */
    private boolean checkifDryRunningisEnabled(){
        if(LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements())){
            LdmValue rawLdmValue = gc.getCurrentMeasurements().getValue(LdmUris.DCD_URI);
            if (rawLdmValue instanceof GeniClass10ValueType190) {
                GeniClass10ValueType190 dcdAssistGeniClassDLM = (GeniClass10ValueType190) rawLdmValue;
                if (dcdAssistGeniClassDLM.getAsBytes() != null && dcdAssistGeniClassDLM.getAsBytes().length > 0) {
                    // Returns exactly what LdmUtils.isTrue reports for the dry-run flag.
                    if (LdmUtils.isTrue(gc.getCurrentMeasurements(), LdmUris.DCD_ASSIST_DRY_RUN)) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected int getAssistTitleId() {
        return R.string.assist_fault_advice_description_title;
    }

    /**
     * Immutable pair of string resource ids. This step reads titleId for the list label, and
     * FaultAdviceStep2 reads both.
     */
    public static class Advice {

        public final int titleId;
        public final int descriptionId;

        public Advice(int titleId, int descriptionId) {
            this.titleId = titleId;
            this.descriptionId = descriptionId;
        }

    }

}
