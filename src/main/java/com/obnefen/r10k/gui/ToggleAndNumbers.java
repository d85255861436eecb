/*
 * Adds an on/off toggle to a numbers widget and keeps the value fields' enabled state in step with
 * it. getButtonView builds the toggle unchecked and disabled, with every field disabled. A
 * subclass then calls initToggle once real data is known, which sets the labels, the checked state
 * and the enabled state, then runs enableValueFields. Later toggle changes go through the same
 * enableValueFields path, sometimes after a confirmation dialog, and also update the label and
 * send a tracking event. On OK, a checked toggle defers to the base handling, while an unchecked
 * one goes straight to the subclass's sendNewValues.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10KApplication;

/**
 * A widget that combines {@link NumbersWidget} with an On/Off toggle button (cf {@link R10kToggle}).
 * The toggle enables or disables the value fields of the underlying NumbersWidget.
 */
public abstract class ToggleAndNumbers extends NumbersWidget {
    private FrameLayout frame;
    protected R10kToggle onOff;
    private String toggleOnText, toggleOffText;
    /**
     * Compared case-insensitively with the widget name to pick out the widget that needs the
     * confirmation dialog.
     */
    private String mAfterRun = "After-run";


    public ToggleAndNumbers(GuiContext gc, String name, int unit) {
        super(gc, name, unit);
    }

    /**
     * Builds and sends the request for the current toggle and field state. handleOkClicked calls
     * it directly when the toggle is off.
     */
    protected abstract void sendNewValues();


    @Override protected View getButtonView(final Context context) {
        frame = new FrameLayout(context);
        inflateViewGroup(R.layout.numbers_toggle_fragment, frame);

        onOff = (R10kToggle)frame.findViewById(R.id.number_and_off_switch);
        onOff.setOnCheckedChangeListener(new R10kToggle.R10kToggleCheckedListener() {
            @Override public void onCheckedChanged(boolean checked) {
                // user level 2000 gets a confirmation dialog before the after-run fields are enabled
                if (name.equalsIgnoreCase(mAfterRun)&& R10KPreferences.getCurrentUserLevel() == 2000){
                    // In the dialog case the fields change only after the user presses OK, while
                    // the label and tracking below update at once.
                    showSLVPumpDialog(checked);
                }else
                    enableValueFields(checked);
                
                Context context = onOff.getContext();
                if (checked) {
                	TrackerUtils.getTrackerInstance().trackEvent("switchEnabled");
                    // toggleOnText and toggleOffText stay null until initToggle has run.
                    onOff.setToggleText( mapOptionValueToString(context, toggleOnText) );
                } else {
                	TrackerUtils.getTrackerInstance().trackEvent("switchDisabled");
                    onOff.setToggleText( mapOptionValueToString(context, toggleOffText) );
                }
            }
        });


        /*
         * numbers_toggle_frame initially displays an off-switch. The values are disabled until the off-switch
         * is turned on. */
        for (int i = 0; i < numbersViewValueViews.size(); i++) {
            numbersViewValueViews.get(i).setEnabled(false);
        }
        // The toggle stays disabled until initToggle enables it, so the user cannot flip it before
        // values arrive.
        onOff.setChecked(false);
        onOff.setEnabled(false);

        return frame;
    }

    /**
     * Enables or disables every value field and mirrors that state in the global
     * R10KApplication.isViewSelected flag. On enable, each field is refilled by position from
     * originalMeasures, and fields past the end of that list are blanked; for example, three
     * fields and two measures leave the third empty. Disabling detaches the keyboard.
     */
    protected void enableValueFields(boolean enable) {
        for (int i = 0; i < numbersViewValueViews.size(); i++) {
            numbersViewValueViews.get(i).setEnabled(enable);
        }
        if(enable){
        	R10KApplication.isViewSelected = true;
        }else{
        	R10KApplication.isViewSelected = false;
        }
        if (enable) {
            for (int i = 0; i < numbersViewValueViews.size(); i++) {
                TextView vv = numbersViewValueViews.get(i);
                if (i < originalMeasures.size())
                    vv.setText(originalMeasures.get(i).displayValue());
                else
                    vv.setText("");
            }
            // Goes through the overridden setKeyboardFocus, so focus is given only when the toggle
            // is checked.
            setKeyboardFocus(0);
        } else {
            gc.getKeyboardManager().detach();
        }
    }

    @Override
    public void handleOkClicked() {
        if (onOff.isChecked()) {
            super.handleOkClicked();
        } else {
            sendNewValues();
        }
    }

    /**
     * onOff is null until getButtonView has built it, and an unchecked toggle means the fields are
     * disabled. In both cases the keyboard is detached instead of focused.
     */
    @Override
    protected void setKeyboardFocus(int i) {
        if (onOff != null && onOff.isChecked())
            super.setKeyboardFocus(i);
        else
            gc.getKeyboardManager().detach();
    }

    /**
     * Stores the labels for later use by the listener. It sets the checked state before calling
     * enableValueFields, so that call's focus step sees the final state.
     */
    protected void initToggle(String onText, String offText, boolean initialValue) {
        this.toggleOnText  = onText;
        this.toggleOffText = offText;

        Context context = onOff.getContext();
        if (initialValue) {
            onOff.setToggleText(mapOptionValueToString(context, onText) );
        } else {
            onOff.setToggleText( mapOptionValueToString(context, offText) );
        }

        onOff.setChecked(initialValue);
        onOff.setEnabled(true);

        enableValueFields(initialValue);
    }


    /**
     * Shows a dialog with a single OK button; the listener is attached after show and applies the
     * requested enable state only when OK is pressed.
     */
    private void showSLVPumpDialog(final boolean checked) {
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(R.string.sega_after_run_alert_title);
        dialog.setText(R.string.sega_after_run_alert_description);
        dialog.setYesButtonText(R.string.general_ok);
        dialog.show();
        dialog.setYesListener(() -> enableValueFields(checked)
        );
    }

}
