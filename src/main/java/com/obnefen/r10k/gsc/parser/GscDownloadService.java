/*
 * Downloads a zipped GSC configuration over HTTP and loads the GSCFileIndex.xml inside it into the
 * GSC database, reporting progress to bound clients. onStartCommand calls initGSCDownload, which
 * starts a DownloadAsyncTask. When that task returns DownloadCompleted, its onPostExecute
 * schedules an ExtractGSCConfigurationFileTask, which SAX-parses the entry inside one database
 * transaction. Clients register a reply Messenger to receive percentages, status strings and the
 * new update date, and can pause both tasks with MSG_SET_POPUP. The extract status and download
 * date preferences, together with the update date field, link the two tasks and decide whether a
 * later run downloads again.
 */
package com.obnefen.r10k.gsc.parser;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.soldarel.go.R;
import com.obnefen.appanalytics.Logger;
import com.obnefen.r10k.BackgroundServiceLimitsUtils;
import com.obnefen.r10k.FileUtils;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gsc.GscConfigurationUpdateTask;
import com.obnefen.r10k.gsc.GscDBAdapter;
import com.obnefen.r10k.gsc.GscDownloadHelper;
import com.obnefen.r10k.gsc.GscDownloadStatus;
import com.obnefen.r10k.gui.R10KPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class GscDownloadService extends Service
{
    private static final String TAG = "GSC_DOWNLOAD_SERVICE";
    /**
     * Each instance runs once. doInBackground writes the first URL's body to the temp file, and
     * progress reaches clients as "DOWNLOADING" percentages. onPostExecute maps the resulting
     * status to a client message and, on DownloadCompleted, starts the extraction.
     */
    public class DownloadAsyncTask extends AsyncTask<String, Integer, GscDownloadStatus>
    {
        @Override
        protected GscDownloadStatus doInBackground(String... downloadURLs) {
            // Read again on the worker thread, so a date changed since initGSCDownload is the one
            // used; the extraction task's onPreExecute later stores this field as the extract
            // status.
            gscConfigurationUpdateDate = GscConfigurationUpdateTask.GetGscConfigurationUpdateDate();
            mGSCDownloadDate = R10KPreferences.getGSCDownloadDate();
            mGSCExtractDate = R10KPreferences.getGSCExtractingStatus();

            // The extract status holds the update date of the last extraction begun. It is written
            // before parsing starts and reset to "" on IO, parse and database errors, so a match with
            // the current update date skips the download.
            boolean alreadyLatest = mGSCExtractDate != null && mGSCExtractDate.equals(gscConfigurationUpdateDate);
            // Both the skip case and a call without a URL return DownloadCompleted, so
            // onPostExecute still runs the extraction on whatever file is already in place.
            if (!alreadyLatest && downloadURLs.length > 0) {
                String downloadURL = downloadURLs[0];
                try {
                    return downloadGSCConfigurationZip(downloadURL);
                } catch (IOException e) {
                    Logger.INSTANCE.logFMUFailMessage("Error:" + e.getLocalizedMessage());
                    return GscDownloadStatus.InternetConnectionError;
                }
            } else {
                return GscDownloadStatus.DownloadCompleted;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress[0]);
            // Runs on the main thread and forwards the percentage to every registered client with
            // the status "DOWNLOADING".
            sendMessageToUI(progress[0],"DOWNLOADING");
        }

        @Override
        protected void onPreExecute() {
            // Clients see 0% before any byte arrives.
            sendMessageToUI(0,"DOWNLOADING");
        }

        @Override
        protected void onPostExecute(GscDownloadStatus status) {
            if (status == GscDownloadStatus.DownloadCompleted) {
                // Clients act on this exact string, as the comment below describes, so its
                // spelling has to stay as it is.
                sendMessageToUI(100, "download complated");
                mGSCDownloadDate = R10KPreferences.getGSCDownloadDate();
                mGSCExtractDate = R10KPreferences.getGSCExtractingStatus();
                // The extraction starts 250 ms later on this thread, once the clients have handled
                // "download complated": the client moves the downloaded file in place, which the
                // extraction opens. (Sleeping here instead would hold that very handling back.)
                new Handler().postDelayed(() -> {
                    // A finished AsyncTask cannot run again, so it is replaced. A PENDING task
                    // made by initGSCDownload is reused, and a RUNNING one is left to finish
                    // without a second start.
                    if (extractGSCConfigurationFileTask == null || extractGSCConfigurationFileTask.getStatus() == AsyncTask.Status.FINISHED) {
                        extractGSCConfigurationFileTask = new ExtractGSCConfigurationFileTask();
                    }
                    if (extractGSCConfigurationFileTask.getStatus() != AsyncTask.Status.RUNNING) {
                        // THREAD_POOL_EXECUTOR lets the task run beside other AsyncTasks instead
                        // of on the serial executor that execute() uses from API 11 on.
                        if (Build.VERSION.SDK_INT >= 11) {
                            extractGSCConfigurationFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            extractGSCConfigurationFileTask.execute();
                        }
                    }
                }, 250);
            } else if (status == GscDownloadStatus.InternetConnectionError) {
                sendMessageToUI(0, "internet error");
            } else if (status == GscDownloadStatus.DownloadCancelled) {
                sendMessageToUI(0, "download cancelled");
            } else {
                // DownloadError and any other status end as the generic "Error".
                sendMessageToUI(0, "Error");
            }
        }

        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute after cancel(), so no extraction is
            // scheduled after a cancelled download.
            sendMessageToUI(0, "download cancelled");
            Log.d(TAG, "Service Status : Download Cancelled");
        }

        /**
         * Hands the open connection to saveDownloadedGSCConfigurationZip and disconnects in
         * finally on every path. A non-200 answer (null connection) and every IOException from
         * opening or saving, including a malformed URL, become InternetConnectionError.
         */
        private GscDownloadStatus downloadGSCConfigurationZip(String downloadURL) throws IOException {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = openHttpConnection(downloadURL);
                if (urlConnection != null) {
                    return saveDownloadedGSCConfigurationZip(urlConnection);
                } else {
                    return GscDownloadStatus.InternetConnectionError;
                }
            } catch (IOException e) {
                Logger.INSTANCE.logFMUFailMessage("Error:" + e.getLocalizedMessage());
                return GscDownloadStatus.InternetConnectionError;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        // returns null when the server does not answer with HTTP 200
        private HttpURLConnection openHttpConnection(String urlStr) throws IOException {
            // A malformed URL throws here, before the try below, and reaches the caller as
            // MalformedURLException.
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();

            // HTTPS passes because HttpsURLConnection extends HttpURLConnection; other schemes,
            // such as file:, are refused before any request.
            if (!(conn instanceof HttpURLConnection)) {
                throw new IOException("Not an HTTP connection");
            }

            try {
                HttpURLConnection httpConn = (HttpURLConnection) conn;
                httpConn.setAllowUserInteraction(false);
                httpConn.setInstanceFollowRedirects(true);
                httpConn.setRequestMethod("GET");
                httpConn.connect();
                int response = httpConn.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    return httpConn;
                } else {
                    return null;
                }
            } catch (Exception ex) {
                // Any failure while connecting, such as an unknown host, is logged and rethrown as
                // a plain IOException, so the caller sees only InternetConnectionError.
                Logger.INSTANCE.logFMUFailMessage("Error Connection :" + ex.getLocalizedMessage());
                throw new IOException("Error connecting");
            }
        }

        private GscDownloadStatus saveDownloadedGSCConfigurationZip(HttpURLConnection urlConnection) throws IOException {
            try {
                // This is -1 when the server sends no Content-Length, and downloadToFile then
                // reports 0% for the whole transfer.
                int fileLength = urlConnection.getContentLength();
                File tempFile = new File(GscDownloadHelper.getGSCConfigTempFileName());
                if (tempFile.exists()) {
                    FileUtils.deleteFile(tempFile);
                }
                downloadToFile(urlConnection, tempFile, fileLength);
                urlConnection.disconnect();
            } catch (Exception e) {
                Logger.INSTANCE.logFMUFailMessage("SaveDownloadedGSCConfigurationZip:" + e.getLocalizedMessage());
                return GscDownloadStatus.DownloadError;
            }
            // A cancelled copy stops early and leaves a partial temp file; progress is reset to 0
            // before DownloadCancelled is returned.
            if (isCancelled()) {
                publishProgress(0);
                return GscDownloadStatus.DownloadCancelled;
            } else {
                return GscDownloadStatus.DownloadCompleted;
            }
        }

        /**
         * Copies the body in 4096-byte chunks and publishes the running percentage after each one.
         * Example: with totalLength 200000, after ten full chunks downloadedLength is 40960 and
         * the percentage is (int)(0.2048 * 100) = 20. Keeping downloadedLength a double avoids the
         * integer division 40960 / 200000 = 0.
         */
        private void downloadToFile(HttpURLConnection urlConnection, File outputFile, int totalLength) throws IOException, InterruptedException{
            try(FileOutputStream fileOutput = new FileOutputStream(outputFile);
                InputStream inputStream = urlConnection.getInputStream()) {
                byte[] dataBuffer = new byte[4096];
                int bytesRead;
                double downloadedLength = 0;
                int downloadPercentage = 0;
                // read returns -1 at end of stream. The cancel check comes before the write, so
                // the chunk that was read when cancellation is seen is not written.
                while ((bytesRead = inputStream.read(dataBuffer)) > 0) {
                    if(isCancelled()){
                        break;
                    }
                    fileOutput.write(dataBuffer, 0, bytesRead);
                    downloadedLength = downloadedLength + bytesRead;
                    downloadPercentage = totalLength > 0 ? (int) ((downloadedLength / totalLength) * 100) : 0;
                    publishProgress(downloadPercentage);
                    // While a client shows its cancel popup, the copy pauses and polls every 100
                    // ms. The break leaves only this wait, and the outer loop stops on its next
                    // chunk; cancel(true) instead interrupts the sleep with InterruptedException.
                    while(isCancelPopupShown){
                        Thread.sleep(100);
                        if(isCancelled()){
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Static, and set by IncomingServiceHandler on the main thread; both tasks read it on their
     * worker threads and pause while it is true.
     */
    private static boolean isCancelPopupShown=false;
    public static void setIsCancelPopupShown(boolean value) {
        GscDownloadService.isCancelPopupShown = value;
    }

    private static final String ERROR = "Error:";
    /**
     * Name of the zip entry that the extraction parses.
     */
    public static final String GSCFILEINDEX = "GSCFileIndex.xml";
    /**
     * Message codes shared with clients. 1 and 2 register and unregister msg.replyTo; 3 carries
     * "percen" and "status" to clients; 4 carries "isCancelPopup" to the service; 5 carries
     * "updatedDate" to clients.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_SET_VALUE = 3;
    public static final int MSG_SET_POPUP = 4;
    public static final int MSG_SET_DATE= 5;
    /**
     * The Handler is created with the service on the main thread, so every incoming client message
     * is handled there.
     */
    final Messenger mServiceMessenger = new Messenger(new IncomingServiceHandler());
    /**
     * Reply Messengers of registered clients, guarded by the service's monitor, because
     * sendMessageToUI is also called from the extraction worker thread.
     */
    private final ArrayList<Messenger> mClients = new ArrayList<>();
    /**
     * Update date of the configuration being fetched. It is written by initGSCDownload and by both
     * tasks' doInBackground, and the extraction task saves it as extract status and, on success,
     * as download date.
     */
    String gscConfigurationUpdateDate = null;
    String mGSCDownloadDate = null;
    String mGSCExtractDate = null;
    private DownloadAsyncTask gscDownloadTask = null;
    private ExtractGSCConfigurationFileTask extractGSCConfigurationFileTask =null;

    @Override
    public IBinder onBind(Intent intent) {
        // While a client is bound, the service leaves the foreground and removes its notification;
        // onUnbind restores it on API 26 and above.
        stopForeground(true);
        return mServiceMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Once all clients have unbound, the service returns to the foreground with the same
            // notification id and texts as onCreate.
            startForeground(
                    BackgroundServiceLimitsUtils.getNotificationId(102),
                    BackgroundServiceLimitsUtils.getNotification(
                            this,
                            getResources().getString(R.string.foreground_notification_title),
                            getResources().getString(R.string.foreground_notification_text_gscdownloadservice)
                    )
            );
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        // a client is bound again, so leave the foreground state
        stopForeground(true);
        super.onRebind(intent);
    }

    /**
     * On API 26 and above the service is started as a foreground service with a notification.
     */
    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(
                    BackgroundServiceLimitsUtils.getNotificationId(102),
                    BackgroundServiceLimitsUtils.getNotification(
                            this,
                            getResources().getString(R.string.foreground_notification_title),
                            getResources().getString(R.string.foreground_notification_text_gscdownloadservice)
                    )
            );
        }
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every start command calls initGSCDownload; a start while a download or extraction is
        // running changes nothing.
        initGSCDownload();

        // A null intent means the system restarted the service after killing it. That restart
        // makes one more attempt and returns START_NOT_STICKY, so the system does not restart it
        // again.
        return (intent == null ? START_NOT_STICKY : START_STICKY);
    }

    // trigger the GSC download
    public void initGSCDownload() {
        // An AsyncTask can be executed only once, so a finished task is replaced, while a PENDING
        // one is kept and started below.
        if (gscDownloadTask == null || gscDownloadTask.getStatus() == AsyncTask.Status.FINISHED) {
            gscDownloadTask = new DownloadAsyncTask();
        }
        // Created here but started only by DownloadAsyncTask.onPostExecute; its constructor reads
        // the record count now, before the download.
        if (extractGSCConfigurationFileTask == null) {
            extractGSCConfigurationFileTask = new ExtractGSCConfigurationFileTask();
        }
        String downloadURL = GscDownloadHelper.getGSCDownloadURL();
        gscConfigurationUpdateDate = GscConfigurationUpdateTask.GetGscConfigurationUpdateDate();
        // While either task runs, nothing starts, and a pending download task waits for a later
        // call.
        if (!(gscDownloadTask.getStatus() == AsyncTask.Status.RUNNING ||
                extractGSCConfigurationFileTask.getStatus() == AsyncTask.Status.RUNNING)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                gscDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadURL);
            } else {
                gscDownloadTask.execute(downloadURL);
            }
        }
    }

    @Override
    public void onDestroy() {
        cancel();
        super.onDestroy();
    }

    /**
     * cancel(true) interrupts the worker threads, so a task sleeping in a pause loop gets
     * InterruptedException. A cancelled task then reports through onCancelled instead of
     * onPostExecute.
     */
    public void cancel() {
        if(gscDownloadTask!=null) {
            gscDownloadTask.cancel(true);

        }
        if(extractGSCConfigurationFileTask!=null) {
            extractGSCConfigurationFileTask.cancel(true);
        }
    }

    // update the status to the UI
    public synchronized void sendMessageToUI(int intvaluetosend, String strvaluetosend) {
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                // A new Message and Bundle are built for each client, since one Message cannot be
                // sent twice.
                Bundle bundle = new Bundle();
                bundle.putInt("percen", intvaluetosend);
                bundle.putString("status", strvaluetosend);
                Message msg = Message.obtain(null, MSG_SET_VALUE);
                msg.setData(bundle);
                mClients.get(i).send(msg);
            } catch (RemoteException e) {
                // The client is dead. Remove it from the list; we are going
                // through the list from back to front so this is safe to do
                // inside the loop.
                mClients.remove(i);
                Log.d(TAG, "Exception  sendMessageToUI : "+e.getMessage());

            }
        }
    }


    // updated date to the UI
    public synchronized void sendMessageToUI(String strvaluetosend) {
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("updatedDate", strvaluetosend);
                Message msg = Message.obtain(null, MSG_SET_DATE);
                msg.setData(bundle);
                mClients.get(i).send(msg);
            } catch (RemoteException e) {
                // The client is dead. Remove it from the list; we are going
                // through the list from back to front so this is safe to do
                // inside the loop.
                mClients.remove(i);
                Log.d(TAG, "Exception  sendMessageToUI : "+e.getMessage());
            }
        }
    }


    /**
     * Registering the same Messenger twice keeps two entries, and ArrayList.remove drops only the
     * first one, so that client gets each update twice until it unregisters twice.
     */
    class IncomingServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    synchronized (GscDownloadService.this) {
                        mClients.add(msg.replyTo);
                    }
                    break;
                case MSG_UNREGISTER_CLIENT:
                    synchronized (GscDownloadService.this) {
                        mClients.remove(msg.replyTo);
                    }
                    break;
                // MSG_SET_VALUE only travels from the service to clients, so one arriving here is
                // ignored; MSG_SET_DATE falls to the default branch.
                case MSG_SET_VALUE:
                    break;
                case MSG_SET_POPUP:
                    // A missing "isCancelPopup" key reads as false, which resumes both tasks.
                    Bundle bundle = msg.getData();
                    setIsCancelPopupShown(bundle.getBoolean("isCancelPopup"));
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }


    /**
     * Parses GSCFileIndex.xml from the zip into the database. It writes the extract status in
     * onPreExecute, runs delete and parse in one transaction, and on success records the update
     * date as download date and sends it to clients.
     */
    private class ExtractGSCConfigurationFileTask extends AsyncTask<Void, Integer, GscDownloadStatus>
    {
        /**
         * Read once at construction, which for the first task happens in initGSCDownload;
         * GscSaxXmlHandler uses it as the 100% mark.
         */
        private final int totalRecordLength;

        public ExtractGSCConfigurationFileTask() {
            totalRecordLength = GscConfigurationUpdateTask.getNoOfRecordsAvaiable();
        }

        @Override
        protected void onPreExecute() {
            // Uses the update date field as DownloadAsyncTask.doInBackground last set it, since
            // this task's doInBackground refreshes it only afterwards.
            R10KPreferences.setGSCExtractingStatus(R10KApplication.getSharedPreferencesSingleton(), gscConfigurationUpdateDate);
            mGSCDownloadDate = R10KPreferences.getGSCDownloadDate();
            mGSCExtractDate = R10KPreferences.getGSCExtractingStatus();
            sendMessageToUI(0,"INIT EXTRACTING");
            super.onPreExecute();

        }


        @Override
        protected GscDownloadStatus doInBackground(Void... voids) {
            try {

                gscConfigurationUpdateDate = GscConfigurationUpdateTask.GetGscConfigurationUpdateDate();
                Context context = R10KApplication.getInstance();
                // Zip file holding the Indices
                final String fileName = GscDownloadHelper.getGSCConfigFileName();
                // A missing file or a damaged zip throws IOException here, which ends as
                // ZipExtractingError with the extract status reset.
                ZipFile zf = new ZipFile(fileName);
                ZipEntry ze = zf.getEntry(GSCFILEINDEX);
                InputStream in = zf.getInputStream(ze);

                // ZipEntry.getSize() is the uncompressed size, or -1 when unknown; the wrapper
                // turns bulk reads into "EXTRACTING" percentages.
                ProgressFilterInputStream pin = new ProgressFilterInputStream(in, ze.getSize());


                InputStreamReader isReader = new InputStreamReader(pin, StandardCharsets.UTF_8);
                InputSource iSource = new InputSource(isReader);

                GscDBAdapter dbadapter = new GscDBAdapter(context);
                SQLiteDatabase db = dbadapter.getSQLiteDatabase();

                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                reader.setContentHandler(new GscSaxXmlHandler(dbadapter));
                // external entities are never resolved
                reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                try {
                    // The old rows are deleted and the new ones inserted in one transaction.
                    // Without setTransactionSuccessful, endTransaction in finally rolls back, so a
                    // failed parse keeps the previous data.
                    db.beginTransaction();
                    dbadapter.deleteData(db);
                    reader.parse(iSource);
                    db.setTransactionSuccessful();
                    // This goes to onProgressUpdate, which forwards nothing; clients see
                    // completion only through onPostExecute.
                    publishProgress(100);
                } catch (SaxDBInsertException e) {
                    Logger.INSTANCE.logFMUFailMessage("DBError:" + e.getLocalizedMessage());
                    // Clearing the extract status makes the next DownloadAsyncTask download again
                    // instead of skipping.
                    R10KPreferences.setGSCExtractingStatus(R10KApplication.getSharedPreferencesSingleton(), "");
                    return GscDownloadStatus.DBError;
                } catch (SaxBreakOutException e) {
                    Logger.INSTANCE.logFMUFailMessage("XML Parsing Error:" + e.getLocalizedMessage());
                    R10KPreferences.setGSCExtractingStatus(R10KApplication.getSharedPreferencesSingleton(), "");
                    return GscDownloadStatus.XMLParsingError;
                } catch (Exception e) {
                    Logger.INSTANCE.logFMUFailMessage("UnKnown Error:" + e.getLocalizedMessage());
                    R10KPreferences.setGSCExtractingStatus(R10KApplication.getSharedPreferencesSingleton(), "");
                    return GscDownloadStatus.UnKnownError;
                } finally {
                    // Runs on every path, including the error returns above, and closes the entry
                    // stream, the zip and the adapter after the transaction ends.
                    db.endTransaction();
                    if(in != null) {
                        in.close();
                    }
                    // An IOException from a close here replaces any result chosen above and ends
                    // as ZipExtractingError.
                    zf.close();
                    dbadapter.close();
                }

            } catch (IOException io) {
                Logger.INSTANCE.logFMUFailMessage("SAXXMLParser: IO exception:" + io.getLocalizedMessage());
                R10KPreferences.setGSCExtractingStatus(R10KApplication.getSharedPreferencesSingleton(), "");
                return GscDownloadStatus.ZipExtractingError;
            } catch (SAXParseException spe) {
                Logger.INSTANCE.logFMUFailMessage("SAXXMLParser:" + spe.getLocalizedMessage());
                R10KPreferences.setGSCExtractingStatus(R10KApplication.getSharedPreferencesSingleton(), "");
                return GscDownloadStatus.ZipExtractingError;
            } catch (Exception se) {
                Logger.INSTANCE.logFMUFailMessage("SAXXMLParser: parse() failed "+ se.getLocalizedMessage());
                return GscDownloadStatus.ZipExtractingError;
            }
            return GscDownloadStatus.Success;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Values published by this task are not forwarded to clients; they see extraction
            // progress through ProgressFilterInputStream instead.
            super.onProgressUpdate(progress[0]);
        }


        @Override
        protected void onPostExecute(GscDownloadStatus gscDownloadStatus) {
            if(gscDownloadStatus==GscDownloadStatus.Success) {
                sendMessageToUI(100, "extract complated");
                // Only a successful extraction records the update date as download date, passes it
                // to the global data and sends it to clients.
                R10KPreferences.setGSCDownloadDate(R10KApplication.getSharedPreferencesSingleton(), gscConfigurationUpdateDate);
                GscConfigurationUpdateTask.updateGscConfigGlobalData(gscConfigurationUpdateDate);
                sendMessageToUI(gscConfigurationUpdateDate);

            } else if(gscDownloadStatus==GscDownloadStatus.ZipExtractingError){
                sendMessageToUI(0,"zip error");
            } else if(gscDownloadStatus==GscDownloadStatus.XMLParsingError){
                sendMessageToUI(0,"xml error");
            } else if(gscDownloadStatus==GscDownloadStatus.DBError){
                sendMessageToUI(0,"db error");
            }else{
                sendMessageToUI(0,"error");
            }
            // Refreshed after every outcome, so the cached copies match whatever the error arms
            // may have reset.
            mGSCDownloadDate = R10KPreferences.getGSCDownloadDate();
            mGSCExtractDate  = R10KPreferences.getGSCExtractingStatus();

        }

        @Override
        protected void onCancelled() {
            // Called instead of onPostExecute after cancel(); it sends a message only and does not
            // touch the extract status.
            sendMessageToUI(0, "extract cancelled");
        }

        // All exceptions used for "breaking out" the parsing loop must extend the SAXException
        public class SaxDBInsertException extends SAXException
        {
        }

        public class SaxBreakOutException extends SAXException
        {

        }

        /**
         * Counts bulk reads, not bytes. The first read fixes maximum as the size divided by the
         * caller's buffer length, and each read sends 100 * counter / maximum before reading.
         * Example: size 81920 with an 8192-byte buffer gives maximum 10, so reads report 0, 10, 20
         * and so on.
         */
        private class ProgressFilterInputStream extends FilterInputStream
        {
            private final long fileLength;
            private int counter = 0;
            private int maximum = 100;

            public ProgressFilterInputStream(InputStream aInputStream, long toatlFileLength)
            {
                super(aInputStream);
                this.fileLength=toatlFileLength;
            }

            @Override
            public int read(byte[] aBuffer, int aOffset, int aLength) throws IOException
            {
                if(counter==0) {
                    // Math.max keeps the divisor at least 1 when the size is smaller than the
                    // buffer or is -1.
                    maximum  = Math.max(1, (int)(fileLength/aBuffer.length));
                }
                sendMessageToUI(100 * (counter++) / maximum, "EXTRACTING");
                return super.read(aBuffer, aOffset, aLength);
            }
        }


        /**
         * startElement stores the attributes of Classification, Propertie and PropertyMap in
         * fields, and endElement of the same element inserts one row from the values last stored.
         * Element names match regardless of case.
         */
        private class GscSaxXmlHandler extends DefaultHandler
        {
            private String application;
            private int classificationId;
            private int classicPropertieId;
            private int id;
            private String unitFamily;
            private int propertieID;
            private String value;
            private String group;
            private int sortOrder;
            private String gscFileName;
            GscDBAdapter db;
            private final static String TAG = "GscDownloader";
            /**
             * Starts at 1 and grows by one for each inserted row; it is the numerator of the
             * progress.
             */
            private int insertedRecordValue;

            public GscSaxXmlHandler(GscDBAdapter aDb)
            {
                db = aDb;
                insertedRecordValue = 1;
            }

            @Override
            public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {

                try {
                    if (name.equalsIgnoreCase("Classification")) {

                        id = Integer.parseInt(attributes.getValue("id"));
                        unitFamily = attributes.getValue("UnitFamily");
                        application = attributes.getValue("Application");
                        gscFileName  = attributes.getValue("GSCFileName");
                    } else if (name.equalsIgnoreCase("Propertie")) {

                        propertieID = Integer.parseInt(attributes.getValue("id"));
                        value = attributes.getValue("Value");
                        group = attributes.getValue("Group");
                        sortOrder = Integer.parseInt(attributes.getValue("SortOrder"));

                    } else if (name.equalsIgnoreCase("PropertyMap")) {
                        classificationId = Integer.parseInt(attributes.getValue("ClassificationId"));
                        classicPropertieId = Integer.parseInt(attributes.getValue("PropertieId"));
                    }
                } catch (Exception e) {
                    Log.i(TAG, "startElement Error:"+e.getLocalizedMessage());
                }
            }

            @Override
            public void endElement(String uri, String localName, String name) throws SAXException {

                try {
                    if( isCancelled()) {
                        throw new SaxBreakOutException();
                    }
                    if (name.equalsIgnoreCase("Classification")) {
                        db.insertRow(id, application, unitFamily, gscFileName);
                        insertedRecordValue++;

                    } else if (name.equalsIgnoreCase("Propertie")) {
                        insertedRecordValue++;
                        db.insertRow(propertieID, value, group, sortOrder);

                    } else if (name.equalsIgnoreCase("PropertyMap")) {
                        insertedRecordValue++;
                        db.insertRow(classificationId, classicPropertieId);

                    }
                    // Progress as a share of totalRecordLength; for example, 501 of 2000 gives
                    // (int)(50100.0 / 2000) = 25. Because the math is in double, a total of 0
                    // yields Integer.MAX_VALUE instead of throwing ArithmeticException.
                    int i = (int) ((insertedRecordValue * 100.0) / totalRecordLength);
                    publishProgress(i);
                    // Pauses parsing while a cancel popup is shown; cancel(true) interrupts the
                    // sleep, and the InterruptedException stops the parse.
                    while(isCancelPopupShown){
                        Thread.sleep(100);
                        if(isCancelled()) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    // any failure here, including cancellation, stops the parsing as a DB error
                    throw new SaxDBInsertException();
                }
            }
        }


    }
}
