/*
 * Full-screen widget shown after a firmware update. It inflates the firmware layout with the "up
 * to date" image and chooses a success message from how many updates the context's recipe response
 * lists. Its OK button sends one direct GENI telegram that resets the device. The reply to that
 * telegram is only logged by an inner status handler, which changes no widget state.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.firmware.response.GetRecipeResponse;
import com.obnefen.r10k.firmware.response.Update;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;

import java.util.ArrayList;
import java.util.List;

public class FirmwareUpdateSuccessWidget extends GuiWidget {

    @Override
    public App getAppKind() {
        // Declares this widget as belonging to the remote app kind.
        return App.REMOTE;
    }

    protected TextView firmware_success;
    protected ImageView firmware_progress;
    protected Button firmwareUpdate;
    protected Context context;


    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        // The default action bar is cleared of all items and returned, so this screen shows an
        // empty bar.
        defBar.clear();
        return defBar;
    }

    public FirmwareUpdateSuccessWidget(GuiContext gc, String name, int id) {
        super(gc, "Firmware", id);

    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {

        super.showAsRootWidget(rootLayout);
        // The context is taken from the root layout so inflation uses the same context as the
        // views it is added to.
        context = rootLayout.getContext();

        ViewGroup.inflate(context, R.layout.firmware_layout, rootLayout);
        firmware_success = (TextView) rootLayout.findViewById(R.id.firmware_update_textview);
        firmware_progress = (ImageView) rootLayout.findViewById(R.id.firmware_progress);
        // The layout's progress image is replaced with the "up to date" drawable, whatever the
        // recipe holds.
        firmware_progress.setImageResource(R.drawable.firmware_uptodate);
        firmwareUpdate = (Button)rootLayout.findViewById(R.id.firmware_update_button);

        // Any exception while reading the recipe is caught and ignored, so the OK button below is
        // still labelled and wired.
        try{
            GetRecipeResponse response = gc.getRecipeResponse();
            if (response != null && response.getRecipe() != null) {
                List<Update> updates = response.getRecipe().getUpdates();
                if (updates != null && updates.size() > 0) {
                    // Exactly one update shows the plain success text, two or more show the "one
                    // more up to date" text. A null or empty list leaves the layout's default
                    // text.
                    if (updates.size() == 1) firmware_success.setText(R.string.firmware_update_success);
                    else firmware_success.setText(R.string.firmware_onemore_uptodate);
                }
            }
        }catch (Exception e){

        }
        firmwareUpdate.setText(R.string.general_ok);
        firmwareUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing OK sends the reset telegram on every click; the widget itself is not
                // finished here.
                buildResetTelegram();
            }
        });
    }


    private void buildResetTelegram(){
        byte[] payload = new byte[1];
        payload[0] = (byte) 1;
        // Falls back to handle 32 when no current device is set. Otherwise the current device is
        // cast to `GeniDevice`, so a device of another type would throw outside the try block.
        byte deviceHandle = (byte) 32;
        if (gc.hasCurrentDevice()) {
            deviceHandle = ((GeniDevice) gc.getCurrentDevice()).getAddress().getDeviceHandle();
        }
        try{

            GeniBuilder apdu = new GeniBuilder((byte) 39, (byte) 1, deviceHandle);
            // 3,2 lcts, and device reset
            apdu.addAPDU(3, 2, payload);
            // `close()` must come after all APDUs are added, since `asTelegram()` is taken from
            // the closed builder.
            GeniTelegram telegram = apdu.close().asTelegram();
            List<GeniTelegram> telToSend = new ArrayList<>();
            telToSend.add(telegram);
            ResetLdmRequestSetStatusHandler requestHandler = new ResetLdmRequestSetStatusHandler();
            // The single telegram is sent as a one-element list, together with the handler that
            // receives its outcome.
            gc.sendDirectTelegrams(telToSend, requestHandler, 1000);

        }catch (Exception e){
            // Any failure while building or sending is logged with the exception message and not
            // retried.
            Log.e("Error", e.getMessage());
        }

    }


    /**
     * Outcome handler for the reset telegram. Every callback only logs under the tag "Rest".
     * `telegramTimedOut` returns false and `geniReply` returns null, whatever the reply or
     * checksum.
     */
    private class ResetLdmRequestSetStatusHandler implements LdmRequestSetStatusHandler{

        @Override
        public void requestCompleted() {
            Log.d("Rest", "requestCompleted");
        }

        @Override
        public void requestTimedOut() {
            Log.d("Rest", "requestTimedOut");
        }

        @Override
        public void telegramRejected(GeniTelegram request, GeniTelegram replay) {
            Log.d("Rest", "telegramRejected");
        }

        @Override
        public boolean telegramTimedOut(GeniTelegram request) {
            Log.d("Rest", "telegramTimedOut");
            return false;
        }

        @Override
        public GeniTelegram geniReply(GeniTelegram txTelegram, GeniTelegram rxTelegram, LdmValues replyMeasure, boolean isChecksumOK) {
            Log.d("Rest", "geniReply");
            return null;
        }
    }
}
