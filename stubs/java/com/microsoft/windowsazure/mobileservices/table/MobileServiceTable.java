/*
 * Stand-in for com.microsoft.windowsazure.mobileservices.table.MobileServiceTable of the Azure
 * Mobile Services Android SDK (not served by any registry). insert() does what the service's REST
 * protocol does: it POSTs the item as JSON to <service>/tables/<name> and hands the stored item
 * back on the main thread.
 */
package com.microsoft.windowsazure.mobileservices.table;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.http.ServiceFilterResponse;

public class MobileServiceTable<E> {

    private final MobileServiceClient client;
    private final String name;
    private final Class<E> clazz;

    public MobileServiceTable(MobileServiceClient client, String name, Class<E> clazz) {
        this.client = client;
        this.name = name;
        this.clazz = clazz;
    }

    public void insert(final E item, final TableOperationCallback<E> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ServiceFilterResponse response = null;
            E entity = null;
            Exception error = null;
            try {
                Gson gson = new Gson();
                response = client.send("POST", "tables/" + name, gson.toJson(item));
                if (response.getStatusCode() / 100 == 2) {
                    entity = gson.fromJson(response.getContent(), clazz);
                } else {
                    error = new Exception("insert into " + name + " failed: HTTP " + response.getStatusCode());
                }
            } catch (Exception e) {
                error = e;
            }
            final E result = entity;
            final Exception exception = error;
            final ServiceFilterResponse answer = response;
            if (callback != null) {
                main.post(() -> callback.onCompleted(result, exception, answer));
            }
        }, "MobileServiceTable-" + name).start();
    }
}
