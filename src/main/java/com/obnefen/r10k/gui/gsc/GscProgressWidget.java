/*
 * Shows the progress of downloading a library file and then extracting it, and drives
 * GscDownloadService through Android Messengers. showAsRootWidget resets the shared flags, shows
 * the downloading state, starts the service and binds to it. onServiceConnected wraps the binder
 * in mService and registers mMessenger as the reply channel. From then on, IncomingHandler turns
 * each status and percentage message into a redrawn bar, a swap of the temporary configuration
 * file, a dialog, or the end of the widget, with handleDownloadResponse holding the outcome logic.
 * The static flags and the static mService are shared with other classes and with the static
 * sendPopupmessage, and onBackPressed chooses its dialog by isExtracting.
 */
package com.obnefen.r10k.gui.gsc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.ServiceUtils;
import com.obnefen.r10k.gsc.GscConfigurationUpdateTask;
import com.obnefen.r10k.gsc.GscDownloadHelper;
import com.obnefen.r10k.gsc.parser.GscDownloadService;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kDialog;

import java.io.File;

/**
 * @Class GscProgressWidget.
 * @Description Its a  GUI Widget to handle the GSC Download/Extracting Progress.
 */
public class GscProgressWidget extends GuiWidget

{
    public static String GSCFILEINDEX="GSCFileIndex.xml";
    /**
     * These static flags outlive any one widget and can be changed through the setters below, so
     * showAsRootWidget resets cancelDownload and stopDownload to false and isDownloadBackEnable to
     * true on every start.
     */
    public static boolean cancelDownload = false;
    private static final String TAG = "GscProgressWidget";
    public static boolean stopDownload = false;
    public static boolean isDownloadBackEnable = false;
    /**
     * Set to true only when the service reports INIT EXTRACTING or EXTRACTING. While it is true,
     * back press shows the extraction dialog instead of the cancel confirmation.
     */
    public static boolean isExtracting = false;
    private Context context;
    private LinearLayout gscProgressContainer1;
    private ImageView pumpImageView;
    private ImageView progressBarImage;
    private ImageView progressValueImage;
    private TextView description;
    private TextView progressValueView;
    private ViewGroup layout;
    /**
     * Last percentage drawn. It starts at 0, so the updateProgressBarImage(0) call in
     * showAsRootWidget returns at once on a fresh widget and draws nothing.
     */
    private int progressValue = 0;
    /**
     * Sent as replyTo so the service's messages reach IncomingHandler. The Handler is built with
     * the looper of the thread that creates the widget, so replies are handled on that thread.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Holds the last DOWNLOADING or EXTRACTING status that was applied. Repeats of the same status
     * then leave the icon and text alone, and it is never cleared afterwards.
     */
    private String mOldStatus = "";
    /**
     * Static so that the static sendPopupmessage can reach it. It is null until onServiceConnected
     * and again after a disconnect, and every send first checks it for null.
     */
    static Messenger mService;

    /**
     * The widget id is always "GSCDownloadProgress", and myFilePreName is not stored.
     */
    public GscProgressWidget(GuiContext gc, String myFilePreName, int parentId)
    {
        super(gc, "GSCDownloadProgress", parentId);
    }

    public static void setCancelDownload(boolean flag)
    {
        cancelDownload = flag;
    }

    public static void setStopDownload(boolean stopdownload)
    {
        stopDownload = stopdownload;
    }

    public static void setDownloadBackEnable(boolean isBackenable)
    {
        isDownloadBackEnable = isBackenable;
    }

    public static void setExtracting(boolean extracting)
    {
        isExtracting = extracting;
    }

    /**
     * Clears the default bar, so no actions are offered while the progress is shown.
     */
    @Override
    public R10kActionBar getActionBar(R10kActionBar defb)
    {
        R10kActionBar bar = defb;
        bar.clear();
        return bar;
    }

    @Override
    public App getAppKind()
    {
        return App.REMOTE;
    }

    /**
     * Always consumes the back press. During extraction it only shows the interrupt dialog.
     * Otherwise it pauses the download and asks for confirmation before cancelling. It reads
     * context, so it relies on showAsRootWidget having run.
     */
    @Override
    public boolean onBackPressed()
    {

        if (isExtracting)
        {
            GscInterruptDialogs gscInterruptDialogs = new GscInterruptDialogs(gc, context);
            gscInterruptDialogs.showExtractingDataDialog();
            return true;
        }
        else
        {

            final R10kDialog alertMessage = gc.createDialog();
            alertMessage.setText(R.string.gsc_download_libary_cancel_downloading_message);
            alertMessage.setTitle(R.string.gsc_download_libary_no_internet_title);
            alertMessage.setYesButtonText(R.string.Yes);
            alertMessage.setNoButtonText(R.string.No);
            // Choosing No resumes the download: it clears stopDownload, enables back again and
            // tells the service that the popup has closed.
            alertMessage.setNoListener(() ->
            {
                alertMessage.hide();

                stopDownload = false;
                isDownloadBackEnable = true;
                sendPopupmessage(false);
            });

            // Choosing Yes cancels the download. It unbinds first, which sends the unregister
            // message while mService is still connected, and then stops the service. After that it
            // deletes the partial temporary file, sets cancelDownload and finishes the widget.
            alertMessage.setYesListener(() ->
            {

                alertMessage.hide();
                stopDownload = true;
                isDownloadBackEnable = false;
                sendPopupmessage(false);
                doUnbindService();
                Context ctx = context.getApplicationContext();
                Intent intent = new Intent(ctx, GscDownloadService.class);
                ctx.stopService(intent);
                deleteTemporaryConfigurationFile();
                GscProgressWidget.setCancelDownload(true);
                gc.widgetFinished();
            });


            // Set before the dialog shows, so the download counts as stopped and the service hears
            // that the cancel popup is open for as long as the user decides. The No listener
            // undoes both.
            stopDownload = true;
            sendPopupmessage(true);
            alertMessage.show();
            return true;
        }

    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout)

    {
        super.showAsRootWidget(rootLayout);
        // The captured context is used by the back-press, handler and bind/unbind code, so those
        // must not run before this method.
        context = rootLayout.getContext();
        layout = inflateViewGroup(R.layout.gsc_progress_layout, rootLayout);
        pumpImageView = (ImageView) layout.findViewById(R.id.gsc_progress_pump);
        progressBarImage = (ImageView) layout.findViewById(R.id.gsc_progress_bar);
        progressValueView = (TextView) layout.findViewById(R.id.gsc_precentage_value);
        description = (TextView) layout.findViewById(R.id.gsc_description);
        Log.d("", "********* start display layout ");
        progressValueImage = (ImageView) layout.findViewById(R.id.gsc_progress_value_image);
        gscProgressContainer1 = (LinearLayout) layout.findViewById(R.id.gsc_progress_container);
        cancelDownload = false;
        stopDownload = false;
        isDownloadBackEnable = true;
        try
        {
            pumpImageView.setImageResource(R.drawable.gsc_download_progress_icon);
            description.setText(context.getString(R.string.gsc_download_library_downloading_message));
            updateProgressBarImage(0);
            // The service is started with the application context, and every stopService call
            // later uses the application context too.
            Context ctx = context.getApplicationContext();
            Intent newintent = new Intent(ctx, GscDownloadService.class);
            // Starts the GscDownloadService
            ServiceUtils   serviceUtils = new ServiceUtils();
            serviceUtils.startService(ctx, newintent);
            Log.i(TAG, "Service Started");
            // The service is both started and bound, and unbinding alone does not stop a started
            // service. That is why each terminal path calls stopService after doUnbindService.
            doBindService();
        } catch (Exception e)
        {
            Log.i(TAG, "Service exception ::: " + e.getMessage());
        }
    }

    /**
     * Scales the bar width to the container width and moves the percentage label and marker to the
     * bar's end. For example, with a 400 px container and value 25, percent is 0.25, so the bar
     * becomes 100 px wide and the label and marker get a 100 px left margin. Before layout the
     * container width is 0, so every width comes out as 0.
     */
    public void updateProgressBarImage(int value)
    {

        // Check to make sure you have actually changed the value of the bar
        if (progressValue == value)
            return;
        else
            progressValue = value;

        // The value is not clamped here. IncomingHandler only passes values from 1 to 100, but the
        // INIT EXTRACTING path and handleDownloadResponse pass values directly.
        float percent = value / 100f;
        progressValueView.setText(value + "%");
        double width = gscProgressContainer1.getWidth() * (percent);

        if (progressBarImage != null)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(progressBarImage.getLayoutParams());
            params.width = (int) width;
            progressBarImage.setLayoutParams(params);
            progressBarImage.invalidate();
        }
        if (progressValueView != null)
        {
            // A single params object, built from the marker image's params, is applied to both the
            // label and the marker, so they always share the same left margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(progressValueImage.getLayoutParams());
            int dis = (int) width;
            params.setMargins(dis, 0, 0, 0);
            progressValueView.setPadding(0, 6, 0, 0);
            progressValueView.setLayoutParams(params);
            progressValueView.invalidate();
            progressValueImage.setLayoutParams(params);
            progressValueImage.invalidate();
        }
    }

    /**
     * The path comes from GscDownloadHelper. If no file exists this does nothing, so repeated
     * calls are harmless, and the delete result is only logged.
     */
    private void deleteTemporaryConfigurationFile()
    {
        String fName = GscDownloadHelper.getGSCConfigTempFileName();
        File file = new File(fName);
        if (file.exists())
        {
            Log.d(TAG, "isDeleted:" + file.delete());
        }
    }

    /**
     * Maps a fixed response keyword, compared case-insensitively, to its outcome. IncomingHandler
     * passes only "download complated", "error", "ex-error" and "all complated". Any other string
     * falls through to the fatal error dialog.
     */
    private void handleDownloadResponse(String response)
    {

        if (response.equalsIgnoreCase("internet error"))
        {/* No Internet Connection*/
            // The temporary file is deleted both now and again on OK. The exists check makes the
            // second call a no-op.
            deleteTemporaryConfigurationFile();
            final R10kDialog alertMessage = gc.createDialog();
            alertMessage.setText(R.string.gsc_download_libary_no_internet_message);
            alertMessage.setTitle(R.string.gsc_download_libary_no_internet_title);
            alertMessage.setYesButtonText(R.string.general_ok);
            alertMessage.setYesListener(() ->
            {
                alertMessage.hide();
                deleteTemporaryConfigurationFile();
                gc.widgetFinished();

            });
            alertMessage.show();
        }
        /* Download complated */
        else if (response.equalsIgnoreCase("download complated"))
        {
            // Back is disabled from here on. The old configuration is deleted only when a
            // temporary one exists to replace it, and then the temporary file is renamed over it.
            // The rename result is only logged, and the screen switches to extracting with the bar
            // reset to 0.
            isDownloadBackEnable = false;
            String tmpFileName = GscDownloadHelper.getGSCConfigTempFileName();
            File tmpFile = new File(tmpFileName);
            File oldFile = new File(GscDownloadHelper.getGSCConfigFileName());
            if (tmpFile.exists() && oldFile.exists())
            {
                Log.d(TAG, "isDeleted:" + oldFile.delete());
            }
            Log.d(TAG, "isFileRenamed:" + tmpFile.renameTo(oldFile));
            pumpImageView.setImageResource(R.drawable.gsc_extracting_progress_icon);
            description.setText(context.getString(R.string.gsc_download_library_extracting_message));
            updateProgressBarImage(0);
        }
        /* Download is cancelled */
        else if (response.equalsIgnoreCase("download cancelled"))
        {
            // Only the temporary file is removed. The dialogs and the widget are left as they are.
            deleteTemporaryConfigurationFile();
        }
        /* Download error */
        else if (response.equalsIgnoreCase("error"))
        {
            // The flags are cleared before the dialog appears. The temporary file is deleted and
            // the widget finished only after the user presses OK.
            isExtracting = false;
            isDownloadBackEnable = false;
            final R10kDialog alertMessage = gc.createDialog();
            alertMessage.setText(R.string.gsc_download_libary_no_internet_message);
            alertMessage.setTitle(R.string.gsc_download_libary_no_internet_title);
            alertMessage.setYesButtonText(R.string.general_ok);
            alertMessage.setYesListener(() ->
            {
                alertMessage.hide();
                deleteTemporaryConfigurationFile();
                gc.widgetFinished();
            });
            alertMessage.show();
        }
        /* Extracting error */
        else if (response.equalsIgnoreCase("ex-error"))
        {
            isExtracting = false;
            isDownloadBackEnable = false;
            // Extraction errors show the helper's status dialog with false. The temporary file is
            // not touched, because by now it has been renamed.
            GscDownloadHelper.showDownloadStatusDialog(gc, false);
        }
        /* All complated */
        else if (response.equalsIgnoreCase("all complated"))
        {
            isExtracting = false;
            isDownloadBackEnable = false;
            // This widget is finished first and then the completion widget is entered, with id
            // getId() + 1 as its parent id.
            gc.widgetFinished();
            GscDownloadCompletedWidget gscAutoIdWidget = new GscDownloadCompletedWidget(gc, "Downloadlibrary", getId() + 1);
            gc.enterGuiWidget(gscAutoIdWidget);
        }
        /* Unknown response */
        else
        {
            isExtracting = false;
            isDownloadBackEnable = false;
            // Any keyword not matched above ends in the helper's "Fatal error" dialog.
            GscDownloadHelper.showDownloadStatusDialog(gc, "Fatal error");

        }
    }

    /**
     * Sends message code 4 with the "isCancelPopup" boolean. It does nothing while no service is
     * connected, and a RemoteException is only logged.
     */
    public static void sendPopupmessage(boolean IsOpenPopup)
    {
        try
        {
            if (mService != null)
            {
                Message msgSendData = Message.obtain(null, 4);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isCancelPopup", IsOpenPopup);
                msgSendData.setData(bundle);
                mService.send(msgSendData);
            }
        } catch (RemoteException e)
        {
            Log.e(TAG, "RemoteException ServiceConnection : " + e.getMessage());
        }
    }

    @Override
    public boolean skipWidgetOnReturn()
    {
        return false;
    }

    /**
     * Connection to the download service.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {
        // Wraps the binder in a Messenger and sends code 1 with replyTo set to mMessenger. Until
        // this runs, no progress messages reach IncomingHandler.
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            mService = new Messenger(service);
            try
            {
                Message msg = Message.obtain(null, 1);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e)
            {
                Log.e("GscProgressWidget", "RemoteException ServiceConnection : " + e.getMessage());
            }
        }

        // mIsBound stays true here, so doUnbindService still calls unbindService. It only skips
        // the unregister message, because mService is null.
        public void onServiceDisconnected(ComponentName className)
        {
            // Called when the connection with the service is unexpectedly lost.
            mService = null;
        }
    };

    /**
     * Set after bindService returns without an exception and cleared in doUnbindService. It makes
     * repeated unbind calls, for example an error followed by a cancel, into no-ops.
     */
    boolean mIsBound = false;

    /**
     * Only codes 3 and 5 are handled here, and any other code goes to Handler's default. It reads
     * context, so messages must arrive after showAsRootWidget.
     */
    class IncomingHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            Context ctx = context.getApplicationContext();
            switch (msg.what)
            {
                // Code 5 first stores a non-null "updatedDate" in the preferences and the global
                // configuration data. With no break, it then falls into the code 3 progress and
                // status handling.
                case 5:

                    if (msg.getData().getString("updatedDate") != null)
                    {
                        String istGscDownloadDate = msg.getData().getString("updatedDate");
                        R10KPreferences.setGSCDownloadDate(R10KApplication.getSharedPreferencesSingleton(), istGscDownloadDate);
                        GscConfigurationUpdateTask.updateGscConfigGlobalData(istGscDownloadDate);
                    }
                    // fall through to the progress handling
                case 3:

                    // Bundle.getInt returns 0 for a missing key, and values outside 1 to 100 are
                    // ignored. So a message without "percen" never resets the bar.
                    if (msg.getData().getInt("percen") > 0 && msg.getData().getInt("percen") <= 100)
                    {
                        updateProgressBarImage(msg.getData().getInt("percen"));
                    }

                    // The status branches are checked in order and the first match wins. Each
                    // comparison ignores case.
                    if (msg.getData().getString("status") != null)
                    {
                        String status = msg.getData().getString("status");
                        // With DOWNLOADING, DOWNLOADING, only the first message updates the icon
                        // and text. The second fails the mOldStatus check and matches no other
                        // branch.
                        if (status.equalsIgnoreCase("DOWNLOADING") && !mOldStatus.equalsIgnoreCase("DOWNLOADING"))
                        {
                            pumpImageView.setImageResource(R.drawable.gsc_download_progress_icon);
                            description.setText(context.getString(R.string.gsc_download_library_downloading_message));
                            mOldStatus = msg.getData().getString("status").trim();
                        }
                        else
                            /* Download complated */
                            if (msg.getData().getString("status").equalsIgnoreCase("download complated"))
                            {
                                // handleDownloadResponse does the file swap and switches to the
                                // extracting view. After that, any open dialog, such as the cancel
                                // confirmation, is hidden.
                                handleDownloadResponse("download complated");
                                stopDownload = false;
                                isDownloadBackEnable = false;
                                gc.hideDialogIfAny();
                            }
                            else
                                /* Download error */
                                if (msg.getData().getString("status").equalsIgnoreCase("error"))
                                {
                                    // The terminal order is: unbind, which sends the unregister
                                    // message; stop the service; then show the result.
                                    doUnbindService();
                                    ctx.stopService(new Intent(ctx, GscDownloadService.class));
                                    handleDownloadResponse("error");
                                }
                                else
                                    /* Download error */
                                    if (msg.getData().getString("status").equalsIgnoreCase("internet error"))
                                    {
                                        doUnbindService();
                                        ctx.stopService(new Intent(ctx, GscDownloadService.class));
                                        // "internet error" is handled with the "error" response,
                                        // so the temporary file is deleted only when the user
                                        // presses OK.
                                        handleDownloadResponse("error");
                                    }
                                    else
                                        /* Extracting start */
                                        if (status.equalsIgnoreCase("INIT EXTRACTING"))
                                        {
                                            // Unlike EXTRACTING, this branch runs on every such
                                            // message, does not set mOldStatus, and passes
                                            // "percen" straight through. A value of 0 therefore
                                            // resets the bar.
                                            pumpImageView.setImageResource(R.drawable.gsc_extracting_progress_icon);
                                            description.setText(context.getString(R.string.gsc_download_library_extracting_message));
                                            updateProgressBarImage(msg.getData().getInt("percen"));
                                            isExtracting = true;
                                            isDownloadBackEnable = false;
                                        }
                                        else if (status.equalsIgnoreCase("EXTRACTING") && !mOldStatus.equalsIgnoreCase("EXTRACTING"))
                                        {
                                            pumpImageView.setImageResource(R.drawable.gsc_extracting_progress_icon);
                                            description.setText(context.getString(R.string.gsc_download_library_extracting_message));
                                            mOldStatus = msg.getData().getString("status").trim();
                                            isExtracting = true;
                                            isDownloadBackEnable = false;
                                        }
                                        else
                                            /* Extracting complated */
                                            if (msg.getData().getString("status").equalsIgnoreCase("extract complated"))
                                            {
                                                // Hides any open dialog and shuts down the service
                                                // connection before the completion widget replaces
                                                // this one.
                                                gc.hideDialogIfAny();
                                                doUnbindService();
                                                ctx.stopService(new Intent(ctx, GscDownloadService.class));
                                                handleDownloadResponse("all complated");
                                            }
                                            else
                                                /* Extracting error */
                                                if (msg.getData().getString("status").equalsIgnoreCase("zip error"))
                                                {
                                                    // "zip error", "xml error" and "db error" all end in
                                                    // the same "ex-error" outcome.
                                                    doUnbindService();
                                                    ctx.stopService(new Intent(ctx, GscDownloadService.class));
                                                    handleDownloadResponse("ex-error");
                                                }
                                                else if (msg.getData().getString("status").equalsIgnoreCase("xml error"))
                                                {
                                                    doUnbindService();
                                                    ctx.stopService(new Intent(ctx, GscDownloadService.class));
                                                    handleDownloadResponse("ex-error");
                                                }
                                                else if (msg.getData().getString("status").equalsIgnoreCase("db error"))
                                                {
                                                    doUnbindService();
                                                    ctx.stopService(new Intent(ctx, GscDownloadService.class));
                                                    handleDownloadResponse("ex-error");
                                                }

                        Log.d(TAG, "Dowmloaded : " + msg.getData().getInt("percen") + " % and status : " + status);
                    }
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * BIND_IMPORTANT is passed as the bind flag. The connection callback arrives asynchronously,
     * so mService is still null when this method returns.
     */
    void doBindService()
    {
        // Bind to the download service.
        try
        {
            context.bindService(new Intent(context, GscDownloadService.class), mConnection, Context.BIND_IMPORTANT);
            mIsBound = true;
        } catch (Exception e)
        {
            Log.e(TAG, "Exception doBindService :" + e.getMessage());
        }

    }


    // If we have received the service, and hence registered with
    // it, then now is the time to unregister.
    void doUnbindService()
    {
        // When a service is connected, code 2 with replyTo is sent before unbinding. If the send
        // fails, the unbind still goes ahead.
        if (mIsBound)
        {
            if (mService != null)
            {
                try
                {
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e)
                {
                    Log.e(TAG, "RemoteException doUnbindService : " + e.getMessage());
                }
            }

            // Detach our existing connection.
            context.unbindService(mConnection);
            mIsBound = false;
        }
    }
}
