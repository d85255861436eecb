/*
 * Shows the session's replay log and offers a single undo of it. With an empty log the first
 * flipper child stays shown and no buttons are wired. Otherwise the widget shows the device
 * creation time and, for user level 1000 and up, builds one row per log entry behind a reveal
 * button. The undo button sends the session undo request set; once it is delivered, the widget
 * reports completion and finishes.
 */
package com.obnefen.r10k.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.geni.GeniDeviceReplayLog;

import java.util.Date;
import java.util.List;

public class UndoWidget extends GuiWidget {

    public UndoWidget(GuiContext gc, String debugName, int helpTextId) {
        super(gc, "Undo", helpTextId);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        final ViewGroup root = inflateViewGroup(R.layout.undowidget, rootLayout);

        final ViewFlipper nothingToUndoFlipper = (ViewFlipper) root.findViewById(R.id.undowidget_nothing_to_undo_flipper);
        TrackerUtils.getTrackerInstance().trackPage("undoShown");
        // Child 1 is the view for a non-empty log; an empty log leaves child 0.
        boolean hasLogEntries = gc.getReplayLog().getLog().size() > 0;
        if (hasLogEntries) {
            nothingToUndoFlipper.setDisplayedChild(1);

            final Date creationTime = gc.getGeniDeviceCreatedAtTime();
            if (creationTime != null) {
                TextView dateTextView = (TextView) root.findViewById(R.id.undowidget_date);
                dateTextView.setText(LdmUtils.getSimpleDateFormat(gc).format(creationTime));
            }

            final ViewFlipper undoListFlipper = (ViewFlipper) root.findViewById(R.id.undowidget_viewflipper);
            final View showListButton = root.findViewById(R.id.undowidget_show_undo_list);
            Button undoButton = (Button) root.findViewById(R.id.undowidget_undo_button);

            // Lower levels get no entry rows; the list flipper moves to its next child at once,
            // without the animation.
            if (R10KPreferences.getCurrentUserLevel() >= 1000) {
                inflateEntries(root);

                showListButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateIn(showListButton, undoListFlipper);
                        showListButton.setEnabled(false);
                    }
                });
            }
            else {
                root.findViewById(R.id.undowidget_subitem_end).setVisibility(View.GONE);
                showListButton.setVisibility(View.GONE);
                undoListFlipper.showNext();
            }

            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackerUtils.getTrackerInstance().trackEvent("undoClicked");
                    // A null request set sends nothing and leaves the widget open.
                    LdmRequestSet sessionRequests = gc.makeSessionUndoRequest(null);
                    if (sessionRequests != null) {
                        gc.sendRequestSet(sessionRequests, new GuiContext.RequestSetStatusAdapter() {
                            @Override
                            public void delivered() {
                                super.delivered();
                                gc.undoCompleted();
                                gc.widgetFinished();
                            }
                        });
                    }
                }
            });
        }
        // Set on both paths, so help always refers to the inflated layout.
        helpRootLayout = root;
    }

    private void inflateEntries(ViewGroup root) {
        ViewGroup entriesWrapper = (ViewGroup) root.findViewById(R.id.undowidget_entries_wrapper);

        // Screen density turns the 60 dp row height into pixels, e.g. density 2.0 gives 120 px.
        final float scale = root.getResources().getDisplayMetrics().density;

        List<GeniDeviceReplayLog.ReplayLogEntry> log = gc.getReplayLog().getLog();
        int logLength = log.size();
        for (int i = 0; i < logLength; i++) {
            GeniDeviceReplayLog.ReplayLogEntry replayLogEntry = log.get(i);
            View entryView = inflateOrphanView(R.layout.undowidget_entry, root.getContext());

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (60 * scale));
            entryView.setLayoutParams(params);

            String classAndIdText = formatString(root.getContext(), R.string.undo_class_and_id, replayLogEntry.getDataClass(), replayLogEntry.getDataId());
            String oldAndNewValueText = "";

            // String entries show old -> new. Numeric entries are shown only when both values are
            // set; otherwise the second line stays empty.
            if (replayLogEntry.getNewString() != null) {
                oldAndNewValueText = replayLogEntry.getOldString() + " -> " + replayLogEntry.getNewString();
            }
            // -1 marks a value that is not set
            else if (replayLogEntry.getOldValue() != -1 && replayLogEntry.getNewValue() != -1) {
                oldAndNewValueText = formatString(root.getContext(), R.string.undo_old_and_currentvalue, replayLogEntry.getOldValue(), replayLogEntry.getNewValue());
            }
            TextView classAndIdField = (TextView) entryView.findViewById(R.id.undowidget_entry_class_and_id_string);
            TextView oldAndNewValueField = (TextView) entryView.findViewById(R.id.undowidget_entry_old_and_new_value);

            classAndIdField.setText(classAndIdText);
            oldAndNewValueField.setText(oldAndNewValueText);

            // The last row has no separator below it.
            if (i == logLength - 1) {
                entryView.findViewById(R.id.undowidget_entry_separator).setVisibility(View.GONE);
            }
            entriesWrapper.addView(entryView);
        }
    }

    private void animateIn(final View showListButton, final ViewFlipper undoListFlipper) {
        // The expand animation is set just before showNext so the reveal uses it.
        undoListFlipper.setInAnimation(undoListFlipper.getContext(), R.anim.viewflipper_in_expand_from_top_anim);
        undoListFlipper.showNext();
    }

}
