/*
 * Bound service that hands every client the same GeniLocalBinder. After a client unbinds, it
 * closes the Bluetooth connection and stops itself once a configurable delay passes without a
 * rebind. On Android O and later it runs in the foreground with a notification from creation until
 * a bind, and again after each unbind. onStartCommand lazily creates the shared
 * DongleRadioKeyStorage and passes the app's memory class to GeniLogicalMappingRegistry. onDestroy
 * releases the storage, the timer and the binder.
 */
package com.obnefen.r10k;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.geni.GeniLocalBinder;
import com.obnefen.r10k.ldm.geni.GeniLogicalMappingRegistry;

import java.util.Timer;
import java.util.TimerTask;

public class GeniService extends Service {
    private static final String TAG = "GeniService";
    /**
     * Shared static field, created in onStartCommand only when null, and closed and reset to null
     * in onDestroy, so it is null before the first start command.
     */
    public static DongleRadioKeyStorage dongleRadioKeyStorage;
    private Timer closeBTTimer = new Timer("closeBTTimer");
    /**
     * Holds the most recently scheduled close task; a queued task acts only while it is still the
     * one stored here, so setting this to null disarms it without cancelling it.
     */
    private TimerTask closeBTTask = null;

    private GeniLocalBinder mBinder;

    /*
     * Every bind request gets the same binder.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        stopForeground(true);
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Notification notification = BackgroundServiceLimitsUtils
                    .getNotification(this, getResources().getString(
                            R.string.foreground_notification_title), getResources()
                            .getString(
                                    R.string.foreground_notification_text_geniservice));
            startForeground(BackgroundServiceLimitsUtils.getNotificationId(101),
                    notification);
        }

        mBinder = new GeniLocalBinder();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.v(TAG, "onStartCommand");
        if (dongleRadioKeyStorage == null) {
            dongleRadioKeyStorage = new DongleRadioKeyStorage(this);
        }

        configureRegistryCacheSize();

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until a new start request arrives.
        return START_NOT_STICKY;
    }

    /**
     * GeniLogicalMappingRegistry cache size is controlled by the memory class of the application
     */
    private void configureRegistryCacheSize() {
        final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        Log.v(TAG, "applicationMemoryClass=" + memoryClass);
        GeniLogicalMappingRegistry.setApplicationMemoryClass(memoryClass);
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy");
        super.onDestroy();
        closeBTTask = null;
        // A cancelled Timer rejects new tasks; this runs only in onDestroy, after which no unbind
        // on this instance schedules another.
        closeBTTimer.cancel();

        if (dongleRadioKeyStorage != null) {
            dongleRadioKeyStorage.close();
        }

        dongleRadioKeyStorage = null;

        mBinder.destroy();
        mBinder = null;
    }

    @Override
    public void onRebind(final Intent intent) {
        super.onRebind(intent);
        stopForeground(true);
        Log.d(TAG, "onReBind");
        // Clearing the field disarms any pending close task: it stays queued, but when it fires it
        // finds closeBTTask no longer equal to itself and does nothing, so a client that rebinds
        // within the delay keeps the connection open.
        closeBTTask = null;
        closeBTTimer.purge();
    }

    /** Return true, ensure that onRebind will be called when there is a new client */
    @Override
    public boolean onUnbind(final Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final Notification notification = BackgroundServiceLimitsUtils
                    .getNotification(this, getResources().getString(
                            R.string.foreground_notification_title), getResources()
                            .getString(
                            R.string.foreground_notification_text_geniservice));
            startForeground(BackgroundServiceLimitsUtils.getNotificationId(101),
                    notification);
        }

        super.onUnbind(intent);
        Log.d(TAG, "onUnBind");
        startCloseBTTask();
        return true;
    }

    private void startCloseBTTask() {
        closeBTTimer.purge();
        // Replacing the field before scheduling makes any older task still pending fail its
        // identity check, so only the newest task can close the connection.
        closeBTTask = new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "closeBTTask=" + System.identityHashCode(closeBTTask)
                        + ", this=" + System.identityHashCode(this));
                // Inside run, this is the TimerTask rather than the service, so the check compares
                // the task with the field.
                if (closeBTTask == this) {
                    Log.d(TAG, "closeBTTask=" + System.identityHashCode(closeBTTask)
                            + ", this=" + System.identityHashCode(this) + "Closing!");
                    mBinder.getGeniSerialComm().closeBluetoothConnection();
                    stopSelf();
                }
            }
        };
        // Delay in seconds from preferences, defaulting to 180; multiplying by 1000L gives 180000
        // ms in long arithmetic, so large settings cannot overflow int.
        int secondsBeforeReset = R10KApplication.getSharedPreferencesSingleton()
                .getInt("preference.second.before.reset", 180);
        closeBTTimer.schedule(closeBTTask, secondsBeforeReset * 1000L);
        Log.d(TAG, "Scheduling closeBTTask=" + System.identityHashCode(closeBTTask));
    }

}
