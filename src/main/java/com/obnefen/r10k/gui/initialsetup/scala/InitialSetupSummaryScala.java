/*
 * Shows a read-only summary of the initial-setup choices held by the Scala setup delegate, one
 * title/value row per setting. The constructor finds that delegate in the GUI context's delegate
 * list. showAsRootWidget then inflates the summary layout and wires the re-configure button. It
 * fills an ordered map of labels to display values through createSummaryList, and updateUiWithData
 * turns each map entry into an inflated row. The delegate must already hold the user's choices,
 * because every value is read from it while the screen is being built.
 */
package com.obnefen.r10k.gui.initialsetup.scala;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.MeasureWidget;
import com.obnefen.r10k.gui.scala.ScalaDashboardWidget;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Measure widget used as the closing step of the Scala setup flow; it only displays values and
 * never writes to the delegate.
 */
public class InitialSetupSummaryScala extends MeasureWidget {

    /**
     * Delegate that holds the user's setup choices; it stays null when no
     * InitialSetupGuiContextDelegateScala is registered in the GUI context.
     */
    private InitialSetupGuiContextDelegateScala gcd;


    public InitialSetupSummaryScala(GuiContext gc, String name, int id) {
        super(gc, name, id);

        // Takes the first matching delegate in list order and stops searching.
        List<GuiContextDelegate> arrayList = gc.getListDelegate();
        for (GuiContextDelegate gcd2 : arrayList) {
            if (gcd2 instanceof InitialSetupGuiContextDelegateScala) {
                this.gcd = (InitialSetupGuiContextDelegateScala) gcd2;
                break;
            }
        }

    }

    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }


    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);

        // C R E A T E    O U R    L A Y O U T
        ViewGroup _buttonsLayout = inflateViewGroup(R.layout.initialsetup_scala_summary, root);

        LinearLayout summaryWidgetFrame = _buttonsLayout.findViewById(R.id.measure_widget_parent_layout);


        //RE-CONFIGURE BUTTON Listener
        Button btnReconfigure = _buttonsLayout.findViewById(R.id.btn_reconfigure);
        // Records the analytics event, clears the setup screens from the assist stack when the
        // assist context is an AbstractInitialSetupWidgetScala, then enters a fresh
        // InitialSetupWidgetScala so setup restarts from its first step.
        btnReconfigure.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("reConfigure", "widgetName", "setupSummary");
            if (this.gcd.getAssistContext() instanceof AbstractInitialSetupWidgetScala) {
                ((AbstractInitialSetupWidgetScala) this.gcd.getAssistContext()).clearAllScreenFromStack();
            }
            gc.enterGuiWidget(new InitialSetupWidgetScala(gc));
        });

        // A LinkedHashMap keeps insertion order, so rows appear in the order they are put; putting
        // an existing title again replaces its value but keeps its original position.
        LinkedHashMap<String, String> summaryList = new LinkedHashMap<>();
        createSummaryList(summaryList);
        updateUiWithData(summaryList, summaryWidgetFrame);
    }

    private void createSummaryList(LinkedHashMap<String, String> summaryList) {
        // The empty key and value produce a blank first row above the real settings.
        summaryList.put("", "");

        // Control-mode and alternation rows are added only for twin-pump setups; single pumps
        // start with the external-input row.
        if (ScalaDashboardWidget.isScalaTwinPump()) {
            summaryList.put(gc.getContext().getString(R.string.wn_twin_pump_mode), gcd.getControlMode());

            // The stored alternation type is matched case-insensitively against localized strings,
            // so it must hold one of those same resource texts; anything unmatched falls to the
            // run-time-only branch.
            if (gcd.getAlternationType().equalsIgnoreCase(gc.getContext().getString(R.string.ov_no_alternation))) {
                summaryList.put(gc.getContext().getString(R.string.wn_Alternation), gc.getContext().getString(R.string.ov_no_alternation));
            } else if (gcd.getAlternationType().equalsIgnoreCase(gc.getContext().getString(R.string.ov_alternation_on_both))) {

                // Both-alternation adds two rows whose titles carry a line break, e.g. a runtime
                // of 24 yields the value "24 " followed by the hours unit.
                summaryList.put(gc.getContext().getString(R.string.wn_Alternation) + "\n" + gc.getContext().getString(R.string.wn_Run_time),
                        gcd.getAlternationRuntime() + " " + gc.getContext().getString(R.string.unit_hrs));

                summaryList.put(gc.getContext().getString(R.string.wn_Alternation) + "\n" + gc.getContext().getString(R.string.helptitle_number_of_starts),
                        Integer.toString(gcd.getNoOfStarts()));

            } else if (gcd.getAlternationType().equalsIgnoreCase(gc.getContext().getString(R.string.ov_alternation_starts))) {
                // Starts-based alternation shows the start count followed by the localized
                // "starts" word.
                summaryList.put(gc.getContext().getString(R.string.wn_Alternation),
                        gcd.getNoOfStarts() + " " + gc.getContext().getString(R.string.ov_starts));
            } else {
                // Fallback treats any other alternation type as runtime-based and shows hours.
                summaryList.put(gc.getContext().getString(R.string.wn_Alternation),
                        gcd.getAlternationRuntime() + " " + gc.getContext().getString(R.string.unit_hrs));
            }
        }


        // Shows the external input only when setup is switched on and the input text is non-empty;
        // otherwise it shows the disabled string.
        summaryList.put(gc.getContext().getString(R.string.ov_external_input_title),
                (gcd.isExternalSetupOn() && !gcd.getExternalInput().isEmpty()) ? gcd.getExternalInput() : gc.getContext().getString(R.string.ov_disabled));


        if (gcd.isRunTimeEnabled()) {
            // The int cast drops any fractional part, so a run time of 12.7 is shown as "12" plus
            // the minutes unit.
            summaryList.put(gc.getContext().getString(R.string.wn_MaxRuntime), (int) gcd.getRunTime() + " " + gc.getContext().getString(R.string.unit_min));
        } else {
            summaryList.put(gc.getContext().getString(R.string.wn_MaxRuntime), gc.getContext().getString(R.string.ov_disabled));
        }

        // Boolean settings map to the localized On/Off strings.
        summaryList.put(gc.getContext().getString(R.string.wn_CyclingAlarm), gcd.isCyclingAlarm() ? gc.getContext().getString(R.string.ov_On) : gc.getContext().getString(R.string.ov_Off));

        summaryList.put(gc.getContext().getString(R.string.wn_AutoReset), gcd.isAutoReset() ? gc.getContext().getString(R.string.ov_On) : gc.getContext().getString(R.string.ov_Off));
    }

    /**
     * Inflates one list-item row per map entry, in map order, and appends it to the frame.
     */
    private void updateUiWithData(LinkedHashMap<String, String> summaryList, LinearLayout summaryWidgetFrame) {
        for (Map.Entry<String, String> summaryElement : summaryList.entrySet()) {
            String key = summaryElement.getKey();
            String value = summaryElement.getValue();
            // When the inflater service is unavailable, that entry is skipped and no row is added.
            LayoutInflater VI = (LayoutInflater) gc.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            if (VI != null) {
                // The frame is passed so the row gets its layout parameters, but attaching is left
                // to the explicit addView below.
                @SuppressLint("InflateParams") View v = VI.inflate(R.layout.initialsetup_scala_summary_list_item, summaryWidgetFrame, false);
                TextView measure_title = v.findViewById(R.id.measure_title);
                setFormattedText(measure_title, key);
                TextView measure_value = v.findViewById(R.id.measure_value);
                setFormattedText(measure_value, value);
                summaryWidgetFrame.addView(v);

            }
        }
    }
}
