/*
 * Uploads stored license registrations one row per timer tick and deletes each accepted row from
 * the local database. The constructor loads all rows in the background into finalResultData and
 * starts a single-thread timer. On each tick with network, the next row is chosen by
 * getRegistrationTable and posted. The response handlers shrink the list and record failures in
 * isFailed and a stored timestamp. A null or empty list cancels the timer and reports "completed".
 */
package com.obnefen.datasync;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Logger;
import com.obnefen.asynctask.AsyncTask;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.mixit.db.LicenseDatabase;
import com.obnefen.r10k.gui.mixit.db.LicenseRegistrationDao;
import com.obnefen.r10k.gui.mixit.db.LicenseRegistrationTable;
import com.obnefen.r10k.gui.mixit.license.PostDataToServer;
import com.obnefen.r10k.gui.mixit.util.ApiResultStatus;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.report.ReportBigData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class RegDataTask {

    /**
     * Working copy of the rows still to send; null until GetDataFromDb finishes.
     */
    List<LicenseRegistrationTable> finalResultData;
    /**
     * Held so one instance starts only one timer, and so an empty list can cancel it.
     */
    private ScheduledFuture<?> httpUploadScheduledFuture;
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Set by a failed post or a non-200 response and cleared by a 200; with the stored timestamp
     * it gates the restart wait.
     */
    private boolean isFailed;
    /**
     * The row posted most recently; getRegistrationTable steps from it, and the success handler
     * deletes and removes it.
     */
    LicenseRegistrationTable licenseRegistrationTable;
    LicenseRegistrationDao licenseRegistrationDao;
    private Context context;
    CallBack mCallBack;
    private static final String TAG = "RegDataTask";

    public RegDataTask(Context context, CallBack callBack) {
        this.mCallBack = callBack;
        this.context = context;
        // Loading runs asynchronously, so finalResultData stays null until onPostExecute assigns
        // it.
        new GetDataFromDb(context).execute();
        startHttpUploadScheduler(context);
    }

    public void startHttpUploadScheduler(final Context context) {
        // Locking on the executor makes the null check and the assignment of the future atomic for
        // concurrent callers.
        synchronized (scheduledExecutorService) {

            if (httpUploadScheduledFuture == null) {
                Runnable reportRunnable = new ReportBigData.MyRunnableThatDoesntThrowExceptions() {
                    @Override
                    public void safeRun() {
                        // Ticks without network do nothing, so no row is advanced while offline.
                        if (Utils.isNetworkConnected(context)) try {
                            Log.d(TAG, "DataSyncWorker: upload data started");
                            UploadDataToServer();
                            TrackerUtils.getTrackerInstance().trackBigDataSaveInCloudAction("doBackgroundCloudSync");
                        } catch (Exception e) {
                            // Exceptions are caught so later ticks keep running; only the
                            // exception's cause goes to the logger.
                            Logger.INSTANCE.logFMUFailMessage("Error", e.getCause());
                        }
                    }
                };

                // First run after 5 seconds, then every 10 seconds; a tick that overruns delays
                // the next instead of overlapping it.
                this.httpUploadScheduledFuture = scheduledExecutorService.scheduleAtFixedRate(reportRunnable,
                        5, 10, TimeUnit.SECONDS);
            }
        }
    }

    public class DeleteUplodedData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Deletes by the card number of whichever row the field holds when the background work
            // runs.
            licenseRegistrationDao.deleteRow(licenseRegistrationTable.getCardNo());
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    private void UploadDataToServer() throws JSONException {
        // Null or empty ends the run: the timer is cancelled and the callback gets "completed"
        // with no exception.
        if (finalResultData == null || finalResultData.isEmpty()) {
            if (httpUploadScheduledFuture != null)
                httpUploadScheduledFuture.cancel(true);
            mCallBack.onCompleted("completed", null);
            return;
        }

        LicenseRegistrationTable licenseItem = getRegistrationTable();
        // A null row means the restart wait is still running, so this tick posts nothing.
        if (licenseItem != null) {
            licenseRegistrationTable = licenseItem;
            // The stored details must be a JSON object; malformed text throws JSONException, which
            // the tick's catch logs.
            JSONObject jsonObject = new JSONObject(licenseRegistrationTable.getRegistrationDetails());
            new PostDataToServer(context, jsonObject, new ApiResultStatus() {
                @Override
                public void onFailure() {
                    onFailureCallBack();
                    Logger.INSTANCE.logFMUFailMessage("DataSyncWorker onFailure");
                }

                @Override
                public void onSuccess(Response<Void> response) {
                    onSuccessCallBack(response);
                }
            }).execute();
        }
    }

    private LicenseRegistrationTable getRegistrationTable() {
        // Example with rows [A, B, C]: after posting B (index 1), 2 < 3, so C is returned; after C
        // (index 2) selection falls through to the first row.
        if (licenseRegistrationTable != null && finalResultData.contains(licenseRegistrationTable)) {
            int index = finalResultData.indexOf(licenseRegistrationTable);
            if (index + 1 < finalResultData.size())
                return finalResultData.get(index + 1);
        }
        // After a failure, wait 300 seconds before starting over from the first entry
        if (isFailed && Utils.getTimeDiffInSeconds(R10KPreferences.getFailedTimeStamp(), getCurrentTime()) <= 300) {
            return null;
        } else {
            // UploadDataToServer has already rejected an empty list, so index 0 exists.
            return finalResultData.get(0);
        }
    }

    private void onSuccessCallBack(Response<Void> response) {
        // Only 200 counts as accepted; any other code drops the row from this run's list but
        // leaves it in the database.
        if (response.code() == 200) {
            isFailed = false;
            clearTimeInterval();
            new DeleteUplodedData().execute();
            finalResultData.remove(licenseRegistrationTable);
        } else {

            JsonParser parser = new JsonParser();
            try {
                // Error-body parsing serves only logging; a parse failure jumps to the catch and
                // skips the removal and failure marking below.
                if (response != null && response.errorBody() != null) {
                    JsonElement mJson = parser.parse(response.errorBody().string());
                    com.obnefen.r10k.gui.mixit.model.error.Response errorResponse = new Gson()
                            .fromJson(mJson, com.obnefen.r10k.gui.mixit.model.error.Response.class);
                    Logger.INSTANCE.logFMUFailMessage("Error: " + errorResponse.getError());
                    Log.e(TAG, errorResponse.toString());
                }
                finalResultData.remove(licenseRegistrationTable);
                isFailed = true;
                // Clearing and then stamping leaves the current time as the stored failure time.
                clearTimeInterval();
                setFailedTime();
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }

    private void onFailureCallBack() {
        // A failed post keeps the row in the list, so it is retried when selection wraps back to
        // it.
        isFailed = true;
        clearTimeInterval();
        setFailedTime();
    }

    protected void setFailedTime() {
        R10KPreferences.setFailedTimeStamp(getCurrentTime());
    }

    protected String getCurrentTime() {
        // The format, in the device's default time zone, is what setFailedTime stores and the
        // 300-second check compares.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        return date;
    }

    private void clearTimeInterval() {
        R10KPreferences.setFailedTimeStamp("");
    }

    private class GetDataFromDb extends AsyncTask<String, Void, List<LicenseRegistrationTable>> {
        private Context context;

        public GetDataFromDb(Context cntx) {
            this.context = cntx;
        }

        @Override
        protected List<LicenseRegistrationTable> doInBackground(String... strings) {
            LicenseDatabase licenseDatabase = LicenseDatabase.getDatabase(context);
            // The DAO is kept in the outer field for DeleteUplodedData's later delete.
            licenseRegistrationDao = licenseDatabase.licenseRegistrationDao();
            List<LicenseRegistrationTable> result = licenseRegistrationDao.getLicenseList();
            return result;
        }

        @Override
        protected void onPostExecute(List<LicenseRegistrationTable> licenseRegistrationTables) {
            super.onPostExecute(licenseRegistrationTables);
            finalResultData = licenseRegistrationTables;
        }
    }
}
