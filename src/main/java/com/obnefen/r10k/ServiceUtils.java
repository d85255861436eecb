package com.obnefen.r10k;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.obnefen.r10k.firmware.FirmwareService;
import com.obnefen.r10k.gui.GuiContext;

/**
 * Starts the app's services. Every service of the app calls startForeground when it is created,
 * so from API 26 on they are started as foreground services.
 */
public class ServiceUtils {

    public static void startService(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Starts the firmware service and binds it through the firmware view model, whose connection
     * hands the binder to the firmware screens.
     */
    public static void startFMService(GuiContext gc) {
        Context context = gc.getContext();
        Intent intent = new Intent(context, FirmwareService.class);
        startService(context, intent);
        context.bindService(intent, gc.getFirmwareViewModel().getServiceConnection(), Context.BIND_AUTO_CREATE);
    }
}
