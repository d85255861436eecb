package com.obnefen.cloud;

import android.content.Context;
import android.net.ConnectivityManager;

import com.obnefen.r10k.R10KApplication;
import com.soldarel.go.BuildConfig;

/**
 * Addresses, client identity and keys for the cloud services. Each server address is read from a
 * system property of the same name as its constant, and falls back to a server on this machine;
 * the addresses end with "/" so that Retrofit and the callers can append paths. The keys are the
 * build's own (BuildConfig).
 */
public class CloudUtils {

    public static final String CLOUD_SERVER = "go.cloud.server";
    public static final String CAPS_SERVER = "go.caps.server";
    public static final String GGG_SERVER = "go.ggg.server";
    public static final String CLOUD_GENI_SIM_SERVER = "go.cloudgenisim.server";
    public static final String MOBILE_SERVICE_SERVER = "go.mobileservice.server";
    public static final String SIGN_IN_SERVER = "go.signin.server";
    public static final String CHAT_SERVER = "go.chat.server";
    /** The access key of the chat account at the chat server of CHAT_SERVER. */
    public static final String CHAT_KEY = "go.chat.key";
    public static final String GSC_SERVER = "go.gsc.server";
    public static final String FREE_MONITOR_URL = "go.freemonitor.url";

    private static final String LOCAL_SERVER = "http://127.0.0.1:8080/";

    /**
     * Whether the app talks to the production environment; set from the system property
     * "go.cloud.prod".
     */
    public static boolean IS_PROD = Boolean.parseBoolean(System.getProperty("go.cloud.prod", "false"));

    private static CloudUtils instance;

    private CloudUtils() {
    }

    public static synchronized CloudUtils getInstance() {
        if (instance == null) {
            instance = new CloudUtils();
        }
        return instance;
    }

    private static String server(String property, String path) {
        String url = System.getProperty(property, LOCAL_SERVER + path);
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getHOSTURL() {
        return server(CLOUD_SERVER, "");
    }

    public static String getCapsServer() {
        return server(CAPS_SERVER, "caps/");
    }

    public static String getGGGServer() {
        return server(GGG_SERVER, "ggg/");
    }

    public static String getCloudGeniSimUrl() {
        return server(CLOUD_GENI_SIM_SERVER, "genisim/");
    }

    /** The mobile service (report tables and blobs). */
    public static String getMobileServiceServer() {
        return server(MOBILE_SERVICE_SERVER, "mobile/");
    }

    /** The OpenID Connect sign-in server; its discovery document lies under .well-known/. */
    public static String getSignInServer() {
        return server(SIGN_IN_SERVER, "signin/");
    }

    /** The chat server (agent availability and visitor chat). */
    public static String getChatServer() {
        return server(CHAT_SERVER, "chat/");
    }

    /** The standard configuration (GSC) catalogue: the zip of configuration files and its time stamp. */
    public static String getGscServer() {
        return server(GSC_SERVER, "gsc/");
    }

    public static String getClientID() {
        return "goremote2.android";
    }

    public static String getAppName() {
        return "goremote";
    }

    public static String getApplicationId() {
        return BuildConfig.APPLICATION_ID;
    }

    /** The protocol version of the mobile service the app speaks. */
    public static String getZumoApiVersion() {
        return "2.0.0";
    }

    /**
     * Whether the device has an active network. It does not tell whether that network reaches
     * the internet.
     */
    public static boolean isConnectingToInternet() {
        Context context = R10KApplication.getInstance();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public String getAPIKey() {
        return BuildConfig.API_KEY;
    }

    public String getXApiKey() {
        return BuildConfig.X_API_KEY;
    }

    /** The key of the cloud GENI simulator. */
    public String getApiKey() {
        return BuildConfig.GENI_API_KEY;
    }

    public String getZumoApplicationKey() {
        return BuildConfig.ZUMO_KEY;
    }

    public String getGGGServerToken() {
        return BuildConfig.GGG_KEY;
    }

    /** The chat account's access key: the setting CHAT_KEY, given with the chat server; else the build's key. */
    public String getChatAPIKey() {
        return System.getProperty(CHAT_KEY, BuildConfig.CHAT_KEY);
    }

    public String getHMacKey() {
        return BuildConfig.HMAC_KEY;
    }

    /** The web page the free-monitoring e-mail links to. */
    public String getFreeMonitorURLReference() {
        return System.getProperty(FREE_MONITOR_URL, getHOSTURL() + "freemonitoring");
    }
}
