/*
 * Builds yes/no confirmation dialogs for leaving a receive, download, extraction or transfer that
 * is under way. Each method sets static flags on the matching progress widget when the dialog
 * opens. No puts them back, and Yes cancels the work and calls widgetFinished on the GUI context.
 * The flags live on GscReceiveProgressWidget, GscProgressWidget and GscTransferProgressWidget, so
 * these dialogs and those widgets share them.
 */
package com.obnefen.r10k.gui.gsc;

import android.content.Context;
import android.content.Intent;

import com.soldarel.go.R;
import com.obnefen.r10k.FileUtils;
import com.obnefen.r10k.gsc.GscDownloadHelper;
import com.obnefen.r10k.gsc.parser.GscDownloadService;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10kDialog;

import java.io.File;

public class GscInterruptDialogs {

    private final GuiContext guicontext;
    /**
     * Used only to stop the download service.
     */
    private final Context appContext;

    public GscInterruptDialogs(GuiContext gc, Context context) {
        this.guicontext = gc;
        this.appContext = context;
    }

    public void showCancelDialogBackPressed() {
        final R10kDialog dialog = guicontext.createDialog();
        dialog.setText(R.string.gsc_my_files_saving_cancel_uploading_message);
        dialog.setTitle(R.string.gsc_transfer_reset_caution_dialog_title);
        dialog.setYesButtonText(R.string.Yes);
        dialog.setNoButtonText(R.string.No);
        dialog.setNoListener(() -> {
            dialog.hide();
            // Declining clears the stop-receive flag that was set when the dialog opened.
            GscReceiveProgressWidget.setStopReceive(false);
        });

        dialog.setYesListener(() -> {
            dialog.hide();
            // The read task is cancelled and receiving disabled only when a task exists, but the
            // widget is finished either way.
            if (GscReceiveProgressWidget.getGscConfigurationReadTask() != null) {
                GscReceiveProgressWidget.getGscConfigurationReadTask().Cancel();
                GscReceiveProgressWidget.setReceiveEnable(false);
            }
            guicontext.widgetFinished();

        });
        // Set before show, so the flag is true for as long as the dialog is open.
        GscReceiveProgressWidget.setStopReceive(true);
        dialog.show();
    }

    public void showStopDownloadDialog() {
        final R10kDialog dialog = guicontext.createDialog();
        dialog.setText(R.string.gsc_download_libary_cancel_downloading_message);
        dialog.setTitle(R.string.gsc_download_libary_no_internet_title);
        dialog.setYesButtonText(R.string.Yes);
        dialog.setNoButtonText(R.string.No);
        dialog.setNoListener(() -> {
            dialog.hide();
            GscProgressWidget.setStopDownload(false);
            // Declining clears the stop flag and the popup flag, and turns the back action on
            // again.
            GscProgressWidget.setDownloadBackEnable(true);
            GscProgressWidget.sendPopupmessage(false);
        });

        dialog.setYesListener(() -> {
            GscProgressWidget.sendPopupmessage(false);
            dialog.hide();
            GscProgressWidget.setDownloadBackEnable(false);
            GscProgressWidget.setStopDownload(true);
            // Accepting deletes the partial temp file if present and stops the download service.
            // Only after that is the download marked cancelled and the widget finished.
            File partialfile = new File(GscDownloadHelper.getGSCConfigTempFileName());
            if (partialfile.exists())
                FileUtils.deleteFile(partialfile);
            appContext.stopService(new Intent(appContext, GscDownloadService.class));
            GscProgressWidget.setCancelDownload(true);
            guicontext.widgetFinished();
        });
        // Both flags are set before show, so they hold while the dialog is visible.
        GscProgressWidget.sendPopupmessage(true);
        GscProgressWidget.setStopDownload(true);
        dialog.show();
    }


    public void showExtractingDataDialog() {
        final R10kDialog dialog = guicontext.createDialog();
        dialog.setText(R.string.gsc_download_libary_cancel_extraction_message);
        dialog.setTitle(R.string.gsc_transfer_reset_caution_dialog_title);
        dialog.setYesButtonText(R.string.Yes);
        dialog.setNoButtonText(R.string.No);

        dialog.setNoListener(() -> {
            // Here declining sets the extracting flag true, and accepting sets it false.
            GscProgressWidget.setExtracting(true);
            GscProgressWidget.sendPopupmessage(false);
            dialog.hide();
        });

        dialog.setYesListener(() -> {
            dialog.hide();
            // The widget is finished before the flags are reset and the service is stopped.
            guicontext.widgetFinished();
            GscProgressWidget.sendPopupmessage(false);
            GscProgressWidget.setExtracting(false);
            appContext.stopService(new Intent(appContext, GscDownloadService.class));
        });
        dialog.show();
        // Unlike the download dialog, the popup flag is set only after show.
        GscProgressWidget.sendPopupmessage(true);
    }

    public void showStopTransferDialog() {
        final R10kDialog dialog = guicontext.createDialog();
        dialog.setText(R.string.gsc_transfer_cancel_downloading_message);
        dialog.setTitle(R.string.gsc_transfer_reset_caution_dialog_title);
        dialog.setYesButtonText(R.string.Yes);
        dialog.setNoButtonText(R.string.No);
        dialog.setNoListener(() -> {
            dialog.hide();
            GscTransferProgressWidget.setStopTransfer(false);
        });

        dialog.setYesListener(() -> {
            dialog.hide();
            // The cancel flag is reset to false once a write task is cancelled, so it stays true
            // only when no write task exists.
            GscTransferProgressWidget.setCancelTransfer(true);
            if (GscTransferProgressWidget.gscConfigurationWriteTask != null) {
                GscTransferProgressWidget.gscConfigurationWriteTask.cancelTask();
                GscTransferProgressWidget.setCancelTransfer(false);
            }
            GscTransferProgressWidget.setGSCTransferEnable(false);
            guicontext.widgetFinished();
        });
        // Set before show, and cleared again only by the No listener.
        GscTransferProgressWidget.setStopTransfer(true);
        dialog.show();
    }
}
