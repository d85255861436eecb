/*
 * Shows the download-finished screen, with one line joining the last-downloaded label and the
 * available library date from GscConfigurationUpdateTask. The date is turned from
 * "yyyy-MM-dd-HH-mm-ss-SS" into "yyyy/MM/dd HH:mm". Any failure is logged to both the analytics
 * logger and the app log, and the text is left as inflated or given an empty date.
 */
package com.obnefen.r10k.gui.gsc;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.appanalytics.Logger;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gsc.GscConfigurationUpdateTask;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GscDownloadCompletedWidget extends GuiWidget {

    protected static final String TAG = "GscDownloadCompletedWidget";

    public GscDownloadCompletedWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar actionBar) {
        actionBar.clear();
        return actionBar;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootView) {
        super.showAsRootWidget(rootView);
        Context context = rootView.getContext();
        ViewGroup.inflate(context, R.layout.gsc_downloaded_succes, rootView);
        TextView lastdownloadlinktext = (TextView) rootView.findViewById(R.id.lastdownloadlink1);
        try {
            // The shown date is the library's available date, not a stored download date.
            String fileGenarateDate = GscConfigurationUpdateTask.globalGscConfigUpdateAvailableDate;
            String lastdownloadedToast = context.getString(R.string.gsc_download_library_last_downloaded_file);
            String lastdownloadeddate = getDisplayFormatDate(fileGenarateDate);
            lastdownloadlinktext.setText(lastdownloadedToast + " " + lastdownloadeddate);
        } catch (Exception e) {
            Logger.INSTANCE.logFMUFailMessage("Error:" + e.getLocalizedMessage());
            Log.e("Error", e.getLocalizedMessage());
        }
    }

    /**
     * There is no null or blank check before parsing, so such input reaches parse, throws, is
     * logged, and gives "".
     */
    protected String getDisplayFormatDate(String date) {
        String dateFormat = "yyyy-MM-dd-HH-mm-ss-SS";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        DateFormat dateFormater;
        try {
            Date formatedDate = sdf.parse(date);
            dateFormater = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
            date = dateFormater.format(formatedDate);
        } catch (Exception e) {
            Logger.INSTANCE.logFMUFailMessage("Error:" + e.getLocalizedMessage());
            Log.d("DateParse", e.getLocalizedMessage());
            return "";
        }
        return date;
    }
}
