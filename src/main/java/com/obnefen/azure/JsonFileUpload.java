/*
 * Uploads a JSON payload tied to a local file to the cloud API. It picks one of two endpoints by
 * whether the object carries the isMixitConfigurationFile marker key. performUpload derives an
 * upload name from the file name and a version string from the installed package, then sends the
 * body asynchronously. It reports the outcome through FileUploadCallBack, mapping HTTP and network
 * failures to integer codes. One shared instance is handed out by getInstance.
 */
package com.obnefen.azure;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.obnefen.cloud.CloudManager;
import com.obnefen.cloud.CloudUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JsonFileUpload {

    private static String mTAG = JsonFileUpload.class.getCanonicalName();
    private static String isMixitConfigurationFile = "isMixitConfigurationFile";

    /**
     * Created lazily on the first getInstance call. The class holds no per-upload state, so all
     * callers share it.
     */
    private static JsonFileUpload mInstance;

    public static JsonFileUpload getInstance() {
        if (mInstance == null)
            mInstance = new JsonFileUpload();
        return mInstance;
    }

    public void performUpload(final Context context, final JSONObject mJsonObject,
                              final File file, final FileUploadCallBack fileUploadCallBack) {

        try {
            String appVersion = getAppVersion(context);

            // Stays empty when the file name is empty, and the data endpoint then receives an
            // empty name.
            String filePath = "";

            if (!TextUtils.isEmpty(file.getName())) {
                filePath = FilenameUtils.removeExtension(file.getName());

                String[] path = filePath.split("_");
                // Names with exactly two underscores lose their last segment, so "a_b_c.json"
                // becomes "a_b_c" and then "a_b". Names with any other number of underscores keep
                // their full base name.
                if (path.length == 3) {
                    filePath = filePath.substring(0, filePath.lastIndexOf('_')).trim();
                }
            }

            // Outside production a fixed suffix is appended to the version, and that version is
            // sent to both endpoints.
            if (!CloudUtils.IS_PROD) {
                appVersion = appVersion + "_hockeyapp";
            }

            // A null object counts as a configuration file and takes the first branch, where the
            // null checks skip the request and no callback is invoked.
            boolean isMixitConfigFile = mJsonObject == null ? true : checkIsMixitConfigFile(mJsonObject);

            if (isMixitConfigFile || mJsonObject == null) {

                if (mJsonObject != null) {
                    if (mJsonObject.has(isMixitConfigurationFile)) {
                        // The marker is removed from the caller's own object before serializing,
                        // so it is not in the uploaded body and the caller sees the object changed
                        // afterwards.
                        mJsonObject.remove(isMixitConfigurationFile);
                    }
                }

                if (mJsonObject != null) {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("text/json"), mJsonObject.toString());
                    // Configuration files are sent under the client ID and the full file name,
                    // extension included.
                    CloudManager.getCloudApi().uploadConfigurationFile(CloudUtils.getClientID(),
                            appVersion, file.getName(), requestBody).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            // Only status 200 counts as success. Any other status, including other
                            // 2xx codes, is passed on with a null throwable.
                            if (response.code() == 200) {
                                fileUploadCallBack.onSuccess(file);
                            } else {
                                fileUploadCallBack.onFailure(response.code(), null);
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            // Network failures whose message contains "timeout" in any letter case
                            // are reported as 408, and all others as 0.
                            if (t.getLocalizedMessage() != null && t.getLocalizedMessage().toLowerCase().contains("timeout")) {
                                fileUploadCallBack.onFailure(408, t);
                            } else {
                                fileUploadCallBack.onFailure(0, t);
                            }
                            Log.e(mTAG, "Mixit DataDump: Error response " + t.getLocalizedMessage());
                        }
                    });
                }
            } else {

                if (mJsonObject != null) {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("text/json"), mJsonObject.toString());
                    // Data dumps use the trimmed base name from above instead of the file name,
                    // and no client ID.
                    CloudManager.getCloudApi().uploadData(appVersion, filePath, requestBody).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (response.code() == 200) {
                                fileUploadCallBack.onSuccess(file);
                            } else {
                                fileUploadCallBack.onFailure(response.code(), null);
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            if (t.getLocalizedMessage() != null && t.getLocalizedMessage().toLowerCase().contains("timeout")) {
                                fileUploadCallBack.onFailure(408, t);
                            } else {
                                fileUploadCallBack.onFailure(0, t);
                            }
                            Log.e(mTAG, "DataDump: Error response " + t.getLocalizedMessage());
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Synchronous failures, such as a null file failing at file.getName(), are reported
            // with code 0 and a new Throwable holding only the message.
            fileUploadCallBack.onFailure(0, new Throwable(e.getLocalizedMessage()));
        }
    }

    private boolean checkIsMixitConfigFile(JSONObject mJsonObject) {
        if (mJsonObject != null) {
            return mJsonObject.has(isMixitConfigurationFile);
        }
        return false;
    }

    /**
     * Returns the installed versionName of this app's own package, or an empty string when the
     * package lookup fails.
     */
    public String getAppVersion(Context context) {
        String version = "";

        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error", e.getMessage());
        }

        return version;
    }

    /**
     * errorCode is the HTTP status for server replies, 408 for network timeouts and 0 for other
     * failures. throwable is null for server replies.
     */
    public static interface FileUploadCallBack {
        public void onSuccess(File file);

        public void onFailure(int errorCode, Throwable throwable);
    }
}
