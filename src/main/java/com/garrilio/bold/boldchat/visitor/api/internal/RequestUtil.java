package com.garrilio.bold.boldchat.visitor.api.internal;

import android.os.Handler;
import android.os.Looper;

import com.garrilio.bold.boldchat.visitor.api.json.JSONObject;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests of the visitor chat API. Each call is a POST of a JSON object to
 * {server}/aid/{accountId}/visitor/v1/{method}; the answer is a JSON object whose "Status" is
 * "success", or "error" with "Code" and "Message".
 * <p>
 * The server comes from the setting given to {@link #setServerUrl(String)} (the chat host the app
 * reads with its chat key); without one it is the access key's server set of the chat service.
 */
public final class RequestUtil {

    /** The fail type of a request that did not reach the server. */
    public static final int NETWORK_FAILURE = -100;

    private static final int TIMEOUT_MS = 15000;

    private static String additionalInfo;
    private static String serverUrl;

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "chat-requests");
        thread.setDaemon(true);
        return thread;
    });

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private RequestUtil() {
    }

    /** Extra system info for the user agent, e.g. "pkg/1.2 (1080x1920-420dpi)". */
    public static void setAdditionalInfo(String info) {
        additionalInfo = info;
    }

    public static String getUserAgent() {
        return "ChatVisitorAPI/1.0 Android" + (additionalInfo != null ? " " + additionalInfo : "");
    }

    /** The chat server's base url (scheme and host, e.g. "https://chat.example.com"). */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /** The base url of the chat API of a server set (e.g. "-x" of the access key). */
    public static String getServerUrl(String serverSet) {
        return getServerUrl("api", serverSet);
    }

    /**
     * The base url of a chat service: the server setting when given, else the service's host of
     * the server set, e.g. ("upload", "-x") gives "https://upload-x.boldchat.com".
     */
    public static String getServerUrl(String service, String serverSet) {
        if (serverUrl != null && !serverUrl.trim().isEmpty()) {
            String url = serverUrl.trim();
            return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }
        return "https://" + service + (serverSet != null ? serverSet : "") + ".boldchat.com";
    }

    /** The authorization header of the access key. */
    public static String getAuthorizationHeader(String apiKey) {
        return "Basic " + Base64.encodeToString((apiKey != null ? apiKey : "").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Runs a request off the main thread; requests run one after the other. */
    public static void execute(Runnable request) {
        executor.execute(request);
    }

    /** Delivers a callback on the main thread. */
    public static void runOnMain(Runnable callback) {
        mainHandler.post(callback);
    }

    /**
     * A failed request: code is NETWORK_FAILURE when the server was not reached, else the HTTP
     * status or the server's error code.
     */
    public static class RequestException extends Exception {
        public final int code;

        public RequestException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * Posts body to url and returns the answer. Blocking: call it off the main thread.
     */
    public static JSONObject post(String url, String apiKey, org.json.JSONObject body) throws RequestException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("User-Agent", getUserAgent());
            connection.setRequestProperty("Authorization", getAuthorizationHeader(apiKey));
            byte[] bytes = (body != null ? body.toString() : "{}").getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in != null ? read(in) : "";
            JSONObject answer = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            if (status >= 400) {
                throw new RequestException(answer.optInt("Code", status),
                        answer.optString("Message", connection.getResponseMessage()));
            }
            if ("error".equalsIgnoreCase(answer.optString("Status", "success"))) {
                throw new RequestException(answer.optInt("Code", 0), answer.optString("Message", "request failed"));
            }
            return answer;
        } catch (IOException e) {
            throw new RequestException(NETWORK_FAILURE, "connection can't be established: " + e.getMessage());
        } catch (JSONException e) {
            throw new RequestException(0, "invalid answer: " + e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
