/*
 * Stand-in for com.microsoft.windowsazure.mobileservices.MobileServiceClient of the Azure Mobile
 * Services Android SDK (not served by any registry): a client of the mobile service at the given
 * address, sending the application key and the current user's token with each call as the SDK
 * does. A provider login needs the provider's sign-in page in a browser, which this stand-in has
 * not; login() therefore answers with an exception.
 */
package com.microsoft.windowsazure.mobileservices;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.authentication.MobileServiceAuthenticationProvider;
import com.microsoft.windowsazure.mobileservices.authentication.MobileServiceUser;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MobileServiceClient {

    private final String appUrl;
    private final String appKey;
    private MobileServiceUser currentUser;

    public MobileServiceClient(String appUrl, String appKey, Context context) {
        this.appUrl = appUrl.endsWith("/") ? appUrl : appUrl + "/";
        this.appKey = appKey;
    }

    public <E> MobileServiceTable<E> getTable(String name, Class<E> clazz) {
        return new MobileServiceTable<>(this, name, clazz);
    }

    public MobileServiceUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(MobileServiceUser user) {
        currentUser = user;
    }

    public void login(MobileServiceAuthenticationProvider provider, UserAuthenticationCallback callback) {
        callback.onCompleted(null, new Exception("no browser sign-in for " + provider + " in this client"), null);
    }

    /** One call to the service; path is relative to the service address. */
    public ServiceFilterResponse send(String method, String path, String jsonBody) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(appUrl + path).openConnection();
        conn.setRequestMethod(method);
        conn.setRequestProperty("X-ZUMO-APPLICATION", appKey);
        conn.setRequestProperty("ZUMO-API-VERSION", "2.0.0");
        conn.setRequestProperty("Accept", "application/json");
        if (currentUser != null && currentUser.getAuthenticationToken() != null) {
            conn.setRequestProperty("X-ZUMO-AUTH", currentUser.getAuthenticationToken());
        }
        if (jsonBody != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
            }
        }
        final int status = conn.getResponseCode();
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = stream.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
        }
        conn.disconnect();
        final String content = new String(body.toByteArray(), StandardCharsets.UTF_8);
        return new ServiceFilterResponse() {
            @Override
            public int getStatusCode() {
                return status;
            }

            @Override
            public String getContent() {
                return content;
            }
        };
    }
}
