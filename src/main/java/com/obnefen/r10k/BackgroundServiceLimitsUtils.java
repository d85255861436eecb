/*
 * Builds the ongoing service-category notification shown while the app runs a foreground service,
 * in two forms. getNotification builds it and posts it, while getNotificationFMBuilder returns an
 * unbuilt builder for the caller to finish. Both make a PendingIntent that opens R10KActivityBase.
 * On Android O and later, both first register the channel from getNotificationChannel, because a
 * builder there needs a channel ID. The posting ID is static state set by getNotificationId, so
 * that call must come before getNotification for the notice to use the caller's ID; until then it
 * posts under 0.
 */
package com.obnefen.r10k;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.soldarel.go.R;

public class BackgroundServiceLimitsUtils {
    /**
     * Serves both as the channel ID and as the log tag for the failures caught below.
     */
    private static final String CHANNEL_ID = "Foreground Service Channel";

    private static int NOTIFICATION_ID = 0;
    /**
     * Holds the last notification built. getNotification returns it even when building fails, so
     * after a failure the caller gets the previous notification, or null if none was ever built.
     */
    private static Notification notification = null;

    public static Notification getNotification(Context ctx,
                                               String title,
                                               String body)
    {
        try {
            final Intent notificationIntent = new Intent(ctx, R10KActivityBase.class);

            final PendingIntent pendingIntent = R10kPendingIntentUtils.getIntent(ctx, 0, notificationIntent, 0);

            final NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            // Below Android O there are no channels, so an empty ID is passed. From O on, the
            // channel is created on every call before the builder uses it.
            String NOTIFICATION_CHANNEL_ID = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getNotificationChannel(notificationManager,ctx):  "";

            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID);

            // Lollipop and later get the launcher foreground icon tinted with the launcher
            // background color; older versions use a separate drawable and no color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification = notificationBuilder.setOngoing(true)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setSmallIcon(R.mipmap.ic_launcher_foreground)
                        .setColor(ContextCompat.getColor(ctx, R.color.ic_launcher_background))
                        .setContentIntent(pendingIntent)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();

            } else {
                notification = notificationBuilder.setOngoing(true)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setSmallIcon(R.drawable.go_remote1_notification_icon)
                        .setContentIntent(pendingIntent)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
            }
            // Posting here makes the notice appear even if the caller never starts a foreground
            // service with it; it replaces any earlier notice posted under the same ID.
            notificationManager.notify(NOTIFICATION_ID, notification);
        }catch (Exception e){
            Log.d(CHANNEL_ID,"Error in Notification "+e.getCause());
        }
        return notification;
    }


    /**
     * Same setup as getNotification, but with low priority and nothing posted. The builder itself
     * is returned so the caller can add to it before building, or null if any step throws.
     */
    public static NotificationCompat.Builder getNotificationFMBuilder(Context ctx, String title, String body){
        NotificationCompat.Builder notificationBuilder = null;
        try {
            final Intent notificationIntent = new Intent(ctx, R10KActivityBase.class);

            final PendingIntent pendingIntent = R10kPendingIntentUtils.getIntent(ctx, 0, notificationIntent, 0);

            final NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            String NOTIFICATION_CHANNEL_ID = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? getNotificationChannel(notificationManager,ctx):  "";

            notificationBuilder = new NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setContentTitle(title)
                        .setContentText(body)
                        .setSmallIcon(R.mipmap.ic_launcher_foreground)
                        .setColor(ContextCompat.getColor(ctx, R.color.ic_launcher_background))
                        .setContentIntent(pendingIntent)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setOngoing(true)
                        .setPriority(Notification.PRIORITY_LOW);

            } else {
                notificationBuilder.setOngoing(true)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setSmallIcon(R.drawable.go_remote1_notification_icon)
                        .setContentIntent(pendingIntent)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setOngoing(true)
                        .setPriority(Notification.PRIORITY_LOW);
            }

        }catch (Exception e){
            Log.d(CHANNEL_ID,"Error in Notification "+e.getCause());
            notificationBuilder = null;
        }
        return notificationBuilder;
    }

    /**
     * Acts as a setter despite the name: it stores the ID for later posts by getNotification and
     * returns the same value so it can be used inline. For example, passing 7 records 7 and
     * returns 7.
     */
    public static int getNotificationId(int foregorundServiceNotificationId) {
        NOTIFICATION_ID=foregorundServiceNotificationId;
        return foregorundServiceNotificationId;
    }

    /**
     * Needs Android O or later, since NotificationChannel does not exist earlier; the callers here
     * guard it with an SDK check. The channel is named from a string resource in another package's
     * R class, and the method always returns the fixed CHANNEL_ID.
     */
    public static String getNotificationChannel(NotificationManager notificationManager,Context context){
        final String appName = context.getResources().getString(com.ti.ti_oad.R.string.app_name);

        final NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, appName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(notificationChannel);
        return  CHANNEL_ID;
    }
}
