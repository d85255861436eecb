package com.obnefen.azure;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.obnefen.cloud.CloudUtils;
import com.obnefen.r10k.gui.GuiContext;

/**
 * The one client of the mobile service that keeps the report tables and picture blobs. HOST_URI
 * is the service's address (without a trailing "/"), AZURE_APP_ID the application key it expects.
 */
public class AzureClient {

    public static final String HOST_URI = CloudUtils.getMobileServiceServer().replaceAll("/+$", "");
    public static final String AZURE_APP_ID = CloudUtils.getInstance().getZumoApplicationKey();

    private static AzureClient instance;
    private final MobileServiceClient mClient;

    private AzureClient(Context context) {
        mClient = new MobileServiceClient(HOST_URI, AZURE_APP_ID, context);
    }

    public static synchronized AzureClient getInstance(Context context, GuiContext gc) {
        if (instance == null) {
            instance = new AzureClient(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized AzureClient getInstance() {
        if (instance == null) {
            instance = new AzureClient(null);
        }
        return instance;
    }

    public static MobileServiceClient getMSClient() {
        return getInstance().mClient;
    }
}
