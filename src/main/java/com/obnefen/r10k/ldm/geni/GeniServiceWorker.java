/*
 * Keeps the Geni communication stack in static fields shared by every worker instance and by the
 * static accessors: a serial link, a device manager built over that link, radio key storage, the
 * application context and one listener. setListener, given a non-null listener and context, stores
 * the context, builds any missing parts through startWorkerTasks and calls onWorkerStart;
 * startWork builds them as well. killWorkerTasks tears the stack down and schedules a delayed task
 * that closes Bluetooth and cancels the tagged work, but only if no later schedule or restart has
 * replaced it.
 */
package com.obnefen.r10k.ldm.geni;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.obnefen.r10k.DongleRadioKeyStorage;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.bt.geni.GeniSerialComm;
import com.obnefen.r10k.ldm.LdmDeviceManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class GeniServiceWorker extends ListenableWorker {

    private static final String TAG = "GeniServiceWorker";
    public final static String TASK_ID = "101";
    /**
     * Tag passed to cancelAllWorkByTag by the close task, so work enqueued under this tag is what
     * gets cancelled.
     */
    public final  static String GENI_SERVICE_WORKER="GENI_SERVICE_WORKER";

    private static DongleRadioKeyStorage dongleRadioKeyStorage = null;
    private static GeniDeviceManager<GeniDeviceAddress, GeniDevice> geniDeviceManager;
    private static GeniSerialComm geniSerialComm;
    private static GeniWorkerListener geniWorkerListener;
    private static Context workerContext;
    /**
     * One non-daemon Timer thread runs every scheduled close task; nothing here cancels it.
     */
    private static final Timer closeBTTimer = new Timer("closeBTTimer");
    /**
     * Latest scheduled close task; each run compares itself with this field, so reassigning or
     * nulling it disarms every earlier task.
     */
    private static TimerTask closeBTTask=null;

    public GeniServiceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableFuture<Result> startWork() {
        Log.e(TAG, "start Worker");
        // workerContext may still be null here, in which case key storage and the cache size are
        // left until setListener supplies a context.
        startWorkerTasks();
        return new ListenableFuture<Result>() {
            @Override
            public void addListener(@NonNull Runnable listener, @NonNull Executor executor) {

            }

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return false;
            }

            @Override
            public Result get() {
                return null;
            }

            @Override
            public Result get(long timeout, @NonNull TimeUnit unit)  {
                return null;
            }
        };
    }

    private static void startWorkerTasks() {
        Log.i(TAG, "startWorkerTasks ");
        // A close still scheduled by killWorkerTasks no longer matches, so it does nothing.
        closeBTTask = null;
        if (geniSerialComm == null) {
            geniSerialComm = new GeniSerialComm();
        }
        if (geniDeviceManager == null) {
            // The manager is built over the serial link, so the link has to exist first.
            geniDeviceManager = new GeniDeviceManager<>(geniSerialComm);
        }

        // Both steps need a context; without one, only the link and the manager are created.
        if (workerContext != null) {
            if (dongleRadioKeyStorage == null) {
                dongleRadioKeyStorage = new DongleRadioKeyStorage(workerContext);
            }
            configureRegistryCacheSize();
        }
    }

    public static DongleRadioKeyStorage getDongleRadioKeyStorage() {
        // Created lazily with the current context, so a call after killWorkerTasks, which nulls
        // the field, opens a new storage.
        if (dongleRadioKeyStorage == null) {
            dongleRadioKeyStorage = new DongleRadioKeyStorage(workerContext);
        }
        return dongleRadioKeyStorage;
    }

    /**
     * Find an optimal size of the GeniLogicalMappingRegistry address cache, based on the available memory.
     */
    private static void configureRegistryCacheSize() {
        ActivityManager activityManager = (ActivityManager) workerContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Per-application heap limit in megabytes as reported by ActivityManager; the registry
        // sizes its address cache from it.
        int applicationMemoryClass = activityManager.getMemoryClass();

        Log.v(TAG, "applicationMemoryClass=" + applicationMemoryClass);
        GeniLogicalMappingRegistry.setApplicationMemoryClass(applicationMemoryClass);
    }

    public static void killWorkerTasks() {
        Log.i(TAG, "killWorkerTasks ");
        // Scheduling comes first, so the close runs after the delay even though the rest of the
        // stack is torn down at once.
        startCloseBTTask();
        if (dongleRadioKeyStorage != null) {
            dongleRadioKeyStorage.close();
        }
        dongleRadioKeyStorage=null;
        destroy();
    }

    /**
     * Schedules closing of the Bluetooth connection after the configured reset delay.
     * Only the most recently scheduled task closes the connection and cancels the worker.
     */
    private static void startCloseBTTask() {
        // Only removes cancelled tasks from the queue; earlier close tasks are not cancelled and
        // still fire, but do nothing because they no longer match closeBTTask.
        closeBTTimer.purge();
        closeBTTask=new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "closeBTTask=" + System.identityHashCode(closeBTTask) + ", this=" + System.identityHashCode(this));
                // Identity check: only the most recently scheduled task acts; a task replaced by a
                // later schedule, or disarmed by startWorkerTasks, just logs.
                if (closeBTTask == this) {
                    Log.d(TAG, "closeBTTask=" + System.identityHashCode(closeBTTask) + ", this=" + System.identityHashCode(this)+"Closing!");
                    if (geniSerialComm != null) {
                        geniSerialComm.closeBluetoothConnection();
                    }
                    WorkManager.getInstance(workerContext).cancelAllWorkByTag(GENI_SERVICE_WORKER);
                    WorkManager.getInstance(workerContext).pruneWork();
                    closeBTTask=null;
                }
            }
        };
        // Delay in seconds from preferences, 180 if unset; multiplied as a long, so 180 gives
        // 180000 ms.
        int resetTime = R10KApplication.getSharedPreferencesSingleton().getInt("preference.second.before.reset", 180);
        closeBTTimer.schedule(closeBTTask,resetTime*1000L);
        Log.d(TAG,"Scheduling closeBTTask="+System.identityHashCode(closeBTTask));
    }


    /**
     * Null before the first start and after destroy.
     */
    public static LdmDeviceManager<GeniDeviceAddress, GeniDevice> getDeviceManager() {
        return geniDeviceManager;
    }

    public static GeniSerialComm getGeniSerialComm() {
        return geniSerialComm;
    }

    /**
     * Tears down in reverse order of creation, the manager before the link it was built on, then
     * calls onWorkerStop and clears the listener so a second destroy does not notify again.
     */
    public static void destroy() {
        if (geniDeviceManager != null) {
            geniDeviceManager.destroy();
            geniDeviceManager = null;
        }
        if (geniSerialComm != null) {
            geniSerialComm.destroy();
            geniSerialComm = null;
        }
        if (geniWorkerListener != null) {
            geniWorkerListener.onWorkerStop();
            geniWorkerListener = null;
        }
    }

    /**
     * A null listener only clears the stored one; a listener with a null context is stored, but
     * nothing starts and onWorkerStart is not called.
     */
    public static void setListener(GeniWorkerListener listener, Context context) {
        Log.i(TAG, "GeniWorkerListener " + listener);
        geniWorkerListener = listener;

        if (listener != null) {
            if (context != null) {
                workerContext = context;
                startWorkerTasks();
                geniWorkerListener.onWorkerStart();
            }
        }
    }
}
