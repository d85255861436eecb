/*
 * Saves a JSON measurement report from the connected device to local storage, then uploads the
 * saved report files one at a time in the background. Creating an instance stamps the supplied
 * JSON with device, app, locale and time fields and writes it under a file name built from the
 * product number, serial number and epoch seconds. startHttpUploadScheduler runs pushData every 30
 * seconds on one shared thread: pushData picks a file, attemptHttpFileUpload sends it, and a
 * success deletes that file and moves straight on to the next. A persisted upload flag, the static
 * currentFile name and the static FileManager are shared by all instances and static paths.
 * onDestroy cancels the periodic task so that a later start can schedule it again, and
 * sendFileBigData is a second, recursive upload path through a different uploader.
 */
package com.obnefen.r10k.report;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Logger;
import com.obnefen.azure.AzureManager;
import com.obnefen.azure.JsonFileUpload;
import com.obnefen.azure.PreferenceManager;
import com.obnefen.cloud.CloudUtils;
import com.obnefen.datasync.CallBack;
import com.obnefen.datasync.DataJobUtils;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.ReportCallBack;
import com.obnefen.r10k.exception.UnknownDeviceException;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.RemoteSettingsWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportBigData extends GuiWidget {

    private static final String TAG = "ReportBigData";
    /**
     * Single worker thread that runs the periodic upload task; the object is also the lock that
     * guards httpUploadScheduledFuture.
     */
    private static final ScheduledExecutorService scheduledExecutorService =
            Executors.newSingleThreadScheduledExecutor();
    /**
     * Handle of the periodic upload task, or null when none is scheduled; it is read and written
     * only while holding the executor's lock.
     */
    private static ScheduledFuture<?> httpUploadScheduledFuture = null;
    /**
     * Shared listener that receives status strings such as "no internet", "completed" or "failed
     * due to :<status>"; it is replaced only when a non-null callback is passed to
     * startHttpUploadScheduler.
     */
    public static CallBack mCallBack = null;
    /**
     * Report object that saveJSONBigDataReport(File, String) fills with metadata fields before
     * writing it out, so the object is changed in place.
     */
    private JSONObject jsonRoot;
    private String fileMode;

    /**
     * Name of the file most recently handed to the uploader; getFileToUpload picks the entry after
     * it, and it is cleared when that file is deleted.
     */
    private static String currentFile;

    /**
     * The class loops read only this array's length (11), so they produce the keys "0" through
     * "10".
     */
    private final int[] CLASS_VALID_CLASSES = {0, 2, 4, 5, 7, 11, 12, 13, 14, 15, 16};
    /**
     * Static and shared, set lazily by getDataReport and overwritten by each
     * saveJSONBigDataReport(FileManager) call.
     */
    private static FileManager fm;

    /**
     * The report is written to disk first. Then, under the scheduler lock, a pending periodic
     * upload is cancelled when no upload is flagged as in progress, and the data job is restarted.
     */
    public ReportBigData(GuiContext gc, String name, int id, JSONObject JSONRoot,
            String fileMode) throws JSONException, IOException {
        super(gc, name, id);
        this.jsonRoot = JSONRoot;
        this.fileMode = fileMode;
        saveJSONBigDataReport(new FileManager(gc.getContext()));

        synchronized (scheduledExecutorService) {
            if (!PreferenceManager.getInstance().isUploadJsonFile()) {
                onDestroy();
            }
            if (gc != null) {
                DataJobUtils dataJobUtils = new DataJobUtils();
                dataJobUtils.restartJob(gc.getContext());
            }
        }
    }

    /**
     * Lists the report directory, returning an empty array when the directory is absent, not a
     * directory, or access is denied. File.listFiles itself can still return null on an I/O error,
     * which is why callers test for null.
     */
    private static File[] getDataReport(Context mContext) {
        if (fm == null) {
            fm = new FileManager(mContext);
        }

        File dir = fm.getBigDataReportDir();
        try {
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    return dir.listFiles();
                }
            }
            return new File[0];
        } catch (SecurityException e) {
            Log.d("Azure", "Access to " + dir.getPath() + " denied");
            return new File[0];
        }
    }

    /**
     * Joins the platform data directory and the report directory path as text and returns the last
     * entry of that listing. File.listFiles makes no promise about order.
     */
    private File readJsonFile() {
        File file = new File("" + Environment.getDataDirectory() + fm.getBigDataReportDir());
        File[] files = file.listFiles();
        File lastFile = null;
        if (files.length != 0) {
            for (File file2 : files) {
                lastFile = file2;
            }
        }
        return lastFile;
    }

    /**
     * Example: manufacturer "acme" with model "X1" gives "Acme X1", while model "acme X1" starts
     * with the manufacturer and becomes just "Acme X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and returns "" for null or empty input.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Reads "databytes" keys shaped "class,id" and keeps those whose class matches. For example,
     * key "4,17" with value "x" and classId 4 adds {"17":"x"}. Any exception, such as a key
     * without a comma or a class that is not a number, ends the loop and leaves the entries
     * collected so far.
     */
    private JSONObject createJSONForClassIdValue(int classId) throws JSONException {

        JSONObject finalJSONObj = new JSONObject();
        Object object = jsonRoot.get("databytes");
        if (object instanceof JSONObject) {
            try {
                // using iterator
                JSONObject jsonObject = (JSONObject) object;
                Iterator<String> iter = jsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = jsonObject.getString(key);
                    String[] separatedValue = key.split(",");
                    String Class = separatedValue[0];
                    String ID = separatedValue[1];

                    if (classId == Integer.parseInt(Class)) {
                        finalJSONObj.put(ID, value);
                    }
                    Log.i(TAG, "Report to Server :::: " + finalJSONObj.toString());
                }
                return finalJSONObj;
            } catch (Exception ignored) {

            }
        }
        return finalJSONObj;
    }

    /**
     * Builds one object per class key "0".."10" from createJSONForClassIdValue, then adds "Device"
     * (model and platform) and "App" (version).
     */
    private JSONObject createJSONObject() throws JSONException, UnknownDeviceException, IOException {

        JSONObject completeJSONReport = new JSONObject();
        int length = CLASS_VALID_CLASSES.length;

        for (int i = 0; i < length; i++) {
            int classId = i;
            completeJSONReport.put(String.valueOf(classId), createJSONForClassIdValue(classId));
        }

        JSONObject JSONDeviceObj = new JSONObject();
        JSONDeviceObj.put("Model", getDeviceName());
        JSONDeviceObj.put("Platform", "Android");
        completeJSONReport.put("Device", JSONDeviceObj);

        JSONObject JSONAppVersionObj = new JSONObject();
        String appVer = R10KApplication.bigdata_appversion;
        JSONAppVersionObj.put("Version", appVer);
        completeJSONReport.put("App", JSONAppVersionObj);

        Log.i(TAG, "Report to Server :::: " + completeJSONReport.toString());
        return completeJSONReport;
    }

    /**
     * Same structure as createJSONObject, but returns the serialized text.
     */
    private String createJSONString() throws JSONException, UnknownDeviceException, IOException {

        JSONObject completeJSONReport = new JSONObject();
        int length = CLASS_VALID_CLASSES.length;

        for (int i = 0; i < length; i++) {
            int classId = i;
            completeJSONReport.put(String.valueOf(classId), createJSONForClassIdValue(classId));
        }

        JSONObject JSONDeviceObj = new JSONObject();
        JSONDeviceObj.put("Model", getDeviceName());
        JSONDeviceObj.put("Platform", "Android");
        completeJSONReport.put("Device", JSONDeviceObj);

        JSONObject JSONAppVersionObj = new JSONObject();
        String appVer = R10KApplication.bigdata_appversion;
        JSONAppVersionObj.put("Version", appVer);
        completeJSONReport.put("App", JSONAppVersionObj);

        Log.i(TAG, "Report to Server :::: " + completeJSONReport.toString());
        return completeJSONReport.toString();
    }

    /**
     * The name keeps only digits, ASCII letters and spaces, then drops whitespace. Example:
     * product "AB-12 3" and serial "S/N 99" at second 12345 give "AB123_SN99_12345.json". With no
     * serial, setMacAddressOrUUID adds "Unknown_" plus "_", giving "AB123_Unknown__12345.json".
     */
    public void saveJSONBigDataReport(FileManager fileManager) {

        try {
            fm = fileManager;
            String reportNameSuffix = "Unknown";
            SimpleDateFormat currentDate = new SimpleDateFormat("dd-MM-yyyyHH:mm:ss", Locale.US);

            // A null measurement set throws here; the outer catch logs it, so nothing is saved or
            // tracked.
            LdmValues ldmValue = gc.getCurrentMeasurements();
            StringBuilder str = new StringBuilder();

            LdmMeasure ldmMeasureProduct = ldmValue.getMeasure(LdmUris.PRODUCT_NUMBER);

            if (ldmMeasureProduct != null) {
                reportNameSuffix = ldmMeasureProduct.getStringValue()
                        .replaceAll("[^\\dA-Za-z ]", "")
                        .replaceAll("\\s+", "").trim();

                // A product number that becomes empty or stays "-" after cleaning falls back to
                // "Unknown_".
                if (reportNameSuffix != null && !reportNameSuffix.equals("") && !reportNameSuffix
                        .equals("-")) {
                    str.append(reportNameSuffix + "_");
                } else {
                    str.append("Unknown_");
                }

            } else {
                str.append("Unknown_");
            }

            LdmMeasure ldmMeasure = ldmValue.getMeasure(LdmUris.SERIAL_NO);

            if (ldmMeasure != null) {
                reportNameSuffix = ldmMeasure.getStringValue()
                        .replaceAll("[^\\dA-Za-z ]", "")
                        .replaceAll("\\s+", "").trim();

                if (reportNameSuffix != null && !reportNameSuffix.equals("") && !reportNameSuffix
                        .equals("-")) {
                    str.append(reportNameSuffix + "_");
                } else {
                    str.append(setMacAddressOrUUID() + "_");
                }
            } else {
                str.append(setMacAddressOrUUID() + "_");
            }

            // Epoch seconds keep names unique as long as reports for one device are saved at least
            // a second apart.
            long time = new Date().getTime() / 1000;

            reportNameSuffix = (str + "" + time + ".json").replace(" ", "");
            File filepath = fm.getBigDataReportDir();

            try {
                saveJSONBigDataReport(filepath,
                        reportNameSuffix); //  Save that JSON to local Storage
            } catch (UnknownDeviceException e) {
                Log.e("Error", e.getMessage());
            } catch (IOException e) {
                Log.e("Error", e.getMessage());
            }
            // The save event is tracked even if the write failed, because the inner method logs
            // its own errors and does not rethrow them.
            TrackerUtils.getTrackerInstance()
                    .trackBigDataSaveInCloudAction("saveJSONBigDataReport");

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * Creates the directory if needed and replaces any existing file of that name. The text is
     * encoded as UTF-8.
     */
    public void writeFile(String data, File dir, String fileName) {
        // Failures are only logged, so the caller cannot tell whether the file was written.
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                fOut.write(data.getBytes("UTF-8"));
            } finally {
                // Closing in finally releases the stream even when the write throws.
                fOut.close();
            }
        } catch (Exception e) {
            Log.e("Failed to write file", e.getMessage(), e);
        }
    }

    /**
     * Adds the metadata keys to jsonRoot, overwriting any keys of the same name, then writes the
     * whole object as UTF-8 text to the given file.
     */
    public void saveJSONBigDataReport(File filepath, String fileName)
            throws UnknownDeviceException, IOException {
        try {
            jsonRoot.put("Device", "" + getDeviceName());
            String currentDeviceName = RemoteSettingsWidget
                    .getCurrentDeviceName(gc.getContext(), gc.getCurrentMeasurements());
            // ProductType comes from productName only when a device name is configured; otherwise
            // it is "Not configured".
            if (!currentDeviceName.equals("")) {
                jsonRoot.put("ProductType", "" + productName());
            } else {
                jsonRoot.put("ProductType", "" + "Not configured");
            }
            jsonRoot.put("AppVersion", R10KApplication.bigdata_appversion);
            jsonRoot.put("CountryCode", R10KPreferences.getCountryCode());
            jsonRoot.put("PostalCode", R10KPreferences.getPostalCode());
            jsonRoot.put("FileMode", fileMode);
            jsonRoot.put("date", getCurrentUTC());
            jsonRoot.put("ID", R10KApplication.randomUniqueId);
            jsonRoot.put("UUID", R10KApplication.getStrUUID());
            jsonRoot.put("GuidanceSelection", R10KApplication.getStrGuidanceSelection());

            String textData = jsonRoot.toString();
            writeFile(textData, filepath, fileName);        // Save Data in file
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }

    /**
     * The timer fires at once and posts to the main thread a task that cancels and purges the
     * timer, so the 30-second repeat stops as soon as that task runs.
     */
    public void sendFiles() {


        final Handler handler = new Handler(Looper.getMainLooper());

        final Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.d("check", "Check Run");
                            timer.cancel();
                            timer.purge();
                        } catch (Exception e) {
                            Log.e("Exception", e.getMessage());
                        }
                    }
                });
            }
        }, 0, 30 * 1000);

    }

    /**
     * Reads the file line by line, adding '\n' after each line, and parses the text; it returns
     * null if reading or parsing fails.
     */
    private static JSONObject readFromFile(File file) {
        StringBuilder content = new StringBuilder();
        JSONObject jsonObject = null;
        try {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = br.readLine()) != null) {
                    content.append(line);
                    content.append('\n');
                }
                try {
                    jsonObject = new JSONObject(content.toString());
                } catch (JSONException e) {
                    Log.e("Error", e.getMessage());
                }
            }
        } catch (IOException e) {
            Log.e("Exception", e.getMessage());
        }

        return jsonObject;
    }

    /**
     * Unlike the file-name builder, values are not cleaned and no underscore follows a real
     * serial: product "P1" and serial "S2" give "P1_S2", while a missing serial gives
     * "P1_Unknown_".
     */
    private static StringBuilder getProdSerial(GuiContext gc) {
        LdmValues ldmValue = gc.getCurrentMeasurements();
        StringBuilder str = new StringBuilder();

        LdmMeasure ldmMeasureProduct = ldmValue.getMeasure(LdmUris.PRODUCT_NUMBER);

        if (ldmMeasureProduct != null) {
            String reportNameSuffix = ldmMeasureProduct.getStringValue();

            if (reportNameSuffix != null && !reportNameSuffix.equals("")) {
                str.append(reportNameSuffix + "_");
            } else {
                str.append("Unknown_");
            }

        } else {
            str.append("Unknown_");
        }

        LdmMeasure ldmMeasure = ldmValue.getMeasure(LdmUris.SERIAL_NO);

        if (ldmMeasure != null) {
            String reportNameSuffix = ldmMeasure.getStringValue();

            if (reportNameSuffix != null && !reportNameSuffix.equals("")) {
                str.append("" + reportNameSuffix);
            } else {
                str.append("Unknown_");
            }
        } else {
            str.append("Unknown_");
        }

        return str;
    }

    /**
     * Starts an AzureManager upload for the first file found while online and returns. Its
     * callback calls this method again to list the directory anew, whatever the result, which
     * chains one file after another. When offline, every file is read but none is sent.
     */
    private static void sendFileBigData(final GuiContext gc) throws IOException {
        File[] dataReport = getDataReport(gc.getContext());

        if (dataReport != null) {
            if (dataReport.length > 0) {
                for (final File aFile : dataReport) {
                    JSONObject json = readFromFile(aFile);

                    ReportCallBack callback = new ReportCallBack() {
                        @Override
                        public void callback(Boolean success, Exception e) {
                            try {
                                Log.d(TAG, success + " ");
                                Log.d(TAG, "sendFileBigData");
                                sendFileBigData(gc);
                            } catch (IOException e1) {
                                Log.d(TAG, "File IOException :" + e1.getMessage());
                            }
                        }
                    };
                    if (isConnectingToInternet()) {
                        Log.d(TAG, "upload file :" + aFile.getAbsolutePath());
                        new AzureManager(gc.getContext(), json, aFile, callback).execute();
                        return;
                    }
                }
            } else {
                Log.d(TAG, "safeRun: http: nothing to upload");
            }
        }

    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    public static boolean isConnectingToInternet() {
        return CloudUtils.isConnectingToInternet();
    }

    /**
     * Formats the current time in UTC with a numeric zone, for example "yyyy-MM-dd HH:mm:ss
     * +0000".
     */
    private String getCurrentUTC() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String format = sdf.format(new Date());
        return "" + format;
    }

    /**
     * cancel(false) lets a tick that is already running finish. Clearing the handle lets
     * startHttpUploadScheduler schedule a new task.
     */
    public static void onDestroy() {
        synchronized (scheduledExecutorService) {
            if (httpUploadScheduledFuture != null) {
                httpUploadScheduledFuture.cancel(false);
                httpUploadScheduledFuture = null;
            }
        }
    }

    /**
     * Schedules at most one periodic task: the first run comes after 1 second, then one every 30
     * seconds. Each run either calls pushData or reports "nothing to upload".
     */
    public static void startHttpUploadScheduler(final Context context,
            CallBack callBack) {
        if (callBack != null) {
            mCallBack = callBack;
        }
        synchronized (scheduledExecutorService) {
            if (httpUploadScheduledFuture == null) {
                httpUploadScheduledFuture =
                        scheduledExecutorService.scheduleAtFixedRate(new MyRunnableThatDoesntThrowExceptions() {
                            @Override
                            public void safeRun() {
                                if ((getDataReport(context) != null) && getDataReport(context).length > 0) {
                                    pushData(context);
                                } else {
                                    if (mCallBack != null) {
                                        mCallBack.onCompleted("nothing to upload", null);
                                    }
                                    Log.d(TAG, "safeRun: http: nothing to upload");
                                }
                            }
                        }, 1, 30, TimeUnit.SECONDS);
            }
        }

    }

    /**
     * Offline ticks report "no internet" and leave the flag and currentFile untouched, so the next
     * online tick carries on where this one stopped.
     */
    private static void pushData(Context context) {
        if (!isConnectingToInternet()) {
            if (mCallBack != null) {
                mCallBack.onCompleted("no internet", new Exception("no internet"));
            }
            return;
        }
        // The upload flag marks an upload in progress, so a tick that finds it set starts nothing.
        // It is cleared on success, on any failure status, and when the directory is empty.
        if (!PreferenceManager.getInstance().isUploadJsonFile()) {
            PreferenceManager.getInstance().setUploadJsonFile(true);
            File[] list = getDataReport(context);
            if (list.length > 0) {
                // After a failed upload leaves its file in place, currentFile still names it, so
                // this tick moves to the next file instead of retrying the same one.
                File file = getFileToUpload(list);
                if (file.exists()) {
                    currentFile = file.getName();
                    attemptHttpFileUpload(file, context);
                    Log.e("JsonFileStart", file + "");
                }
            } else {
                if (mCallBack != null) {
                    mCallBack.onCompleted("completed", null);
                }
                PreferenceManager.getInstance().setUploadJsonFile(false);
            }
        }
    }

    /**
     * Returns the entry after currentFile and wraps around to the first. With [a, b, c],
     * currentFile "b" gives c, "c" gives index 3 and so a, and an unknown name gives -1 + 1 = 0,
     * which is also a.
     */
    private static File getFileToUpload(final File[] list) {
        if (currentFile != null) {
            final int index = getIndex(list, currentFile) + 1;
            if (index < list.length) {
                return list[index];
            }
        }
        return list[0];
    }

    /**
     * Linear search by file name that returns -1 when no entry matches.
     */
    private static int getIndex(final File[] list, final String name) {
        for (int i = 0, listLength = list.length; i < listLength; i++) {
            final File file = list[i];
            if (file.getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The uploader reports through the callback: success deletes the file, clears the flag and
     * calls pushData at once for the next file, while failures wait for the next scheduler tick.
     */
    private static void attemptHttpFileUpload(File file, Context context) {
        if (file.exists()) {
            JSONObject jsonObject = readFromFile(file);
            JsonFileUpload jsonFileUpload = JsonFileUpload.getInstance();
            jsonFileUpload.performUpload(context, jsonObject, file, new JsonFileUpload.FileUploadCallBack() {
                @Override
                public void onSuccess(File file) {
                    boolean isDelete = file.delete();
                    currentFile = null;
                    Log.e("JsonFileStart", "Success" + isDelete + "-" + file.getName());
                    PreferenceManager.getInstance().setUploadJsonFile(false);
                    pushData(context);
                }

                @Override
                public void onFailure(int status, Throwable throwable) {
                    // Status 0 keeps the file for a later retry.
                    if (status == 0) {
                        PreferenceManager.getInstance().setUploadJsonFile(false);
                    } else if (status == 413 || status == 46) {
                        Logger.INSTANCE.fileUploadLog(status, file.getName(), file.length()/1024, throwable);
                        boolean isDelete = file.delete();
                        if (isDelete) {
                            currentFile = null;
                        }
                        if (status == 46) {
                            Log.d("Entitlement", "Entitlement is already expired isDelete:" + isDelete + "-" + file.getName());
                        } else {
                            Log.d("JsonFileStart", "Delete file due to large size isDelete : " + isDelete + "-" + file.getName());
                        }
                    } else if (status == 502 || status == 408) {
                        // For 502 or 408, only files over 1000 KiB are dropped. For example,
                        // 1,200,000 bytes is 1171 KiB and is deleted, while 900,000 bytes is 878
                        // KiB and is kept for retry.
                        if ((file.length() / 1024) > 1000) {
                            Logger.INSTANCE.fileUploadLog(status, file.getName(), file.length()/1024, throwable);
                            boolean isDelete = file.delete();
                            if (isDelete) {
                                currentFile = null;
                            }
                            Log.d("JsonFileStart", "Delete file due to large size ( > 1 MB ) isDelete : " + isDelete + " - " + file.getName() + " code: "+status);
                        }

                    }
                    // Every failure status, including ones not handled above, clears the flag and
                    // reports the status to the callback.
                    PreferenceManager.getInstance().setUploadJsonFile(false);
                    if (mCallBack != null) {
                        mCallBack.onCompleted("failed due to :" + status, new Exception(throwable));
                    }
                }
            });
        } else {
            // Reached only if the file disappeared after pushData checked it.
            PreferenceManager.getInstance().setUploadJsonFile(false);
            // This branch reports "success" to the callback even though nothing was uploaded.
            if (mCallBack != null) {
                mCallBack.onCompleted("success", null);
            }
        }
    }

    /**
     * Returns the display text of the product-name measurement, or "-" when the device provides
     * none.
     */
    public String productName() {
        LdmMeasure mDisplayName = gc.getCurrentMeasurements().getMeasure(LdmUris.PRODUCT_NAME);


        if (mDisplayName != null) {
            return mDisplayName.getDisplayMeasurement().displayValue();
        } else {
            return "-";
        }

    }


    /**
     * Returns "Unknown_" in every case; the check below never changes the value.
     */
    private String setMacAddressOrUUID() {
        String reportNameSuffix = "Unknown_";

        if (reportNameSuffix == null || reportNameSuffix.equals("") || reportNameSuffix.equals("-")) {
            reportNameSuffix = "Unknown_";
        }
        return reportNameSuffix;
    }

    /**
     * ScheduledExecutorService stops all later runs of a periodic task once a run throws, so each
     * RuntimeException is caught and logged here to keep the 30-second schedule alive. Errors are
     * not caught.
     */
    public abstract static class MyRunnableThatDoesntThrowExceptions implements Runnable {
        @Override
        public void run() {
            try {
                safeRun();
            } catch (RuntimeException e) {
                Log.e(TAG, "run: ", e);
            }
        }

        public abstract void safeRun();
    }
}
