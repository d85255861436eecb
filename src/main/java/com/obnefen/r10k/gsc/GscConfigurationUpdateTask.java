/*
 * Checks over the network whether a newer configuration file than the last downloaded one is
 * available, and keeps the answer in static fields shared by every caller. `doInBackground`
 * fetches the first line of the remote time stamp file when the device is online and nothing is
 * cached yet. It passes the reformatted date to `updateGscConfigGlobalData`, which compares it
 * with the date stored in preferences and fills the cache. `UpdateDownloadIconInActionBar` picks
 * the action bar download item from that cache and starts the task when the cache is empty; the
 * task's callback rebuilds the bar once an answer exists. `clearCache` empties the cache so the
 * next call fetches again.
 */
package com.obnefen.r10k.gsc;

import android.util.Log;

import com.obnefen.asynctask.AsyncTask;
import com.obnefen.cloud.CloudUtils;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.actionbar.ActionItem;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.gsc.GscDownloadAvailableWidget;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The result string is the available date in `yyyy-MM-dd-HH-mm-ss-SS` form, or empty when offline
 * or when nothing could be read.
 */
public class GscConfigurationUpdateTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "GscConfigurationUpdateTask";
    /**
     * Run from `onPostExecute` once the background work has returned.
     */
    private Runnable               taskCompleted;
    /**
     * Volatile because `doInBackground` writes it on a worker thread while `getIsCompleted` may be
     * read from another thread.
     */
    private volatile boolean isCompleted = false;

    public boolean getIsCompleted() {
        return this.isCompleted;
    }

    /**
     * Static, so one cached answer serves every task instance. It stays true from the first
     * `updateGscConfigGlobalData` call until `clearCache`.
     */
    public static  boolean isCacheAvailable = false;
    public static boolean isInternetConnected = false;
    public static boolean isInternetStateStored = false;
    public static boolean globalGscConfigUpdateIsAvailable = false;
    public static boolean getIsCacheAvailable() {
        return isCacheAvailable;
    }
    /**
     * Holds the last fetched remote date in the same format as the stored download date; empty
     * until one is recorded.
     */
    public static String globalGscConfigUpdateAvailableDate="";

    public GscConfigurationUpdateTask(GuiContext gc, Runnable taskCompleted) {
        this.taskCompleted = taskCompleted;
        this.isCompleted = false;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(Void... voids) {

        // When offline, the cache is left untouched, so a later run retries the fetch.
        if (isConnectingToInternet()) {

            // A cached answer skips the network round trip entirely.
            if (isCacheAvailable) {
                this.isCompleted = true;
                return globalGscConfigUpdateAvailableDate;
            } else {
                // `updateGscConfigGlobalData` marks the cache as filled even for an empty date, so
                // a failed fetch is not retried until `clearCache` runs.
                String availableDate = GetGscConfigurationUpdateDate();
                updateGscConfigGlobalData(availableDate);
                this.isCompleted = true;
                return availableDate;
            }
        } else {
            this.isCompleted = true;
            return "";
        }

    }


    /**
     * Summary: Configuration File should be having one TimeStamp at the start of the file
     * It is always the first line of the file.
     *
     * @return Time Stamp removed all characters except date time stamp
     */

    public static String GetGscConfigurationUpdateDate() {
        InputStream is = null;
        String availableDate = "";
        try {
            is = OpenHttpConnection(GscDownloadHelper.getGscConfigurationTimeStamp());
            // A non-200 response comes back as a null stream and is reported as no date.
            if (is == null) return availableDate;
            InputStreamReader input = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(input);
            String line = reader.readLine();
            if (line == null) {
                reader.close();
                return "";
            }
            String dateFormat = "yyyy.MM.dd_HH.mm.ss.SS";
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
            // Drops a fixed 13-character prefix before the date. A line shorter than that throws,
            // which the outer catch turns into an empty result.
            line = line.substring(13);

            try {
                Date availableDAte = sdf.parse(line);
                // Re-emits the date with dashes, the same pattern `updateGscConfigGlobalData` uses
                // to parse both the stored and the fetched date, so the two compare as `Date`
                // objects.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SS", Locale.US);
                availableDate = sdf1.format(availableDAte);
            } catch (ParseException ex) {
                Log.e("Error", ex.getMessage());
                return "";
            }
            reader.close();
            return availableDate;
        } catch (Exception ex) {
            Log.d("Networking", "Error " + ex);
            return "";
        } finally {
            // The finally block closes the stream on every exit, including the early returns and
            // the caught exceptions.
            try {
                if (is != null)
                    is.close();
            } catch (IOException ex1) {
                Log.e("Error", ex1.getMessage());
            }
        }
    }

    @Override
    protected void onPostExecute(String message) {
        super.onPostExecute(message);
        // The caller's callback runs only after the background result is ready, so it can read the
        // freshly filled static fields.
        this.taskCompleted.run();
    }

    public static void updateGscConfigGlobalData(String availableDate){
        // Set before any branch, so even an empty date counts as a cached answer of "no update".
        isCacheAvailable = true;
        if (availableDate == null || availableDate.equals("")) {
            globalGscConfigUpdateIsAvailable = false;
        } else {
            String currentFileDate = R10KPreferences.getGSCDownloadDate();
            // With no download recorded yet, any non-empty remote date counts as an update.
            if (currentFileDate == null || currentFileDate.equals("")) {

                globalGscConfigUpdateIsAvailable = true;
                globalGscConfigUpdateAvailableDate = availableDate;

            } else {

                Date dateAvailable = null;
                Date currentFileDateObj = null;
                try {
                    SimpleDateFormat sdfCurrent = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SS", Locale.US);
                    currentFileDateObj = sdfCurrent.parse(currentFileDate);
                    dateAvailable = sdfCurrent.parse(availableDate);

                } catch (ParseException ex) {
                    // If either string fails to parse, both dates are nulled, so the comparison
                    // below reports no update.
                    Log.d("DateParse", ex.getLocalizedMessage());
                    dateAvailable = null;
                    currentFileDateObj = null;
                }

                // Only a strictly later remote date is an update; equal time stamps give false.
                if (dateAvailable != null && currentFileDateObj != null && dateAvailable.after(currentFileDateObj)) {
                    globalGscConfigUpdateIsAvailable = true;
                } else {
                    globalGscConfigUpdateIsAvailable = false;
                }
                // The remote date is kept even when it is not newer.
                globalGscConfigUpdateAvailableDate = availableDate;
            }
        }

    }

    public static void clearCache(){


        // Resetting the cache flag makes the next task run, or the next icon refresh, fetch the
        // date again.
        isCacheAvailable = false;
        globalGscConfigUpdateIsAvailable = false;
        globalGscConfigUpdateAvailableDate ="";

    }

    //Can Set a time out to  the Http request
    private static InputStream OpenHttpConnection(String urlString)
            throws IOException {
        InputStream in = null;
        int response = -1;

        // A malformed URL throws an `IOException` subclass that propagates to the caller's catch
        // block.
        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();

        // For example, a URL with a non-HTTP scheme yields a different connection type.
        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection");

        try {
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            // Reads that stall for 4000 ms throw, and the catch below turns that into an
            // `IOException`.
            httpConn.setReadTimeout(4000);
            httpConn.connect();
            response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            } else {
                // For a non-200 status the method returns null; both callers treat null as "no
                // data".
                httpConn.disconnect();
            }
        } catch (Exception ex) {
            Log.d("Networking", "Error " + ex);
            // Any failure while connecting is rethrown as an `IOException` with this fixed
            // message.
            throw new IOException("Not an HTTP connection");
        }
        return in;
    }

    private static boolean isConnectingToInternet() {
        return CloudUtils.isConnectingToInternet();
    }

    /**
     * True only for these three designation strings, compared case-sensitively.
     */
    private static boolean isLiveChatIconShowing(GuiContext context) {
        String country = context.getCapsContext().getDesignation();
        return "Austria".equals(country) || "Germany".equals(country)
                || "Switzerland".equals(country);
    }

    public static void UpdateDownloadIconInActionBar(R10kActionBar actionBar, final GuiContext guiContext){
        {

            // Removes only the first `REFRESH` item. The `break` right after `remove` also keeps
            // the for-each iterator from being advanced over the modified list, which would throw
            // `ConcurrentModificationException`.
            if(isLiveChatIconShowing(guiContext)) {
                List<ActionItem> items = actionBar.getActionItems();
                for (ActionItem item : items) {
                    if (item.getType() == R10kActionBar.ActionType.REFRESH) {
                        items.remove(item);
                        break;
                    }
                }
            }

            // The icon is chosen from the cache as it stands now. On the first call nothing is
            // cached, so the no-update item shows until the task's callback rebuilds the bar.
            if (isConnectingToInternet()) {
                if(!getIsCacheAvailable()) {
                    // The check runs in the background; the action bar is built again when it ends.
                    GscConfigurationUpdateTask task = new GscConfigurationUpdateTask(guiContext, () -> {
                        // Rebuilds only when the run actually filled the cache; an offline run
                        // leaves it empty and triggers no rebuild.
                        if (getIsCacheAvailable()) guiContext.updateActionBar();
                    });
                    task.execute();
                }

                // Both online branches open the same download widget; only the action type
                // differs.
                if (GscConfigurationUpdateTask.globalGscConfigUpdateIsAvailable) {
                    actionBar.addItem(R10kActionBar.ActionType.DOWNLOAD_GSC_UPDATE, 1, () -> {
                        guiContext.enterGuiWidget(new GscDownloadAvailableWidget(guiContext, "Downloadlibrary", 2000001));
                    });
                } else {
                    actionBar.addItem(R10kActionBar.ActionType.DOWNLOAD_GSC_NOUPDATE, 1, () -> {
                        guiContext.enterGuiWidget(new GscDownloadAvailableWidget(guiContext, "Downloadlibrary", 2000001));
                    });
                }
            } else {
                // The no-internet item has an empty action, so tapping it does nothing.
                actionBar.addItem(R10kActionBar.ActionType.DOWNLOAD_GSC_NOINTERNET, 1, () -> {
                });
            }
        }
    }

    /**
     * Summary: Returns the number of records given by the "No. of rows :" line
     * of the time stamp file.
     *
     * @return Number of records, or 60268 when it can't be read
     */

    public static int getNoOfRecordsAvaiable() {
        InputStream is = null;
        // The default is returned when the file cannot be opened or has no matching line.
        int fileLength = 60268;
        try {

            is = OpenHttpConnection(GscDownloadHelper.getGscConfigurationTimeStamp());
            if (is == null) return fileLength;
            InputStreamReader input = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(input);

            String plf = "No. of rows :";
            String line;
            // The whole file is scanned, so if several lines match, the last one wins.
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(plf)) {
                    // 13 is the length of the `plf` prefix. For example, `No. of rows :500` gives
                    // 500, while a space after the colon makes `parseInt` throw and the catch
                    // returns the value held so far.
                    fileLength = Integer.parseInt(line.substring(13, line.length()));
                }
            }
            reader.close();
            Log.d("getNoOfRecordsAvaiable", "getNo *************** fileLength " + fileLength);
            return fileLength;
        } catch (Exception ex) {
            Log.d("Networking", "Error " + ex);
            // Returns the default, or any count already parsed before the failure.
            return fileLength;
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException ex1) {
                Log.e("Error", ex1.getMessage());
            }
        }
    }



}
