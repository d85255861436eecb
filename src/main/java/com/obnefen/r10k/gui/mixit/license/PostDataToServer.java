/*
 * Sends a license registration JSON object to the cloud API and reports the result through an
 * ApiResultStatus. doInBackground only enqueues the Retrofit call, so the response arrives later
 * through the callback, and the task's own result is always null. Every HTTP response goes to
 * onSuccess whatever its status code, so the listener must check the code itself. Only calls that
 * fail without a response reach onFailure.
 */
package com.obnefen.r10k.gui.mixit.license;

import android.content.Context;
import android.util.Log;

import com.obnefen.appanalytics.Logger;
import com.obnefen.asynctask.AsyncTask;
import com.obnefen.cloud.CloudManager;
import com.obnefen.r10k.gui.mixit.util.ApiResultStatus;

import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostDataToServer extends AsyncTask<String, Void, String> {
    private static final String TAG = "PostDataToServer";
    private Context context;
    private JSONObject uploadData;
    ApiResultStatus packageUnlockStatus;

    public PostDataToServer(Context context, JSONObject uploadData,
                            ApiResultStatus Status) {
        this.context = context;
        this.uploadData = uploadData;
        this.packageUnlockStatus = Status;

    }

    @Override
    protected String doInBackground(String... params) {
        try {
            uploadData(uploadData);

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
        return null;
    }

    private void uploadData(JSONObject uploadData) {
        // The body is the object's string form, sent with media type text/json.
        RequestBody body = RequestBody.create(MediaType.parse("text/json"), uploadData.toString());
        Call<Void> responseBodyCall = CloudManager.getCloudApi().licenseRegistration(body);
        responseBodyCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                packageUnlockStatus.onSuccess(response);
                // Non-200 codes are also logged to analytics, after onSuccess has already been
                // called.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    Logger.INSTANCE.responseLog(call.request(), new Throwable("File upload error").getCause());
                }

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Network or conversion errors are logged with the request, then the status
                // listener is told without any response.
                Logger.INSTANCE.responseLog(call.request(), t);
                Log.d(TAG, "onFailure");
                packageUnlockStatus.onFailure();

            }
        });
    }
}
