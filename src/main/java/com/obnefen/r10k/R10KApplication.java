/*
 * Application object that holds process-wide state in static fields and prepares app-wide
 * configuration at start. onCreate reads package version data and raises the display density where
 * it is below a target chosen from screen size. It then starts a background thread that, holding
 * the class monitor, opens the "R10000" preferences, applies the saved or system locale and wakes
 * any caller blocked in getSharedPreferencesSingleton. onConfigurationChanged keeps the stored
 * system locale current and re-applies the chosen locale after each change. The remaining static
 * members are accessors for shared flags, selections and values, plus helpers for memory checks
 * and English-only string lookup.
 */
package com.obnefen.r10k;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.obnefen.caps.Backend;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.mixit.db.LicenseTable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class R10KApplication extends MultiDexApplication {

    private static final String TAG = "R10KApplication";
    /**
     * Locale reported by the device; set at startup and updated whenever a configuration change
     * flips the locale bit.
     */
    private static Locale systemWideLocale = null;
    /**
     * Locale parsed from the userpref.locale preference; null means follow systemWideLocale.
     */
    private static Locale overrideLocale = null;
    public static boolean killed = false;
    public static boolean isViewSelected = false;
    public static boolean checkValue = false;
    public static boolean isReedemAdded = false;
    public static boolean isKeyBoardOutsideClick= false;
    private static boolean isFirstLoadingScreen = true;
    private static boolean isScreenShotHackMode = false;
    /**
     * Set in onCreate or by setInstance; getEnglishStringResources reads its resources and assets.
     */
    private static Context instance = null;
    private static HashMap<String, Float> selectedInitialValue = new HashMap<>();
    protected static List<LicenseTable> copyLicenseTables = new ArrayList<>();
    private static boolean bleDirectButtonPressed;
    private static boolean bleListDirectConnection;
    private static boolean bleListConnection;
    public static String android_id;
    public static String randomUniqueId;
    public static String appversion;
    public static String bigdata_appversion;
    public static int appVersionCode;
    public static boolean sendCommandCheck = false;
    public static String currentProductSerialnoAndNumberAndCode = null;
    public static String strUUID = null;
    public static String strGuidanceSelection = null;
    public static boolean bleConnectionStatus = false;
    public static boolean isDemoMode = false;
    public static boolean isTokenNeeded;


    public static boolean isBleListConnection() {
        return bleListConnection;
    }

    public static void setBleListConnection(boolean bleListConnection) {
        R10KApplication.bleListConnection = bleListConnection;
    }

    public static boolean isBleDirectButtonPressed() {
        return bleDirectButtonPressed;
    }

    public static void setBleDirectButtonPressed(boolean bleDirectButtonPressed) {
        R10KApplication.bleDirectButtonPressed = bleDirectButtonPressed;
    }

    public static boolean isBleListDirectConnection() {
        return bleListDirectConnection;
    }

    public static void setBleListDirectConnection(boolean bleListDirectConnection) {
        R10KApplication.bleListDirectConnection = bleListDirectConnection;
    }

    public static List<LicenseTable> getCopyLicenseTables() {
        return copyLicenseTables;
    }

    public static void setCopyLicenseTables(List<LicenseTable> copyLicenseTables) {
        R10KApplication.copyLicenseTables = copyLicenseTables;
    }

    public static HashMap<String, Float> getSelectedInitialValue() {
        return selectedInitialValue;
    }

    public static void setSelectedInitialValue(HashMap<String, Float> selectedInitialValue) {
        R10KApplication.selectedInitialValue = selectedInitialValue;
    }

    public static String getStrUUID() {
        return strUUID;
    }

    public static void setStrUUID(String strUUID) {
        R10KApplication.strUUID = strUUID;
    }

    public static String getStrGuidanceSelection() {
        return strGuidanceSelection;
    }

    public static void setStrGuidanceSelection(String strGuidanceSelection) {
        R10KApplication.strGuidanceSelection = strGuidanceSelection;
    }

    public static void setSendCommandCheck(boolean sendCommandCheck) {
        R10KApplication.sendCommandCheck = sendCommandCheck;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The diff is taken before super runs, against the resources' current configuration, so
        // the locale bit reflects a change coming from the system.
        int configDiff = newConfig.diff(super.getResources().getConfiguration());
        super.onConfigurationChanged(newConfig);

        if ((configDiff & ActivityInfo.CONFIG_LOCALE) != 0) {
            systemWideLocale = newConfig.locale;
            Log.d(TAG, "onConfigurationChanged, updating config for new systemwide locale, new locale: " + systemWideLocale);
        }

        // The override takes precedence: the incoming configuration is rewritten to the chosen
        // locale before resources are updated, so a system change does not replace the user's
        // choice.
        if (overrideLocale != null) {
            Log.d(TAG, "onConfigurationChanged, overriding locale");
            newConfig.locale = overrideLocale;
            Locale.setDefault(overrideLocale);
            Resources resources = getResources();
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        } else if (systemWideLocale != null) {
            Locale.setDefault(systemWideLocale);
            Resources resources = getResources();
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }

    }


    /**
     * Filled only by the loader thread started in onCreate and read through
     * getSharedPreferencesSingleton, which blocks until it is set. updateLocale reads it directly
     * and is called here from the loader thread after assignment.
     */
    private static SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // load android_id for current installation
        android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        appversion = getVersion();
        appVersionCode = getVersionCode();
        bigdata_appversion = getVersionBigData();
        Backend.getInstance().setContext(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        instance = this;
        zoomToFullScreenUsingDensityChange(this);
        // Preference and locale setup run off the main thread; the lock on R10KApplication.class
        // pairs with the wait in getSharedPreferencesSingleton.
        new Thread() {
            public void run() {
                synchronized (R10KApplication.class) {
                    sharedPreferences = getSharedPreferences("R10000", Context.MODE_PRIVATE);

                    if (globalDeveloperFeatureEnable()) {
                        com.obnefen.r10k.Log.setDeveloperDebuggingLevel();
                    }

                    Resources resources = getResources();
                    Configuration configuration = resources.getConfiguration();
                    systemWideLocale = configuration.locale;
                    String openLocaleCode = sharedPreferences.getString("userpref.locale", "");
                    // A stored code that differs from the system language is applied; otherwise
                    // the system language is stored first and then applied. For example, a stored
                    // "en_US" with system language "en" differs, so updateLocale builds
                    // Locale("en", "US").
                    if (!"".equals(openLocaleCode) && !systemWideLocale.getLanguage().equals(openLocaleCode)) {
                        updateLocale(resources);
                    } else {
                        setDefaultPhoneLanguageCode(resources);
                    }

                    // Wakes callers waiting in getSharedPreferencesSingleton; they re-check the
                    // field in their loop.
                    R10KApplication.class.notifyAll();
                }
            }
        }.start();

    }

    /**
     * Stores only the language code, except English with country US, which is stored as en_US. For
     * example, fr_CA stores fr and en_GB stores en; updateLocale then parses the stored value back
     * into a Locale.
     */
    private void setDefaultPhoneLanguageCode(Resources resources) {
        String language = systemWideLocale.getLanguage();
        String country = systemWideLocale.getCountry();

        String locale = language;
        if (locale.equals("en") && country.equals("US")) {
            locale = "en_US";
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userpref.locale", locale);
        R10KPreferences.commitPreference(editor);
        updateLocale(resources);
    }

    private String getVersionBigData() {
        PackageInfo packageInfo = null;
        PackageManager packageManager = this.getApplicationContext().getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Exception:" + e.toString());
        }
        // Formats the result as versionName(versionCode), or returns an empty string when the
        // package lookup fails.
        return (packageInfo != null) ? packageInfo.versionName + "(" + packageInfo.versionCode + ")" : "";
    }

    private String getVersion() {
        PackageInfo packageInfo = null;
        PackageManager packageManager = this.getApplicationContext().getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error", e.getMessage());
        }
        // Formats the result as versionName-versionCode, or returns an empty string when the
        // package lookup fails.
        return (packageInfo != null) ? packageInfo.versionName + "-" + packageInfo.versionCode : "";
    }

    public int getVersionCode() {
        int versionCode = 0;
        PackageManager packageManager = this.getApplicationContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Error", e.getMessage());
        }
        // Returns 0 when the package lookup fails.
        return versionCode;
    }

    /**
     * Target density decided once per process from the first context passed in; hasDecidedDensity
     * prevents it from being recomputed.
     */
    private static float newDensity;
    private static boolean hasDecidedDensity = false;

    private static void decideZoomToFullScreenUsingDensityChange(Context context) {
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        float origDensity = metrics.density;
        // Buckets by shortest side in pixels, for example 1080 gives 3.0, 720 gives 2.0, 540 gives
        // 1.5 and 320 gives 1.0; below 320 the current density is kept.
        int shortestSide = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;

        if (shortestSide >= 960) {
            newDensity = 3.0f;
        } else if (shortestSide >= 640) {
            newDensity = 2.0f;
        } else if (shortestSide >= 480) {
            newDensity = 1.5f;
        } else if (shortestSide >= 320) {
            newDensity = 1.0f;
        } else {
            // unknown resolution out of our bounds, let's keep default density
            newDensity = origDensity;
        }
        Log.d("R10KApplication", "decideZoomToFullScreenUsingDensityChange, chose " + newDensity);
    }

    public static void setInstance(Context context) {
        instance =context;
    }

    public static void zoomToFullScreenUsingDensityChange(Context context) {
        if (!hasDecidedDensity) {
            decideZoomToFullScreenUsingDensityChange(context);
            hasDecidedDensity = true;
        }

        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        float origDensity = displayMetrics.density;

        // Density is only raised, never lowered. If the reflective path throws, the metrics are
        // patched directly instead.
        if (origDensity < newDensity) {
            try {
                updateZoomDensity(resources, newDensity);
            } catch (Exception e) {
                zoomOldStyle(resources, displayMetrics, origDensity);
            }
        }
    }

    private static void zoomOldStyle(Resources resources, DisplayMetrics metrics, float origDensity) {
        metrics.density = newDensity;
        // 160 dpi per density unit, so a density of 1.5 gives 240.
        metrics.densityDpi = (int) (metrics.density * 160.0f);
        resources.updateConfiguration(null, null);
    }

    private static final Class<?>[] NO_PARAMS = {};

    /**
     * Probes for getCompatibilityInfo by reflection. Any exception is rethrown wrapped as a
     * RuntimeException, which zoomToFullScreenUsingDensityChange catches to fall back to
     * zoomOldStyle. Otherwise it writes the density and dpi into the resources' display metrics
     * and pushes them with the current configuration.
     */
    public static void updateZoomDensity(Resources resources, float newDensity) {
        Configuration configuration = resources.getConfiguration();
        int newDensityDpi = (int) (160.0f * newDensity);

        try {
            Method getCompatibilityInfo = resources.getClass().getMethod("getCompatibilityInfo", NO_PARAMS);
            getCompatibilityInfo.invoke(resources);

            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            displayMetrics.density = newDensity;
            displayMetrics.densityDpi = newDensityDpi;

            resources.updateConfiguration(configuration, displayMetrics);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static final Class<?>[] APPLYTOCONFIGURATION_PARAMS = {int.class, Configuration.class};

    /**
     * Parses userpref.locale. Five characters give a language from characters 0–1 and a country
     * from 3–4, so en_US becomes en and US; any other non-empty value is used whole as the
     * language. The result, or systemWideLocale when there is no override, becomes both the JVM
     * default and the resources' locale.
     */
    public static void updateLocale(Resources resources) {
        String openLocaleCode = sharedPreferences.getString("userpref.locale", "");

        if (openLocaleCode.equals("")) {
            // default locale, user preference
            overrideLocale = null;
        } else if (openLocaleCode.length() == 5) {
            // language and country, such as en_US
            overrideLocale = new Locale(openLocaleCode.substring(0, 2), openLocaleCode.substring(3, 5));
        } else {
            // 2-char locale code? also, we ignore a possible third part
            overrideLocale = new Locale(openLocaleCode);
        }

        Locale locale = (overrideLocale == null ? systemWideLocale : overrideLocale);

        Locale.setDefault(locale);
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        killed = true;
        Log.v(TAG, "Killed!");
    }

    /**
     * Synchronized on the class; wait releases that monitor so the loader thread can enter its
     * block. Each wait lasts at most 1 s and the loop re-checks the field, so a missed notify only
     * delays the return. It blocks until the field is set and never returns null.
     */
    public static synchronized SharedPreferences getSharedPreferencesSingleton() {
        while (sharedPreferences == null) {
            try {
                R10KApplication.class.wait(1000);
            } catch (Exception e) {
                Log.v(TAG, e.getLocalizedMessage());
            }
        }
        return sharedPreferences;
    }

    /**
     * Developer banner/features within app requires a special level, enable/disable here
     *
     * @return true if debug feature is enabled
     */
    public static boolean globalDeveloperFeatureEnable() {
        return R10KPreferences.getCurrentUserLevel() >= 2000;
    }

    public static boolean isScreenShotHackMode() {
        return isScreenShotHackMode;
    }

    public static void setScreenShotHack(boolean sNewHackMode) {
        isScreenShotHackMode = sNewHackMode;
    }


    public static boolean isFirstLoadingScreen() {
        return isFirstLoadingScreen;
    }

    public static void setFirstLoadingScreen(boolean firstLoadingScreen) {
        isFirstLoadingScreen = firstLoadingScreen;
    }


    public static boolean isPhoneCapableOfPdfGeneration() {
        // maxMemory is in bytes, so 268435456 bytes gives 256 MB and passes the 16 MB threshold.
        return getMaxMemoryMB() >= 16;
    }

    public static int getMaxMemoryMB() {
        // Integer division truncates, so about 16.9 MiB reports as 16.
        return (int) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
    }

    public static Locale getSystemWideLocale() {
        return systemWideLocale;
    }

    public static Context getInstance() {
        return instance;
    }


    /**
     * Builds a separate Resources object on a copy of the configuration set to Locale.US, so the
     * string comes from the English resources whatever the user's locale is. Because the
     * configuration is a copy, the app's own configuration stays as it was. Requires instance to
     * be set, by onCreate or setInstance.
     */
    public static String getEnglishStringResources(int R_id) {
        Context getAppContext = instance;
        Resources getAppRes = getAppContext.getResources(); //get the resources
        Configuration currentConfig = new Configuration(getAppRes.getConfiguration()); //clone a new config to handle the locale
        Locale originalLocale = currentConfig.locale; //keep and store the original locale
        try {
            currentConfig.locale = Locale.US; //English, US
            Resources englishRes = new Resources(getAppContext.getAssets(), getAppContext.getResources().getDisplayMetrics(), currentConfig);
            return englishRes.getString(R_id);
        } finally {
            currentConfig.locale = originalLocale; //restore locale
            new Resources(getAppContext.getAssets(), getAppContext.getResources().getDisplayMetrics(), currentConfig); //restore resources and clear accessor memory
        }
    }
}
