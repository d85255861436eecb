/*
 * Asks the user to confirm a factory reset and, once confirmed, sends one reset telegram straight
 * to the device. Cancel only tracks the click and closes the dialog. Reset tracks the click,
 * closes the dialog and then builds and sends the telegram. When the request completes, the inner
 * handler refreshes the device state on the UI thread so the screens show the reset values.
 * Timeouts and rejections are ignored.
 */
package com.obnefen.r10k.gui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;

import java.util.ArrayList;
import java.util.List;

public class FactoryResetDialog extends Dialog {

    /**
     * Timeout handed to sendDirectTelegrams together with the reset telegram.
     */
    private final static int COMMAND_TIMEOUT = 1000;

    private final GuiContext gc;


    public FactoryResetDialog(Context context, GuiContext gc) {
        super(context);
        this.gc = gc;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Runs each time the dialog is created, so every showing is tracked as a page view.
        TrackerUtils.getTrackerInstance().trackPage("resetUserSettingAlertShown");

        // The window feature must be requested before setContentView; Android throws if content is
        // already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the shape of the inflated layout show instead of
        // the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_factory_reset);
        // Touching outside the dialog no longer closes it; the back key still closes it through
        // the onBackPressed override below.
        setCancelable(false);

        final Button cancel = findViewById(R.id.usetemp_dialog_cancel);
        cancel.setOnClickListener(view ->{
                    TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("cancelClicked","widgetName","resetUserSettingsToFactoryAlert");
                    dismiss();
                }
        );

        final Button reset = findViewById(R.id.usetemp_dialog_reset);
        reset.setOnClickListener(view -> {
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("resetClicked","widgetName","resetUserSettingsToFactoryAlert");
            // The dialog is dismissed first, so it is already gone while the telegram is built and
            // sent.
            dismiss();
            factoryReset();
        });
    }

    private void factoryReset() {
       // The target is the current device's handle, narrowed to a byte, which keeps only its low 8
       // bits; with no current device the fixed fallback 32 is used. The cast assumes the current
       // device is a GeniDevice.
       byte destination =gc.hasCurrentDevice() ?   (byte) ((GeniDevice) gc.getCurrentDevice()).getAddress().getDeviceHandle() :(byte)  32;
        GeniBuilder builder = new GeniBuilder((byte) 39, (byte) 1, destination);
        byte[] payload = new byte[]{4};
        // Adds one APDU whose payload is a single byte; close() finishes the frame before it is
        // turned into a telegram.
        builder.addAPDU(0x03, 0x02, payload);
        GeniTelegram commands = builder.close().asTelegram();

        List<GeniTelegram> commandsList = new ArrayList<>();
        commandsList.add(commands);
        SendCommandsStatusHandler sendCommandsStatusHandler = new SendCommandsStatusHandler();
        gc.sendDirectTelegrams(commandsList, sendCommandsStatusHandler, COMMAND_TIMEOUT);

    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog without sending anything, even though setCancelable(false) is in
        // force.
        dismiss();
    }

    /**
     * Once the reset is sent, the pump's values are read anew, so its screens show the reset settings. Timeouts and
     * rejections are ignored; telegramTimedOut returns false.
     */
    private class SendCommandsStatusHandler implements LdmRequestSetStatusHandler {

        @Override
        public GeniTelegram geniReply(GeniTelegram geniTelegram, GeniTelegram geniTelegram1, LdmValues ldmValues, boolean b) {
            return null;
        }

        @Override
        public void requestCompleted() {
            // Hands doUpdateGeniState to the UI thread so the refresh of the device state runs
            // there.
            gc.runOnUiThread(gc::doUpdateGeniState);
        }

        @Override
        public void requestTimedOut() {

        }



        @Override
        public void telegramRejected(GeniTelegram geniTelegram, GeniTelegram geniTelegram1) {

        }

        @Override
        public boolean telegramTimedOut(GeniTelegram geniTelegram) {
            return false;
        }
    }
}
