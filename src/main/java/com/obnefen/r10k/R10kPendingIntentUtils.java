/*
 * Creates activity PendingIntents, adding FLAG_IMMUTABLE to the caller's flags on Android 12 (API
 * level S) and later, where a mutability flag must be set.
 */
package com.obnefen.r10k;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class R10kPendingIntentUtils {

    public static PendingIntent getIntent(Context context, int requestCode, Intent notificationIntent, int flags) {
        return PendingIntent.getActivity(context,
                requestCode,
                notificationIntent,
                R10kPendingIntentUtils.getFlags(flags));
    }

    public static int getFlags(int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }
}
