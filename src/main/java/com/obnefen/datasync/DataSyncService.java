/*
 * Runs the periodic sync job on a background thread. It first creates a RegDataTask to upload
 * stored license registrations. When that reports success, it starts ReportBigData's upload
 * scheduler. onStartJob returns true, so the job stays active until fmuCallBack calls jobFinished
 * after that upload ends.
 */
package com.obnefen.datasync;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.report.ReportBigData;

public class DataSyncService extends JobService {

    private static final String TAG = "DataSyncService";

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "Job Started");
        doBackgroundWork(params);
        // Returning true tells JobScheduler the work continues on another thread and ends with
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "Job cancelled");
        // Returning true asks JobScheduler to reschedule the job when it is stopped early.
        return true;
    }

    private void doBackgroundWork(JobParameters params) {
        new Thread(() -> {
            final CallBack fmuCallBack = (resultCode, exception) -> {
                if (exception != null) {
                    Log.d(TAG, "Job failed ");
                    jobFinished(params, false);
                } else {
                    Log.d(TAG, "Job fineshed");
                    // Both paths report the job as finished, and they ask for no
                    // reschedule.
                    jobFinished(params, false);
                }
            };

            // A registration failure is only logged; the upload step and fmuCallBack run only
            // after a result with a null exception.
            CallBack registrationCallBack = (resultCode, exception) -> {
                if (exception != null) {
                    Log.e(TAG, "license reg failed");
                } else {
                    Log.d(TAG, "license reg done.");
                    ReportBigData.startHttpUploadScheduler(getApplicationContext(), fmuCallBack);
                    TrackerUtils.getTrackerInstance().trackBigDataSaveInCloudAction("doBackgroundCloudSync");
                }
            };
            // The instance is not kept; its constructor starts its own loading and upload timer.
            new RegDataTask(getApplicationContext(), registrationCallBack);
        }).start();
    }
}
