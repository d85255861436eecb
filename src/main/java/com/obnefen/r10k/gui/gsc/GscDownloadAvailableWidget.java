/*
 * Shows whether a newer configuration library can be downloaded, with a button that opens the
 * progress widget. showAsRootWidget adds a frame and showLayout fills it with one of three
 * layouts: first time (no stored download date), update available, or no update. The choice reads
 * static state on GscConfigurationUpdateTask. When no cached availability exists, an update task
 * is started, and its completion callback empties the frame and draws it again from the refreshed
 * values. Stored dates in "yyyy-MM-dd-HH-mm-ss-SS" form are shown as "yyyy/MM/dd HH:mm".
 */
package com.obnefen.r10k.gui.gsc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gsc.GscConfigurationUpdateTask;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10KPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GscDownloadAvailableWidget extends GuiWidget {

    protected static final String TAG = "GscDownloadAvailableWidget";

    public GscDownloadAvailableWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar actionBar) {
        // The action bar is emptied, so this screen shows no bar items.
        actionBar.clear();
        return actionBar;
    }


    /**
     * Returns "" for null, blank or unparsable input instead of throwing, so the text views simply
     * show nothing.
     */
    protected String getDisplayFormatDate(String date) {
        if (date == null || date.trim().isEmpty()) {
            return "";
        }
        String dateFormat = "yyyy-MM-dd-HH-mm-ss-SS";
        // DateFormat.parse(String) may stop before the end of the text, so anything after the
        // matched pattern is ignored.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        try {
            Date formatedDate = sdf.parse(date);
            DateFormat dateFormater = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
            // Seconds and fractions of a second are dropped from the shown value.
            date = dateFormater.format(formatedDate);
        } catch (Exception e) {
            date = "";
        }
        return date;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootView) {
        super.showAsRootWidget(rootView);
        // The layout goes into a frame of its own, which is built again when the update check ends.
        FrameLayout content = new FrameLayout(rootView.getContext());
        rootView.addView(content);
        // The update check runs here only when no cached availability information exists. When
        // it completes, the layout is rebuilt from the availability flags it sets.
        if (!GscConfigurationUpdateTask.getIsCacheAvailable()) {
            GscConfigurationUpdateTask updateTaslk = new GscConfigurationUpdateTask(gc, () -> {
                content.removeAllViews();
                showLayout(content);
            });
            // Unlike the search widget, this uses the default execute(), which queues on the
            // serial executor.
            updateTaslk.execute();
        }
        // Runs at once from the current static values, so the screen shows them until the task's
        // callback redraws the frame.
        showLayout(content);
    }

    private void showLayout(ViewGroup rootView) {
        Context context = rootView.getContext();
        String lastdownloadeddatefomDB = R10KPreferences.getGSCDownloadDate();
        // A missing or empty stored date picks the first-time layout whatever the availability
        // flag says.
        if (lastdownloadeddatefomDB == null || lastdownloadeddatefomDB.equals("")) {
            View.inflate(context, R.layout.gscdownload_avaiable_firsttime, rootView);
            TextView updatelibrarytext1 = (TextView) rootView.findViewById(R.id.latestgscfilelibrary1);
            TextView updateavailabletext2 = (TextView) rootView.findViewById(R.id.latestgscfilelibrary2);
            Button downloadbuton = (Button) rootView.findViewById(R.id.button1);
            downloadbuton.setOnClickListener(view -> {
                GuiWidget f = new GscProgressWidget(gc, "Progress", getId() + 1);
                // The progress widget takes the id after this one.
                gc.enterGuiWidget(f);
            });
            String updateavailabletoast1 = context.getString(R.string.gsc_download_library_new_file_info);
            updatelibrarytext1.setText(updateavailabletoast1);
            // The first-time screen shows the available library's date, since there is no earlier
            // download to show.
            String latestfilelibrarydate = getDisplayFormatDate(GscConfigurationUpdateTask.globalGscConfigUpdateAvailableDate);
            updateavailabletext2.setText(latestfilelibrarydate);
        } else {
            if (GscConfigurationUpdateTask.globalGscConfigUpdateIsAvailable) {
                View.inflate(context, R.layout.gscdownload_avaiable, rootView);
                TextView lastdowloadtexview = (TextView) rootView.findViewById(R.id.lastdownloadlink);
                TextView updatelibrarytext1 = (TextView) rootView.findViewById(R.id.latestgscfilelibrary1);
                TextView updateavailabletext2 = (TextView) rootView.findViewById(R.id.latestgscfilelibrary2);
                Button downloadbuton = (Button) rootView.findViewById(R.id.button1);
                downloadbuton.setOnClickListener(view -> {
                    GuiWidget f = new GscProgressWidget(gc, "Progress", getId() + 1);
                    gc.enterGuiWidget(f);
                });
                String lastdownloadedtoast = context.getString(R.string.gsc_download_library_last_downloaded_file);
                String lastdownloadeddate = getDisplayFormatDate(lastdownloadeddatefomDB);
                // Here the label and date are joined by a line break, but the no-update branch
                // below joins them with a space.
                String lastdownloadedfile = lastdownloadedtoast + "\n" + lastdownloadeddate;
                lastdowloadtexview.setText(lastdownloadedfile);
                String updateavailabletoast1 = context.getString(R.string.gsc_download_library_new_file_info);
                updatelibrarytext1.setText(updateavailabletoast1);
                String latestfilelibrarydate = getDisplayFormatDate(GscConfigurationUpdateTask.globalGscConfigUpdateAvailableDate);
                updateavailabletext2.setText(latestfilelibrarydate);
            } else {
                //NO FILE UPDATE IS AVALIABLE
                View.inflate(context, R.layout.gscdownload_not_avaiable, rootView);
                TextView lastdowloadtexview = (TextView) rootView.findViewById(R.id.lastdownloadlink);
                TextView updatelibrarytext1 = (TextView) rootView.findViewById(R.id.latestgscfilelibrary1);
                TextView updateavailabletext2 = (TextView) rootView.findViewById(R.id.latestgscfilelibrary2);
                String lastdownloadedtoast = context.getString(R.string.gsc_download_library_last_downloaded_file);
                String lastdownloadeddate = getDisplayFormatDate(lastdownloadeddatefomDB);
                String lastdownloadedfile = lastdownloadedtoast + " " + lastdownloadeddate;
                // In this branch the last-download view is hidden, and its text is shown in the
                // second line instead.
                lastdowloadtexview.setVisibility(View.GONE);
                String updateavailabletoast1 = context.getString(R.string.gsc_download_library_no_new_file_info);
                updatelibrarytext1.setText(updateavailabletoast1);
                updateavailabletext2.setText(lastdownloadedfile);
            }
        }
    }

    @Override
    public boolean skipWidgetOnReturn() {
        return true;
    }
}
