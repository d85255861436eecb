/*
 * Uploads one JSON payload, read from a local file, to the cloud service as a background task and
 * reports the outcome through a callback. The background step builds an app version string and a
 * device model taken from the file name. It then picks one of two upload calls: a data upload, or
 * a configuration-file upload when the JSON carries a marker key. Each call is enqueued
 * asynchronously; on an HTTP 200 reply the local file is deleted and the callback gets true,
 * otherwise it gets false. The file, context, payload and callback are fixed at construction and
 * read later by the response handlers.
 */
package com.obnefen.azure;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.obnefen.asynctask.AsyncTask;
import com.obnefen.cloud.CloudManager;
import com.obnefen.cloud.CloudRestApi;
import com.obnefen.cloud.CloudUtils;
import com.obnefen.r10k.ReportCallBack;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AzureManager extends AsyncTask<String, Void, String> {

    private static final String TAG = "AzureManager";
    private File file;
    private Context context;
    private JSONObject uploadData;
    private ReportCallBack callBack;

    /**
     * The file gives the device model and is deleted after a successful upload; data is the body
     * that gets sent.
     */
    public AzureManager(Context cntx, JSONObject data, File file, ReportCallBack rcallBack) {
        this.file = file;
        this.context = cntx;
        this.uploadData = data;
        this.callBack = rcallBack;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // If building or enqueuing the request throws, the exception is only logged and the
            // callback is never invoked for this task.
            sendFileData(this.uploadData);
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
        }
        // The result is always null, since the outcome is reported through the callback instead.
        return null;
    }

    private void sendFileData(final JSONObject data) {
        String appVersion = getAppVersion();
        String deviceModel = "";
        String fileNameWithOutExt = "";
        // With an empty file name the device model stays an empty string. Otherwise it is the name
        // without its extension, and names with exactly three underscore-separated parts lose the
        // last part. For example, "pump_A1_0007.json" gives "pump_A1", while "pump_A1.json" keeps
        // "pump_A1".
        if(!TextUtils.isEmpty(file.getName())){
            deviceModel = FilenameUtils.removeExtension(file.getName());
            Log.e(TAG, "DataDump fileNameWithOutExt:::" + deviceModel);
            if (deviceModel.contains("_")) {
                if (deviceModel.split("_").length == 3) {
                    fileNameWithOutExt = deviceModel.substring(0, deviceModel.lastIndexOf("_")).trim();
                } else {
                    fileNameWithOutExt = deviceModel;
                }
            } else {
                fileNameWithOutExt = deviceModel;
            }
            Log.e(TAG, "DataDump fileNameWithOutExt:::" + fileNameWithOutExt + " ::: " + fileNameWithOutExt.split("_").length);
            deviceModel = fileNameWithOutExt;
        }

        // Non-production builds send a suffixed version, so "2.3.1" becomes "2.3.1_hockeyapp".
        if(CloudUtils.IS_PROD == false) {
            appVersion = appVersion + "_hockeyapp";
        }

        if (!checkIsMixitConfigFile(data)) {
            CloudRestApi cloudApi = CloudManager.getCloudApi();
            Log.e(TAG, "DataDump Data" + data.toString());
            // The data upload sends the version and device model along with the payload serialized
            // as text/json.
            Call<JsonObject> call = cloudApi.uploadData(appVersion, deviceModel, RequestBody.create(MediaType.parse("text/json"), data.toString()));
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Only status 200 counts as success; any other code reports false and leaves
                    // the file in place.
                    if (response.code() == 200) {
                        Log.e(TAG, "DataDump Delete File" + file.getAbsolutePath());
                        file.delete();
                        callBack.callback(true, null);
                    } else {
                        callBack.callback(false, null);
                    }
                }
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    callBack.callback(false, null);
                    Log.e(TAG, "DataDump: Error response");
                }
            });
        } else {
            // The marker key is removed before serializing, so the configuration upload body does
            // not contain it.
            if (data.has("isMixitConfigurationFile")) {
                data.remove("isMixitConfigurationFile");
            }
            RequestBody body = RequestBody.create(MediaType.parse("text/json"), data.toString());
            // The configuration upload is keyed by client ID, version and the full file name with
            // its extension, unlike the data upload, which uses the derived device model.
            CloudManager.getCloudApi()
                    .uploadConfigurationFile(CloudUtils.getClientID(), appVersion, file.getName(), body)
                    .enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (response.code() == 200) {
                                Log.e(TAG, "Mixit DataDump Delete File" + file.getAbsolutePath());
                                file.delete();
                                callBack.callback(true, null);
                            } else {
                                callBack.callback(false, null);
                            }
                        }
                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            callBack.callback(false, null);
                            Log.e(TAG, "Mixit DataDump: Error response");
                        }
                    });
        }

    }

    private boolean checkIsMixitConfigFile(JSONObject data) {
        return data.has("isMixitConfigurationFile");
    }


    /**
     * Reads the installed package's versionName; if the package lookup fails, an empty string is
     * returned.
     */
    public String getAppVersion() {
        String packageName = this.context.getPackageName();
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error", e.getMessage());
        }
        return versionName;
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
