/*
 * Lets the user clear weekly calendar events, one-time events, or both. Tapping a row toggles its
 * check box, and the clear button opens a confirmation dialog whose wording depends on which boxes
 * are checked and on whether the current measurements count as Mixit. Confirming rewrites fields
 * in the class 10 values taken from gc.getCurrentMeasurements(). Each changed object is added to
 * the classDelete request set, which is then sent in one go through gc.sendRequestSetThenFinish.
 * Weekly events live in the four MIXIT_SCHEDULING objects, while one-time events are numbered
 * overruled-interval objects whose count is read from MIXIT_MAIN.
 */
package com.obnefen.r10k.gui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.List;

public class CalendarSettingsSubWidget extends GuiWidget {

    private Context mContext;
    /**
     * Collects every object changed by the clear steps; both the weekly and the one-time paths add
     * to this one set before clearCalendarEvents sends it.
     */
    private final LdmRequestSet classDelete = new LdmRequestSet();

    public CalendarSettingsSubWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        // The action bar title is set from the widget name only for non-Mixit measurements; for
        // Mixit it is left unchanged.
        if (!LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            gc.updateActionBarTitle(name);
        }
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        ViewGroup root = inflateViewGroup(R.layout.mixit_calendar_sub_settings, rootLayout);
        // Kept so clearButtonEvent can later resolve the fallback dialog text from a string key.
        mContext = rootLayout.getContext();

        TextView mDeleteTitle = rootLayout.findViewById(R.id.events_delete_title);
        // The heading says schedule events for Mixit measurements and calendar events otherwise.
        if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            mDeleteTitle.setText(mContext.getString(R.string.mixit_calendar_setting_clear_scheduleevents));
        } else {
            mDeleteTitle.setText(mContext.getString(R.string.mixit_calendar_setting_clear_calendarevents));
        }
        LinearLayout mClearButton = root.findViewById(R.id.mixit_calendar_setting_bottom_button_bar);
        final CheckBox clearWeeklyCheckbox = root.findViewById(R.id.calendar_clear_weekly_event_check_box);
        View clearWeeklyCheckbox_layout = root.findViewById(R.id.calendar_clear_weekly_event_check_box_layout);
        // Tapping anywhere on the row flips the check box, so the whole row acts as the toggle;
        // the weekly and one-time rows behave the same.
        clearWeeklyCheckbox_layout.setOnClickListener(v -> clearWeeklyCheckbox.setChecked(!clearWeeklyCheckbox.isChecked()));
        final CheckBox clearOnceCheckBox = root.findViewById(R.id.calendar_clear_once_event_check_box);
        View clearOnceCheckbox_layout = root.findViewById(R.id.calendar_clear_once_event_check_box_layout);
        clearOnceCheckbox_layout.setOnClickListener(v -> clearOnceCheckBox.setChecked(!clearOnceCheckBox.isChecked()));

        // Check box states are read when the button is tapped, not when the view is built, so the
        // dialog reflects the latest choice.
        mClearButton.setOnClickListener(v -> clearButtonEvent(clearWeeklyCheckbox.isChecked(), clearOnceCheckBox.isChecked()));
    }

    /**
     * Builds a confirmation dialog for the chosen combination. The three branches with at least
     * one box checked share the same title and buttons, differ only in text, and wire Yes to
     * clearCalendarEvents with the same flags. With both boxes unchecked the dialog has an empty
     * title, a prompt text, a single OK button and no Yes listener, so nothing is sent.
     */
    private void clearButtonEvent(final boolean isClearWeeklyEventChecked, final boolean isClearOnceEventChecked) {
        R10kDialog clearDialog = gc.createDialog();
        if (isClearWeeklyEventChecked && isClearOnceEventChecked) {
            if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                clearDialog.setText(R.string.mixit_calendar_setting_clear_schedule_description);
            } else {
                clearDialog.setText(R.string.mixit_calendar_setting_clear_calendar_description);
            }
            clearDialog.setYesButtonText(R.string.general_ok);
            clearDialog.setNoButtonText(R.string.general_cancel);
            clearDialog.setTitle(R.string.mixit_calendar_setting_clear_once_title);
            clearDialog.setYesListener(() -> clearCalendarEvents(isClearWeeklyEventChecked, isClearOnceEventChecked));
        } else if (isClearWeeklyEventChecked) {
            clearDialog.setText(R.string.mixit_calendar_setting_clear_weekly_description);
            clearDialog.setYesButtonText(R.string.general_ok);
            clearDialog.setNoButtonText(R.string.general_cancel);
            clearDialog.setTitle(R.string.mixit_calendar_setting_clear_once_title);
            clearDialog.setYesListener(() -> clearCalendarEvents(isClearWeeklyEventChecked, isClearOnceEventChecked));
        } else if (isClearOnceEventChecked) {
            clearDialog.setText(R.string.mixit_calendar_setting_clear_once_description);
            clearDialog.setYesButtonText(R.string.general_ok);
            clearDialog.setNoButtonText(R.string.general_cancel);
            clearDialog.setTitle(R.string.mixit_calendar_setting_clear_once_title);
            clearDialog.setYesListener(() -> clearCalendarEvents(isClearWeeklyEventChecked, isClearOnceEventChecked));
        } else {
            clearDialog.setTitle("");
            clearDialog.setText(GuiWidget.mapStringKeyToString(mContext, "mixit.select.events"));
            clearDialog.setYesButtonText(R.string.general_ok);

        }
        clearDialog.show();
    }

    /**
     * Only reached from a Yes listener, so at least one flag is true. Weekly changes are prepared
     * first, then one-time changes, and classDelete is sent once at the end so a single request
     * carries everything.
     */
    private void clearCalendarEvents(boolean isClearWeeklyEventChecked, boolean isClearOnceEventChecked) {
        if (isClearWeeklyEventChecked) {
            List<LdmUri> weekLdmUris = new ArrayList<LdmUri>();
            weekLdmUris.add(LdmUris.MIXIT_SCHEDULING_1);
            weekLdmUris.add(LdmUris.MIXIT_SCHEDULING_2);
            weekLdmUris.add(LdmUris.MIXIT_SCHEDULING_3);
            weekLdmUris.add(LdmUris.MIXIT_SCHEDULING_4);
            // Each case hands a different starting offset to updateWeekLdmUrisWithClass10Object:
            // 36 for i=1, then 0, 6, 12, 18, 24 and 30 for i=2 to 7, giving seven blocks spaced
            // six apart. Every call walks all four scheduling objects.
            for (int i = 1; i < 8; i++) {
                switch (i) {
                    case 1:
                        updateWeekLdmUrisWithClass10Object(weekLdmUris, 36);
                        break;
                    case 2:
                        updateWeekLdmUrisWithClass10Object(weekLdmUris, 0);
                        break;
                    case 3:
                        updateWeekLdmUrisWithClass10Object(weekLdmUris, 6);
                        break;
                    case 4:
                        updateWeekLdmUrisWithClass10Object(weekLdmUris, 12);
                        break;
                    case 5:
                        updateWeekLdmUrisWithClass10Object(weekLdmUris, 18);
                        break;
                    case 6:
                        updateWeekLdmUrisWithClass10Object(weekLdmUris, 24);
                        break;
                    case 7:
                        updateWeekLdmUrisWithClass10Object(weekLdmUris, 30);
                        break;
                }
            }
        }
        if (isClearOnceEventChecked) {
            prepareClearOnceEventRequest();
        }
        gc.sendRequestSetThenFinish(classDelete);
    }

    /**
     * For each scheduling URI that has a value, writes 1 with first argument 1 and zeroes first
     * arguments fromInterval and fromInterval+2 through fromInterval+5, then stores the object in
     * classDelete with piggy-back polling off. Example: fromInterval 12 gives calls with 12, 14,
     * 15, 16 and 17, leaving 13 untouched, and the call with 12 passes a last argument of 1
     * instead of 8.
     */
    private void updateWeekLdmUrisWithClass10Object(List<LdmUri> weekLDmUris, int fromInterval) {
        for (int i = 0; i < weekLDmUris.size(); i++) {
            LdmValue ldmValue = gc.getCurrentMeasurements().getValue(weekLDmUris.get(i));
            // A null value casts without error, so the null check after the cast still skips
            // objects missing from the measurements.
            GeniClass10ValueType clvt = (GeniClass10ValueType) ldmValue;
            if (ldmValue != null) {
                clvt.updateDataValueToParent(1, 0, 1L, 8);
                clvt.updateDataValueToParent(fromInterval, 0, 0L, 1);
                clvt.updateDataValueToParent(fromInterval + 2, 0, 0L, 8);
                clvt.updateDataValueToParent(fromInterval + 3, 0, 0L, 8);
                clvt.updateDataValueToParent(fromInterval + 4, 0, 0L, 8);
                clvt.updateDataValueToParent(fromInterval + 5, 0, 0L, 8);
                // Runs once per URI per offset, so each scheduling URI is set up to seven times
                // during one weekly clear.
                classDelete.setObject(weekLDmUris.get(i), clvt);
                classDelete.setNoPiggyBackPoll(true);
            }
        }
    }

    private void prepareClearOnceEventRequest() {
        // The number of one-time objects is the UINT8 of MIXIT_MAIN at (1, 0); a count of 0 skips
        // the loop. URIs are numbered from 1, so a count of 3 checks interval1 to interval3.
        int numScheduleClass40Objects = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), LdmUris.MIXIT_MAIN, 1, 0);
        for (int i = 1; i <= numScheduleClass40Objects; i++) {
            LdmUriImpl oneTimeObject = new LdmUriImpl("/mixit/calendar_overruled_schedule_interval" + i);
            // Only objects whose UINT8 at (0, 0) reads 1 are changed; all others stay out of the
            // request.
            if (LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), oneTimeObject, 0, 0) == 1) {
                LdmValue ldmValue = gc.getCurrentMeasurements().getValue(oneTimeObject);
                // The instanceof test also skips a null value.
                if (ldmValue instanceof GeniClass10ValueType) {
                    GeniClass10ValueType clvt = (GeniClass10ValueType) ldmValue;
                    clvt.updateDataValueToParent(0, 0, 0L, 8);
                    clvt.updateDataValueToParent(1, 0, 1L, 8);
                    clvt.updateDataValueToParent(2, 0, 0L, 32); // Set to 0
                    clvt.updateDataValueToParent(6, 0, 0L, 32); // Set to 0
                    classDelete.setObject(oneTimeObject, clvt);
                    classDelete.setNoPiggyBackPoll(true);
                }
            }
        }
    }
}
