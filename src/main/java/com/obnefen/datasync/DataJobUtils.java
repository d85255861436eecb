/*
 * Schedules, cancels and restarts one periodic JobScheduler job that runs DataSyncService whenever
 * any network is available. All three operations find the job by the same fixed id. startJob skips
 * scheduling while a pending job with that id exists, and stopJob cancels only that job.
 * restartJob cancels first, then posts startJob to the main thread's queue to run 500 ms later.
 */
package com.obnefen.datasync;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obnefen.appanalytics.Logger;
import com.obnefen.r10k.Log;

public class DataJobUtils {

    /**
     * Shared by scheduling, cancelling and the pending-job lookup; a job scheduled under a
     * different id is never cancelled by this class.
     */
    private static final int JOB_ID = 98765;
    private static final String TAG = "DataJobUtils";

    public void startJob(Context context) {
        if (context != null) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The duplicate check keeps a repeat call from replacing the existing schedule; a null
            // scheduler also lands in the "already" log branch.
            if (jobScheduler != null && !isJobScheduled(context)) {
                ComponentName componentName = new ComponentName(context, DataSyncService.class);
                JobInfo info = new JobInfo.Builder(JOB_ID, componentName)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPeriodic(1000 * 60 * 15)
                        .build();
                // Either outcome of schedule is only logged; nothing is retried here.
                int resultCode = jobScheduler.schedule(info);
                if (resultCode == JobScheduler.RESULT_SUCCESS) {
                    Log.d(TAG, "job schedule success");
                } else {
                    Log.d(TAG, "job schedule failed");
                }
            }else {
              Log.d(TAG, "job scheduled already...");
            }
        }
    }

    public void stopJob(Context context) {
        if (context != null) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // The id check runs per pending job, so cancel is called once for each matching
                // entry.
                for (JobInfo jobInfo: jobScheduler.getAllPendingJobs()) {
                    if (JOB_ID == jobInfo.getId()) {
                        jobScheduler.cancel(JOB_ID);
                    }
                }
            }
        }
    }

    public void restartJob(Context context) {
        if (context != null) {
            try {
                stopJob(context);
                Handler handler = new Handler(Looper.getMainLooper());
                // startJob runs 500 ms after the cancel, on the main thread, where its duplicate
                // check then runs.
                handler.postDelayed(() -> startJob(context), 500);
            }catch(RuntimeException r){
                // A RuntimeException whose message contains this text falls back to starting the
                // job at once without the delay; any other exception is only logged.
                if(r.getMessage().contains("can't create handler inside thread")) {
                    startJob(context);
                } else {
                    Logger.INSTANCE.logFMUFailMessage("RuntimeException",r);
                }
            }catch (Exception e){
                Logger.INSTANCE.logFMUFailMessage("Exception",e);
            }
        }
    }

    /**
     * Returns true as soon as one pending job carries JOB_ID; false when the scheduler is
     * unavailable or no id matches.
     */
    private Boolean isJobScheduled(Context context) {
        boolean isScheduled = false;
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            for (JobInfo jobInfo: jobScheduler.getAllPendingJobs()) {
                if (JOB_ID == jobInfo.getId()) {
                    isScheduled = true;
                    break;
                }
            }
        }
        return isScheduled;
    }
}
