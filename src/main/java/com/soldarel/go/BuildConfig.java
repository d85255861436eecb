package com.soldarel.go;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.soldarel.go";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 4089;
    public static final String VERSION_NAME = "2.13.1";
    // Fields from build type: release
    public static final String HMAC_KEY = "YOUR_HMAC_KEY";
    public static final String ADOBE_APPID = "YOUR_ADOBE_APP_ID";
    public static final String CHAT_KEY = "YOUR_CHAT_KEY";
    public static final String ZUMO_KEY = "YOUR_ZUMO_KEY";
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String GGG_KEY = "YOUR_GGG_KEY";
    public static final String GENI_API_KEY = "YOUR_GENI_API_KEY";
    public static final String X_API_KEY = "YOUR_X_API_KEY";
    public static final String T_ENVIRONMENT = "GaiPlmV8KMivpQPKi76jqmL39gyXcMO+7Lmnbj+QKjTTPonq2VSNKC9ZZBRA5eOVBHS1dIGot/NT6DgByvyRWQ";
}
