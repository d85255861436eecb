/*
 * Builds and shows the firmware-update dialogs for the current `GuiContext`: the offer to update,
 * the abort and connection-failure prompts, the error and restart messages, and the final success
 * notice. Each method creates a fresh `R10kDialog`, sets its texts and button listeners, and calls
 * `show()`. Each listener hides the dialog before it acts. Outcomes go back either through the
 * caller's `CallBackResponse` or by entering or finishing a widget on the shared `guicontext`. The
 * `id` and `ecuBoardName` passed to the constructor are reused when the offer dialogs open the
 * next firmware widget, which gets `id + 1`.
 */
package com.obnefen.r10k.gui;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.ServiceUtils;
import com.obnefen.r10k.bt.BLEUtils;
import com.obnefen.r10k.firmware.CallBackResponse;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.gui.security.PinDialog;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;

public class FirmwareDialogs {

    /**
     * Application context kept from construction; none of the dialog methods here read it, since
     * they build everything through `guicontext`.
     */
    Context appContext;

    GuiContext guicontext;

    /**
     * Base widget id; the firmware widgets opened from the offer dialogs get `id + 1`, so an id of
     * 4 yields a child widget id of 5.
     */
    int id;

    String ecuBoardName;

    boolean isFromOffineFlow;

    public FirmwareDialogs(GuiContext gc, Context context, int id, String ecuBoardName) {
        guicontext = gc;
        appContext = context;
        this.id = id;
        this.ecuBoardName = ecuBoardName;
    }

    public FirmwareDialogs(GuiContext gc, Context context, int id, String ecuBoardName, boolean isFromOfflineFlow) {
        guicontext = gc;
        appContext = context;
        this.id = id;
        this.ecuBoardName = ecuBoardName;
        isFromOffineFlow = isFromOfflineFlow;
    }

    /**
     * The flag passed in here, not the field set by the five-argument constructor, is the one
     * forwarded to the progress widget.
     */
    public void showUpdateFirmwareDialog(boolean isFromOfflineFlow) {
        final R10kDialog dialog = guicontext.createDialog();

        dialog.setTitle(R.string.firmware_update);
        dialog.setYesButtonText(R.string.general_proceed);
        // The image text is shown only for RedWolf products, the same test that later decides
        // whether Proceed is enabled.
        dialog.showImageText(LdmUtils.isRedWolfProduct(guicontext.getCurrentMeasurements()));
        dialog.setNoListener(() -> {
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("cancelClicked", "widgetName", "updateFirmwareAlert");
            dialog.hide();
        });

        // Proceed is disabled only when the product is RedWolf and every link (handler, connected
        // gateway, its `BluetoothDevice`) is non-null and the device reports `BOND_NONE`. If any
        // link is null the chain short-circuits into the enabled branch. For example, a RedWolf
        // product with no BLE handler still gets an active Proceed button.
        if (LdmUtils.isRedWolfProduct(guicontext.getCurrentMeasurements()) && null != BLEUtils.getInstance().getBleHandler(guicontext) && null != BLEUtils.getInstance()
                .getBleHandler(guicontext).getConnectedGFBGateway() && null != BLEUtils.getInstance().getBleHandler(guicontext).getConnectedGFBGateway()
                .getGFBGateway() && BLEUtils.getInstance().getBleHandler(guicontext).getConnectedGFBGateway().getGFBGateway()
                .getBondState() == BluetoothDevice.BOND_NONE) {
            // The disabled branch registers no yes listener, so the dimmed button has nothing to
            // run even if clicked.
            dialog.getYesButton().setAlpha((float) 0.8);
            dialog.getYesButton().setEnabled(false);
        } else {
            dialog.getYesButton().setAlpha(1);
            dialog.getYesButton().setEnabled(true);

            dialog.setYesListener(() -> {
                TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("proceedClicked", "widgetName", "updateFirmwareAlert");
                Log.i("FWUPDATE", "Proceed click time :" + Utils.getCurrentTime());
                dialog.hide();

                FirmwareProgressUIWidget firmwareUpdate = new FirmwareProgressUIWidget(guicontext, ecuBoardName, id + 1);
                // Needed to accommodate firmware update from offline flow case
                firmwareUpdate.setFromOfflineFlow(isFromOfflineFlow);

                // The progress widget gets `ecuBoardName` and `id + 1`; the flag must be set
                // before `enterGuiWidget` so the widget sees it from the start.
                guicontext.enterGuiWidget(firmwareUpdate);
            });
        }


        dialog.show();

        // The FM service is started as soon as the dialog is up, whichever button the user later
        // presses or whether Proceed is enabled at all.
        ServiceUtils.startFMService(guicontext);

    }

    /**
     * Unlike the other methods, this one also uses the `gc` argument, for the pump image and for
     * the Mixit and security checks. The dialog itself and the widget it opens still come from
     * `guicontext`.
     */
    public void showNewPumpUpdateFirmwareDialog(final GuiContext gc, LdmValues currentMeasurements) {
        final R10kDialog dialog = guicontext.createDialog();


        dialog.setTitle(R.string.firmware_new_update_dialog_title);
        dialog.setText(R.string.firmware_newversionupdatedescription);
        dialog.setYesButtonText(R.string.general_proceed);
        dialog.setNoButtonText(R.string.general_cancel);
        dialog.showImageNewPumpFirmwareUpdate(gc, currentMeasurements);

        dialog.setNoListener(() -> {
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("cancelClicked", "widgetName", "updateFirmwareAlert");
            dialog.hide();
        });

        dialog.setYesListener(() -> {
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("proceedClicked", "widgetName", "updateFirmwareAlert");
            dialog.hide();
            if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
                // For Mixit products the 8-bit initial-setup value is read. When it is 0 the
                // current widget is finished first, and the firmware widget is still entered
                // below.
                Integer measure = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), LdmUris.MIXIT_INITIAL_SETUP_VALUE, 0, 0);
                if (measure == 0)
                    gc.finishWidget();
            }
            // A PIN is required only when security validation is on and the device reports its
            // security as enabled. In that case the firmware widget is entered only from the PIN
            // callback, so a PIN dialog that never calls back never opens it.
            if (gc.isSecurityValidation() && isGoSecurityLocked()) {
                PinDialog pinDialog = gc.createPinDialog();
                pinDialog.showDialogFromListing(1, string -> {
                    FirmwareUpdateWidget firmwareUpdateWidget = new FirmwareUpdateWidget(guicontext, "Firmware", id + 1);
                    guicontext.enterGuiWidget(firmwareUpdateWidget);
                });
                pinDialog.show();
            } else {
                FirmwareUpdateWidget firmwareUpdate = new FirmwareUpdateWidget(guicontext, "Firmware", id + 1);
                guicontext.enterGuiWidget(firmwareUpdate);
            }
        });
        dialog.show();
    }


    // showing cancel dialog when pressed on back button on Firmware page
    public void showCancelDialogBackPressed(final CallBackResponse callBackResponse) {

        final R10kDialog dialog = guicontext.createDialog();

        dialog.setTitle(R.string.firmware_abort_update_title);
        dialog.setText(R.string.firmware_abort_update_message);
        dialog.setYesButtonText(R.string.firmware_abort);
        dialog.setNoButtonText(R.string.general_cancel);

        dialog.setNoListener(() -> {
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("cancelClicked", "widgetName", "abortUpdateAlert");
            dialog.hide();
            callBackResponse.onFailure();

        });

        dialog.setYesListener(() -> {
            TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("abortClicked", "widgetName", "abortUpdateAlert");
            dialog.hide();
            callBackResponse.onSuccess();
        });

        dialog.show();
    }

    // showing Dialog when we get error while updating firmware.
    public void showConnectionFailedDialog(final CallBackResponse callBackResponse) {

        final R10kDialog dialog = guicontext.createDialog();

        dialog.showImageFirmwareDialog("connection");
        dialog.setText(R.string.firmware_connection_failed_message);
        dialog.setYesButtonText(R.string.conn_lost_radio_retry);
        dialog.setNoButtonText(R.string.general_cancel);

        dialog.setNoListener(() -> {
            dialog.hide();
            callBackResponse.onFailure();

        });

        dialog.setYesListener(() -> {
            dialog.hide();
            callBackResponse.onSuccess();
        });

        dialog.show();
    }

    // On either button we finish the widget.
    public void showUpdateFailedErrorDialog() {

        final R10kDialog dialog = guicontext.createDialog();

        dialog.showImageFirmwareDialog("update");
        dialog.setText(R.string.firmware_update_failed_message);
        dialog.setYesButtonText(R.string.conn_lost_radio_retry);
        dialog.setNoButtonText(R.string.general_cancel);

        dialog.setNoListener(() -> {
            dialog.hide();
            guicontext.widgetFinished();

        });

        dialog.setYesListener(() -> {
            dialog.hide();
            guicontext.widgetFinished();
        });

        dialog.show();
    }

    /**
     * Variant with caller-supplied text and a single OK button, which finishes the widget just as
     * both buttons of the no-argument version do.
     */
    public void showUpdateFailedErrorDialog(String errorMessage) {
        final R10kDialog dialog = guicontext.createDialog();
        dialog.setTitle(R.string.general_error);
        dialog.setText(errorMessage);
        dialog.setYesButtonText(R.string.general_ok);

        dialog.setYesListener(() -> {
            dialog.hide();
            guicontext.widgetFinished();
        });

        dialog.show();
    }

    // Set the error message when error occurs while restarting the pump.
    public void showUpdateRestartErrorDialog() {

        final R10kDialog dialog = guicontext.createDialog();

        dialog.setTitle(R.string.general_error);
        dialog.setText(R.string.firmware_restart_pump_message);
        dialog.setYesButtonText(R.string.general_ok);

        dialog.setYesListener(() -> {
            dialog.hide();
            guicontext.widgetFinished();
        });

        dialog.show();
    }


    // Success dialog shown on completing the Firmware update of Ecu's
    public void showUpdateSuccessDialog(CallBackResponse response) {
        // The page is tracked before the dialog is built, so it is recorded even if showing the
        // dialog fails.
        TrackerUtils.getTrackerInstance().trackPage("successFirmwareDialogShown");

        final R10kDialog dialog = guicontext.createDialog();

        // Back cannot dismiss this dialog, so OK is the only way to reach `response.onSuccess()`.
        dialog.cancelDialogOnBack(false);
        dialog.setTitle(R.string.firmware_update);
        dialog.setText(R.string.firmware_update_success);
        dialog.setTextAtCenter();
        dialog.setYesButtonText(R.string.general_ok);

        dialog.setYesListener(() -> {
            TrackerUtils.getTrackerInstance().trackEvent("okClicked");
            dialog.hide();
            response.onSuccess();
        });

        dialog.show();
    }

    /**
     * Returns true/false based on current devices security value.
     */
    protected boolean isGoSecurityLocked() {
        // A missing measure counts as unlocked. The scaled value is truncated to int before the
        // comparison, so 1.0 means locked while 0.0, or a fraction such as 0.4, means unlocked.
        LdmMeasure measure = guicontext.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_GO_SECURITY_ENABLED_DISABLED);
        if (measure != null && (int) measure.getScaledValue() != 0) {
            return true;
        }
        return false;
    }
}
