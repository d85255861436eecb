package com.obnefen.azure;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnefen.cloud.CloudUtils;

import java.io.IOException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asks the mobile service for the report picture blobs: the blobs of a container, and a shared
 * access (SAS) URL under which a new blob may be uploaded. Each answer is kept and announced by a
 * broadcast: "blobs.loaded" for a container listing, "blob.created" for a new blob.
 */
public class StorageService {

    private static final String TAG = "StorageService";
    private static final String BLOBS_TABLE = "/tables/blobs";

    private final Context context;
    private List<Map<String, String>> loadedBlobNames;
    private JsonObject loadedBlob;

    public StorageService(Context context) {
        this.context = context;
    }

    /** The blobs of the last listed container, each as its properties (e.g. "BlobName"). */
    public List<Map<String, String>> getLoadedBlobNames() {
        return loadedBlobNames;
    }

    /** The last created blob, with its "sasUrl". */
    public JsonObject getLoadedBlob() {
        return loadedBlob;
    }

    public void getBlobsForContainer(final String containerName) {
        new Thread(() -> {
            try {
                HttpUrl url = HttpUrl.get(AzureClient.HOST_URI + BLOBS_TABLE).newBuilder()
                        .addQueryParameter("container", containerName).build();
                JsonArray blobs = JsonParser.parseString(call(new Request.Builder().url(url).get())).getAsJsonArray();
                List<Map<String, String>> names = new ArrayList<>();
                for (JsonElement blob : blobs) {
                    Map<String, String> properties = new HashMap<>();
                    for (Map.Entry<String, JsonElement> property : blob.getAsJsonObject().entrySet()) {
                        properties.put(property.getKey(), property.getValue().getAsString());
                    }
                    names.add(properties);
                }
                loadedBlobNames = names;
                context.sendBroadcast(new Intent("blobs.loaded"));
            } catch (Exception e) {
                Log.e(TAG, "Blobs of " + containerName + ": " + e.getMessage());
                loadedBlobNames = new ArrayList<>();
                context.sendBroadcast(new Intent("blobs.loaded").putExtra("error", String.valueOf(e.getMessage())));
            }
        }).start();
    }

    public void getSasForNewBlob(final String containerName, final String blobName) {
        new Thread(() -> {
            try {
                JsonObject item = new JsonObject();
                item.addProperty("container", containerName);
                item.addProperty("blobName", blobName);
                RequestBody body = RequestBody.create(item.toString(), MediaType.get("application/json"));
                loadedBlob = JsonParser.parseString(call(new Request.Builder().url(AzureClient.HOST_URI + BLOBS_TABLE).post(body))).getAsJsonObject();
                context.sendBroadcast(new Intent("blob.created"));
            } catch (Exception e) {
                Log.e(TAG, "New blob " + blobName + ": " + e.getMessage());
                loadedBlob = null;
                context.sendBroadcast(new Intent("blob.created").putExtra("error", String.valueOf(e.getMessage())));
            }
        }).start();
    }

    /** Sends the request with the mobile service's headers and returns the answer's body. */
    private static String call(Request.Builder request) throws IOException {
        request.header("X-ZUMO-APPLICATION", AzureClient.AZURE_APP_ID)
                .header("ZUMO-API-VERSION", CloudUtils.getZumoApiVersion());
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
