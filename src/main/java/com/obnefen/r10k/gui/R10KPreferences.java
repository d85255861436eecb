/*
 * Stores and reads the app's user settings in the single SharedPreferences instance returned by
 * R10KApplication.getSharedPreferencesSingleton(), using only static methods keyed by string
 * constants. Most setters open an Editor, put one value and pass it to commitPreference, while a
 * few take a caller's Editor and only stage the value, leaving the commit to the caller. Unit
 * preferences resolve in layers: a per-family key, then a family-independent key, then a global
 * marker that getPreferredUnit turns into SI or US defaults. The user level is derived from a
 * stored password by hashing it and comparing against fixed digests, then cached in a static field
 * until the password changes.
 */
package com.obnefen.r10k.gui;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kAndroid10;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmMeasure;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static-only holder for preference keys, defaults and typed accessors; all state lives in
 * SharedPreferences apart from the cached userLevel.
 */
public class R10KPreferences {

    /**
     * Private so the class is used only through its static members.
     */
    private R10KPreferences() {
    }

    /**
     * Under this key the raw password text is stored, not the numeric level; getCurrentUserLevel
     * hashes it to derive the level each time the cache is empty.
     */
    public static final String USER_LEVEL = "UserLevelPassword";
    public static final String PREF_GENI_ADDRESS = "preference.geni.address";
    public static final String PREF_PRESHARED_RADIO_KEY = "userinfo.preshared.radio.key";
    public static final String PREF_PRESHARED_BLE_KEY = "userinfo.preshared.ble.key";
    public static final String PREF_DEV_BLUETOOTH_ADDRESS = "dongle.bt.address";
    public static final String PREF_DEV_IS_BLE_ADDRESS = "IS_BLE_DONGLE_ADDRESS";
    public static final String PREF_DEV_HOSTNAME = "simulator.ip";
    public static final String PREF_SECONDS_BEFORE_RESET = "preference.second.before.reset";
    public static final String BLE_RECEIVER_REGISTERED = "BLE_INITIALIZED";
    public static final String BLE_DISCONNECT_RECEIVER_REGISTERED = "BLE_DISCONNECT";
    public static final String BLE_OBSERVERS_REGISTERED = "BLE_OBSERVERS_REGISTERED";
    private static final String BLE_AVAILABILITY = "ISBLE";
    /**
     * The three recent-product getters return the literal text "NULL" when a key is absent, so
     * callers see a non-null string rather than null.
     */
    private static final String RECENT_PRODUCT = "PREF_RECENT_PRODUCT";
    private static final String RECENT_PRODUCT1 = "PREF_RECENT_PRODUCT1";
    private static final String RECENT_PRODUCT2 = "PREF_RECENT_PRODUCT2";
    private static final String COUNTRY = "COUNTRY";
    private static final String POSTAL_CODE = "POSTAL_CODE";
    private static final String PRODUCTION_DETAILS_PREFERENCE = "PRODUCTION_DETAILS_PREFERENCE";
    public static final String PREF_LOCALE = "userpref.locale";

    /** Default address used by the GENI dongle */
    public static final int DEFAULT_GENI_ADDRESS = 248;

    /** Default time before reset after SetDatapoint on GENI */
    public static final int DEFAULT_SECS_TO_RESET = 180;

    /**
     * Levels are increasing numbers; any level above USER_LEVEL_BASIC switches on the debug log
     * status in getCurrentUserLevel.
     */
    public static final int USER_LEVEL_BASIC = 0;
    public static final int USER_LEVEL_SERVICE_MODE = 1000;
    public static final int USER_LEVEL_SERVICE_MODE_GENI = 1500;
    public static final int USER_LEVEL_DEVELOPER = 2000;
    public static final int USER_LEVEL_SMART_CONNECT = 2500;

    /**
     * Each table holds a 20-byte SHA-1 digest built by fromhex while the class initializes; a
     * badly formed hex literal would make parseInt throw and the class fail to load.
     */
    private static final byte[] USER_LEVEL_SERVICE_MODE_HASH = fromhex("f303c2f5cd5660f902ca7413fa277ce4b627ddd9");
    private static final byte[] USER_LEVEL_SERVICE_MODE_GENI_HASH = fromhex("102A6D46440F94AEDA8CFE303475C1064F0DDB8B");
    private static final byte[] USER_LEVEL_DEVELOPER_HASH = fromhex("608892BA093150E40CFD6CE07F0BC683B587CAAD");
    private static final byte[] USER_LEVEL_SMART_CONNECT_HASH = fromhex("A4969F2088CE23BCA76DFB4F7F8F272D6D8A560D");

    private static final String FW_APDU_COUNT = "FW_APDU_COUNT";
    private static final String GERERAL_SETTINGS_PREVENT_DEVICE_SLEEP = "PREF_PREVENT_SLEEP";
    /**
     * Common prefix of every unit key built by getUnitPrefKey; unmapAllPumpSpecificUnitSettings
     * deletes keys by this same prefix.
     */
    private static final String UNITPREF = "unitpref.";

    public static final String PREF_GSCDOWNLOAD_DATE = "gsc.gscdownloaddate";
    public static final String PREF_GSCEXTRACT_STATUS = "gsc.gscextractstatus";


    public static final String PREF_NAME = "userinfo.name";
    public static final String PREF_EMAIL = "userinfo.email";
    public static final String PREF_PHONE = "userinfo.phone";
    public static final String PREF_CITY = "userinfo.city";
    public static final String PREF_ZIP = "userinfo.zip";
    public static final String PREF_ADDRESS = "userinfo.address";
    public static final String PREF_PERSONAL_NOTES = "userinfo.personal.notes";
    public static final String PREF_REPORT_GENI_DATA = "userinfo.reporting.geni.data";
    public static final String PREF_REPORT_GENI_CSV_DATA = "userinfo.reporting.geni.data.csv";
    public static final String DONGLE_UPDATE_TIMESTAMP = "dongle_update_timestamp";
    public static final String DATA_FAILED_TIME = "data_failed_time";
    public static final String DONGLE_UPDATE_VERSION = "dongle_update_version";
    public static final String MOTOR_PROTECTION_TIMESTAMP = "motor_protection_timestamp";
    public static final String MOTOR_PROTECTION_RETRY_TIMESTAMP = "motor_protection_retry_timestamp";
    /**
     * Returned by getUpdateDongleVersion when no version has been saved yet.
     */
    private static final String UPDATED_DONGLE_VERSION = "2.3.0";

    public static final String MENU_AUTO_BACK_ENABLED = "MENU_AUTO_BACK_ENABLED";
    public static final String DIRECT_GENI_MODE = "DirectGeniMode";

    public static final String FIRST_USE = "FIRST_USE";
    public static final String PREF_TITLE = "userinfo.title";
    public static final String PREF_GLOBAL_UNITS = "PREF_GLOBAL_UNITS";
    public static final String IS_DONGLE_CONNECTING = "DONGLE_STATE";

    /**
     * The log in state login.
     */
    public static final String ISLOGGED_IN = "is_logged_in";
    public static final String MENU_ITEM_OVERRIDE = "menuItemsOverride";
    public static final String APP_IN_BG_TIME_COUNTER = "APP_IN_BG_TIME_COUNTER";
    public static final String PERMISSION_INFO_SHOWN = "PERMISSION_INFO_SHOWN";
    public static final String USER_FIRSTNAME = "userfirstname";
    public static final String USER_LASTNAME = "userlastname";
    public static final String USER_EMAIL = "usermail";
    public static final String USER_COUNTRY = "usercountry";
    public static final String DO_NOT_SHOW_IR_INFO = "DO_NOT_SHOW_IR_INFO";
    public static final String SWITCH_CONFIGURATION_FROM_Q_TO_TEST = "SWITCH_CONFIGURATION_FROM_Q_TO_TEST";
    public static final String CHOOSE_MAINTENCE = "choosemaintence";
    public static final String CHOOSE_SERVICE = "servicerepairtype";
    public static final String VERSION_CODE = "versionCode";
    public static final String USER_LEVEL_NONE = "";
    public static final String PERMISSION_DIALOG_LOCATION = "PERMISSION_DIALOG_LOCATION";
    public static final String PERMISSION_DIALOG_CAMERA = "PERMISSION_DIALOG_CAMERA";
    public static final String PERMISSION_DIALOG_OTHERS = "PERMISSION_DIALOG_OTHERS";
    public static final String GPS_PERMISSION_INFO_SHOWN = "GPS_PERMISSION_INFO_SHOWN";
    public static final String RESTORE_WIDGET = "RESTORE_WIDGET";
    public static final String FUNC_PACKAGE_NAME = "name";
    public static final String LIFE_CYCLE_OTHERPARTS = "otherpaerts";
    public static final String TOKEN = "token";
    public static final String TOKEN_RECEIVED_AT = "tokenReceivedAt";
    public static final String LIFE_CYCLE = "lifecycle";
    public static final String AUTH_STATE = "authState";
    public static final String ID_TOKEN_EXPIRATION_TIME = "idTokenExpiresIn";
    public static final String LOGIN_SERVER_PREFER = "settings.system";
    public static final String LOGIN_AUTH_PREFER = "settings.system_auth";
    public static final String LOGIN_TOKEN_PREFER = "loginToken";

    /**
     * Unit preferences for GO.
     */
    public static final String UNITCONV_SOLDAREL_GO_SETTINGS = "unitconv.soldarel.go.settings";

    /**
     * One of these marker strings, or UNITCONV_SOLDAREL_GO_SETTINGS, is what PREF_GLOBAL_UNITS
     * holds; getPreferredUnit maps the markers to concrete default units.
     */
    public static final String UNITCONV_DEFAULTS_SI = "unitconv.defaults.si";
    public static final String UNITCONV_DEFAULTS_US = "unitconv.defaults.us";

    /**
     * Cached user level, where -1 means not yet loaded; getCurrentUserLevel fills it lazily and
     * setUserLevelPassword resets it to -1.
     */
    private static int userLevel = -1;

    /**
     * Falls back to 1 when no count has been stored.
     */
    public static int getFWAPDUCount() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getInt(FW_APDU_COUNT, 1);
    }

    public static void setFWAPDUCount(int count) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putInt(FW_APDU_COUNT, count);
        commitPreference(edit);
    }

    /**
     * life cycle setting
     */
    public static void setLifeCycle(int lifeCycle) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putInt(LIFE_CYCLE, lifeCycle);
        commitPreference(edit);
    }

    /**
     * Falls back to USER_LEVEL_BASIC, that is 0, when no life cycle has been stored.
     */
    public static int getLifeCycle() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getInt(LIFE_CYCLE, USER_LEVEL_BASIC);
    }

    /**
     * The parameter hides the constant of the same name, so the key is qualified with the class
     * name to select the constant while the parameter supplies the stored value.
     */
    public static void setOtherParts(String LIFE_CYCLE_OTHERPARTS) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putString(R10KPreferences.LIFE_CYCLE_OTHERPARTS, LIFE_CYCLE_OTHERPARTS);
        commitPreference(edit);
    }

    public static String getOtherParts() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getString(R10KPreferences.LIFE_CYCLE_OTHERPARTS, null);
    }

    /**
     * get and set choose maintence
     */
    public static int getChooseMaintence() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getInt(CHOOSE_MAINTENCE, 0);
    }

    public static void setChooseMaintence(int chooseMaintentce) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putInt(CHOOSE_MAINTENCE, chooseMaintentce);
        commitPreference(edit);
    }

    /**
     * set and get service type
     */
    public static int getChooseService() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getInt(CHOOSE_SERVICE, 0);
    }

    public static void setChooseService(int chooseService) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putInt(CHOOSE_SERVICE, chooseService);
        commitPreference(edit);
    }

    /**
     * Gets the layered setting with GO support off, so with nothing saved it falls back to the SI
     * marker; SI and GO markers both yield SI defaults for the class and pump, the US marker
     * yields US defaults, and any other text is treated as a concrete unit name and passed through
     * mapObsoleteUnits.
     */
    public static String getPreferredUnit(LdmMeasure m, UnitClass clazz, LdmDevice ldmPump) {
        String unit = getPreferredUnitSetting(m, clazz, false);
        if (UNITCONV_DEFAULTS_SI.equals(unit) || UNITCONV_SOLDAREL_GO_SETTINGS.equals(unit)) {
            return UnitConversionDefaults.getDefaultUnit_SI(clazz, ldmPump);
        } else if (UNITCONV_DEFAULTS_US.equals(unit)) {
            return UnitConversionDefaults.getDefaultUnit_US(clazz, ldmPump);
        } else {
            return mapObsoleteUnits(unit);
        }
    }

    /**
     * Returns an empty array, not null, when no key is stored; otherwise decodes the stored Base64
     * text without line wrapping, and text that is not valid Base64 makes Base64.decode throw
     * IllegalArgumentException.
     */
    public static byte[] getPreSharedRadioKey() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();

        byte[] preSharedRadioKey = new byte[0];
        String pref = p.getString(R10KPreferences.PREF_PRESHARED_RADIO_KEY, null);
        if (pref != null) {
            preSharedRadioKey = Base64.decode(pref, Base64.NO_WRAP);
        }

        return preSharedRadioKey;
    }

    /**
     * Renames unit names saved in older formats, for example "Ws" becomes "J"; any other value,
     * including null, comes back unchanged.
     */
    public static String mapObsoleteUnits(String unit) {
        // Map old saved unit names to the current ones
        if ("Ws".equals(unit)) return "J";
        if ("hph".equals(unit)) return "HPh";

        return unit;
    }

    /**
     * Looks up the most specific key first: for a measure with scaled value 3 and class FLOW it
     * tries "unitpref.family_3.FLOW", then "unitpref.FLOW", then the global marker; goSupport only
     * picks which default the global lookup uses.
     */
    public static String getPreferredUnitSetting(LdmMeasure m, UnitClass clazz, boolean goSupport) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();

        String s = p.getString(getUnitPrefKey(m, clazz), null);
        // A null here means no per-family value, so the family-independent key is tried next, read
        // identically in both branches.
        if (s == null) {
            if (goSupport) {
                s = p.getString(getUnitPrefKey(null, clazz), null);
            } else {
                s = p.getString(getUnitPrefKey(null, clazz), null);
            }
            // With neither key saved, the global marker is returned, which is never null, because
            // both global getters supply a default.
            if (s == null) {
                if (goSupport) {
                    s = getGlobalUnitGoPreference(p);
                } else {
                    s = getGlobalUnitPreference(p);
                }
            }
        }
        return s;
    }

    /**
     * Writes under the same key that getPreferredUnitSetting tries first; with a null measure the
     * family-independent key is written instead.
     */
    public static void setPreferredUnitSetting(LdmMeasure m, UnitClass clazz, String unit) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putString(getUnitPrefKey(m, clazz), unit);
        commitPreference(edit);
    }

    /**
     * Replaces a centimetre or millimetre head-distance choice saved for family 2 with the current
     * global marker, so getPreferredUnit resolves it to a default unit instead.
     */
    public static void setClearUnitSettingSaver() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        // A missing key reads as "", which matches neither unit, so nothing is written.
        String mUnit_HEAD_DISTANCE = p.getString("unitpref.family_2.HEAD_DISTANCE", "").trim();
        // The comparison ignores case and surrounding spaces, so " MM " is also replaced.
        if (mUnit_HEAD_DISTANCE.equalsIgnoreCase("cm") || mUnit_HEAD_DISTANCE.equalsIgnoreCase("mm")) {
            Editor edit = p.edit();
            edit.putString("unitpref.family_2.HEAD_DISTANCE", getGlobalUnitPreference(p));
            commitPreference(edit);
        }
    }

    /**
     * Same reset as setClearUnitSettingSaver but for the FLOW unit of the given family, for
     * example familyId 4 checks "unitpref.family_4.FLOW" against six flow units.
     */
    public static void setClearUnitSettingMagna(int familyId) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        String mUnitTemp = p.getString("unitpref.family_" + familyId + ".FLOW", "").trim();
        if (mUnitTemp.equalsIgnoreCase("m3/s") || mUnitTemp.equalsIgnoreCase("yd3/s") || mUnitTemp.equalsIgnoreCase("yd3/min")
                || mUnitTemp.equalsIgnoreCase("ml/h") || mUnitTemp.equalsIgnoreCase("l/min") || mUnitTemp.equalsIgnoreCase("l/h")) {
            Editor edit = p.edit();
            edit.putString("unitpref.family_" + familyId + ".FLOW", getGlobalUnitPreference(p));
            commitPreference(edit);
        }
    }

    public static boolean getMenuOverride() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getBoolean(MENU_ITEM_OVERRIDE, false);
    }

    /**
     * Takes the preferences object from the caller instead of the singleton and commits
     * immediately through commitPreference.
     */
    public static void setMenuOverride(SharedPreferences p, boolean overide) {
        Editor edit = p.edit();
        edit.putBoolean(MENU_ITEM_OVERRIDE, overide);
        commitPreference(edit);
    }

    public static boolean isTEnvironment() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getBoolean(SWITCH_CONFIGURATION_FROM_Q_TO_TEST, false);
    }

    /**
     * Writes the same flag that isTEnvironment reads, so passing true makes isTEnvironment return
     * true.
     */
    public static void setAsQEnvironment(SharedPreferences p, boolean isT) {
        Editor edit = p.edit();
        edit.putBoolean(SWITCH_CONFIGURATION_FROM_Q_TO_TEST, isT);
        commitPreference(edit);
    }

    public static boolean getPreventDeviceSleep() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getBoolean(GERERAL_SETTINGS_PREVENT_DEVICE_SLEEP, false);
    }

    public static void setPreventDeviceSleep(SharedPreferences p, boolean overide) {
        Editor edit = p.edit();
        edit.putBoolean(GERERAL_SETTINGS_PREVENT_DEVICE_SLEEP, overide);
        commitPreference(edit);
    }

    /**
     * Converts a hex string into bytes, two characters per byte, so the result is half the
     * string's length; an odd length would make substring throw on the last step.
     */
    private static byte[] fromhex(String hex) {
        byte[] res = new byte[hex.length()/2];
        for (int i = 0; i < hex.length(); i+=2) {
            // parseInt reads the pair as an unsigned value and the cast keeps its low 8 bits, for
            // example "7f" gives 127 and "ff" gives 255, stored as -1.
            byte b = (byte)Integer.parseInt(hex.substring(i, i+2), 16);
            res[i/2] = b;
        }

        return res;
    }

    /**
     * Sets the cached level directly without any password check; it stays in effect until
     * setUserLevelPassword clears the cache, and unlike getCurrentUserLevel it does not touch the
     * debug log status.
     */
    public static void setUserLevel(int level) {
        R10KPreferences.userLevel = level;
    }

    /**
     * Loads the level from the stored password only on the first call after the cache was cleared;
     * later calls return the cached value.
     */
    public static int getCurrentUserLevel() {
        if (R10KPreferences.userLevel < 0) {
            SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();

            String userLevelPassword = p.getString(USER_LEVEL, null);
            // Math.max clamps the result to at least 0, so the cache never goes back to -1 and the
            // next call skips the lookup.
            R10KPreferences.userLevel = Math.max(userLevelPasswordToLevelInternal(userLevelPassword), 0);
            // Debug logging is switched on for every level above basic and switched off for basic.
            Log.setMyDebugLogStatusCache(R10KPreferences.userLevel > 0);
        }
        return R10KPreferences.userLevel;
    }

    /**
     * Returns USER_LEVEL_BASIC for a null or empty password, for a password that matches no
     * digest, and when SHA-1 is unavailable.
     */
    private static int userLevelPasswordToLevelInternal(String password) {
        if (password == null || password.equals("")) {
            return USER_LEVEL_BASIC;
        }

        try {
            // Upper-casing before hashing makes the password case-insensitive, so "abc" and "ABC"
            // give the same level.
            String upperCase = password.toUpperCase();
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(upperCase.getBytes(StandardCharsets.UTF_8));
            byte[] hash = messageDigest.digest();

            // The digests are checked in a fixed order and the first match decides the level.
            if (matches(hash, USER_LEVEL_SERVICE_MODE_HASH))  return USER_LEVEL_SERVICE_MODE;
            if (matches(hash, USER_LEVEL_SERVICE_MODE_GENI_HASH)) return USER_LEVEL_SERVICE_MODE_GENI;
            if (matches(hash, USER_LEVEL_DEVELOPER_HASH))     return USER_LEVEL_DEVELOPER;
            if (matches(hash, USER_LEVEL_SMART_CONNECT_HASH)) return USER_LEVEL_SMART_CONNECT;
        } catch (NoSuchAlgorithmException ex) {
            Log.e("R10kPreferences", "", ex);
        }

        return USER_LEVEL_BASIC;
    }

    /**
     * Compares two byte arrays element by element and returns false on the first length mismatch
     * or differing byte.
     */
    private static boolean matches(byte[] hash, byte[] levelHash) {
        if (hash.length != levelHash.length)
            return false;

        for (int i = 0; i < levelHash.length; ++i)
            if (levelHash[i] != hash[i])
                return false;

        return true;
    }

    /**
     * Exposes the password-to-level mapping without saving the password or touching the cached
     * level.
     */
    public static int getUserLevelPasswordFromPasswordString(String password) {
        return userLevelPasswordToLevelInternal(password);
    }

    /**
     * Saves the new password and clears the cache, so the next getCurrentUserLevel rehashes the
     * stored password and also updates the debug log status.
     */
    public static void setUserLevelPassword(SharedPreferences p, String userLevelPassword) {
        Editor edit = p.edit();
        edit.putString(USER_LEVEL, userLevelPassword);
        commitPreference(edit);
        R10KPreferences.userLevel = -1;
    }

    /**
     * Every setter in this class that creates its own Editor hands it here; the Editors passed
     * into setDirectGeniMode, setReportGeniData and setReportGeniCSVData must also be committed by
     * their callers.
     */
    public static void commitPreference(final Editor edit) {
        R10kAndroid10.applyPreferences(edit);
    }

    /**
     * Only stages the value on the caller's Editor; nothing is saved until that Editor is
     * committed.
     */
    public static void setDirectGeniMode(Editor edit, boolean directGeniMode) {
        edit.putBoolean(DIRECT_GENI_MODE, directGeniMode);
    }

    /**
     * Returns false until a value has been committed through an Editor passed to
     * setDirectGeniMode.
     */
    public static boolean isDirectGeniMode() {
        return R10KApplication.getSharedPreferencesSingleton().
                getBoolean(DIRECT_GENI_MODE, false);

    }

    /**
     * Defaults to true, so auto back is on until a value is saved.
     */
    public static boolean isAutoBackEnabled() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getBoolean(MENU_AUTO_BACK_ENABLED, true);
    }

    public static void setAutoBackEnabled(final boolean enabled) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putBoolean(MENU_AUTO_BACK_ENABLED, enabled);
        commitPreference(edit);
    }

    public static boolean isReportGeniData() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getBoolean(PREF_REPORT_GENI_DATA, false);
    }

    /**
     * Stages the flag on the caller's Editor without committing, so it can be saved together with
     * other changes.
     */
    public static void setReportGeniData(Editor edit, boolean checked) {
        edit.putBoolean(PREF_REPORT_GENI_DATA, checked);
    }

    public static boolean isReportGeniCSVData() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getBoolean(PREF_REPORT_GENI_CSV_DATA, false);
    }

    /**
     * Despite the name it returns nothing and only saves the given version code.
     */
    public static void isVersionCodeUpdate(int versionCode) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putInt(VERSION_CODE, versionCode);
        commitPreference(edit);
    }


    /**
     * Like setReportGeniData, this stages the flag without committing.
     */
    public static void setReportGeniCSVData(Editor edit, boolean checked) {
        edit.putBoolean(PREF_REPORT_GENI_CSV_DATA, checked);
    }

    /**
     * Builds the unit key: measure and class give "unitpref.family_<n>.<CLASS>" with the measure's
     * scaled value truncated to an int, class alone gives "unitpref.<CLASS>", and a null class
     * gives "".
     */
    public static String getUnitPrefKey(LdmMeasure measure, UnitClass unitKey) {
        if (measure != null && unitKey != null)
            return UNITPREF + "family_" + (int) measure.getScaledValue() + "." + unitKey.name();
        else if (unitKey != null)
            return UNITPREF + unitKey.name();
        else
            return "";
    }

    /**
     * Sets only the global marker and leaves any per-family or per-class unit keys in place, so
     * those saved choices still win in getPreferredUnitSetting.
     */
    public static void setGlobalUnitIsUsUnit(SharedPreferences p, boolean globalUnitIsUsUnit) {
        Editor edit = p.edit();
        if (globalUnitIsUsUnit) {
            edit.putString(PREF_GLOBAL_UNITS, UNITCONV_DEFAULTS_US);
        } else {
            edit.putString(PREF_GLOBAL_UNITS, UNITCONV_DEFAULTS_SI);
        }
        commitPreference(edit);
    }

    /**
     * Unlike setGlobalUnitIsUsUnit, false selects the GO marker, and every saved unit key is also
     * removed so the new global choice applies everywhere.
     */
    public static void setGlobalUnitIsGOUnit(SharedPreferences p, boolean globalUnitIsUsUnit) {
        Editor edit = p.edit();
        if (globalUnitIsUsUnit) {
            edit.putString(PREF_GLOBAL_UNITS, UNITCONV_DEFAULTS_US);
        } else {
            edit.putString(PREF_GLOBAL_UNITS, UNITCONV_SOLDAREL_GO_SETTINGS);
        }
        // The removals are staged on the same Editor as the new marker, so both are committed
        // together in the next step.
        unmapAllPumpSpecificUnitSettings(p, edit);
        commitPreference(edit);
    }

    /**
     * Removes every key starting with UNITPREF, which covers both per-family and
     * family-independent unit settings built by getUnitPrefKey.
     */
    private static void unmapAllPumpSpecificUnitSettings(SharedPreferences p, Editor edit) {
        List<String> pumpSpecificUnitPrefs = new ArrayList<String>();
        // Matching keys are first collected from the current map and then removed on the Editor in
        // a second loop.
        Map<String, ?> pref = p.getAll();
        for (String key : pref.keySet()) {
            if (key.startsWith(UNITPREF)) {
                pumpSpecificUnitPrefs.add(key);
            }
        }
        for (String key : pumpSpecificUnitPrefs) {
            edit.remove(key);
        }
    }

    /**
     * Falls back to the SI marker when no global unit has been chosen.
     */
    public static String getGlobalUnitPreference(SharedPreferences p) {
        return p.getString(PREF_GLOBAL_UNITS, UNITCONV_DEFAULTS_SI);
    }

    /**
     * Falls back to the GO marker instead, used only when getPreferredUnitSetting is called with
     * goSupport set.
     */
    public static String getGlobalUnitGoPreference(SharedPreferences p) {
        return p.getString(PREF_GLOBAL_UNITS, UNITCONV_SOLDAREL_GO_SETTINGS);
    }

    public static String getGSCDownloadDate() {
        return R10KApplication.getSharedPreferencesSingleton().getString(R10KPreferences.PREF_GSCDOWNLOAD_DATE, null);
    }

    public static void setGSCDownloadDate(SharedPreferences p, String gscDownloadDate) {
        Editor edit = p.edit();
        edit.putString(R10KPreferences.PREF_GSCDOWNLOAD_DATE, gscDownloadDate);
        commitPreference(edit);
    }

    public static void setGSCExtractingStatus(SharedPreferences p, String status) {
        Editor edit = p.edit();
        edit.putString(R10KPreferences.PREF_GSCEXTRACT_STATUS, status);
        commitPreference(edit);
    }

    public static String getGSCExtractingStatus() {
        return R10KApplication.getSharedPreferencesSingleton().getString(R10KPreferences.PREF_GSCEXTRACT_STATUS, null);
    }


    public static void setAzureToken(String token) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putString(R10KPreferences.LOGIN_TOKEN_PREFER, token);
        commitPreference(edit);
    }

    public static String getAzureToken() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getString(R10KPreferences.LOGIN_TOKEN_PREFER, null);
    }


    public static String getAzureServer() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getString(R10KPreferences.LOGIN_SERVER_PREFER, null);
    }

    public static void setAzureServer(String token) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putString(R10KPreferences.LOGIN_SERVER_PREFER, token);
        commitPreference(edit);
    }

    public static String getAzureAuth() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getString(R10KPreferences.LOGIN_AUTH_PREFER, null);
    }

    public static void setAzureAuth(String token) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putString(R10KPreferences.LOGIN_AUTH_PREFER, token);
        commitPreference(edit);
    }

    /**
     * Defaults to UPDATED_DONGLE_VERSION when no version has been saved.
     */
    public static String getUpdateDongleVersion() {
        return R10KApplication.getSharedPreferencesSingleton().
                getString(DONGLE_UPDATE_VERSION, UPDATED_DONGLE_VERSION);
    }

    public static void setUpdateDongleVersion(String version) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putString(DONGLE_UPDATE_VERSION, version);
        commitPreference(edit);
    }

    /**
     * This and the other timestamp getters return "" when nothing has been stored, never null.
     */
    public static String getUpdateTimeStamp() {
        return R10KApplication.getSharedPreferencesSingleton().
                getString(DONGLE_UPDATE_TIMESTAMP, "");
    }

    public static void setUpdateTimeStamp(String date) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putString(DONGLE_UPDATE_TIMESTAMP, date);
        commitPreference(edit);
    }

    public static String getMotorProtectionUpdateTimeStamp() {
        return R10KApplication.getSharedPreferencesSingleton().
                getString(MOTOR_PROTECTION_TIMESTAMP, "");
    }

    public static void setMotorProtectionTimeStamp(String date) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putString(MOTOR_PROTECTION_TIMESTAMP, date);
        commitPreference(edit);
    }

    public static String getMotorProtectionRetryTimeStamp() {
        return R10KApplication.getSharedPreferencesSingleton().
                getString(MOTOR_PROTECTION_RETRY_TIMESTAMP, "");
    }

    public static void setFailedTimeStamp(String date) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putString(DATA_FAILED_TIME, date);
        commitPreference(edit);
    }

    public static String getFailedTimeStamp() {
        return R10KApplication.getSharedPreferencesSingleton().
                getString(DATA_FAILED_TIME, "");
    }

    public static void setMotorProtectionRetryTimeStamp(String date) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putString(MOTOR_PROTECTION_RETRY_TIMESTAMP, date);
        commitPreference(edit);
    }

    /**
     * The literal text "NULL" is the absent-value marker for each recent product slot.
     */
    public static String getRecentProduct1() {
        return R10KApplication.getSharedPreferencesSingleton().
                getString(RECENT_PRODUCT1, "NULL");
    }

    public static void setRecentProduct1(String mJsonObj) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putString(RECENT_PRODUCT1, mJsonObj);
        commitPreference(edit);
    }

    public static String getRecentProduct2() {
        return R10KApplication.getSharedPreferencesSingleton().
                getString(RECENT_PRODUCT2, "NULL");
    }

    public static void setRecentProduct2(String mJsonObj) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putString(RECENT_PRODUCT2, mJsonObj);
        commitPreference(edit);
    }

    public static String getRecentProduct() {
        return R10KApplication.getSharedPreferencesSingleton().
                getString(RECENT_PRODUCT, "NULL");
    }

    public static void setRecentProduct(String mJsonObj) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putString(RECENT_PRODUCT, mJsonObj);
        commitPreference(edit);
    }

    /**
     * This and the country and language getters return "-" when the value has not been set.
     */
    public static String getPostalCode() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getString(POSTAL_CODE, "-");
    }

    public static String getCountryCode() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getString(COUNTRY, "-");
    }

    public static String getLanguageCode() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getString(PREF_LOCALE, "-");
    }

    /**
     * Country and postal code are put on one Editor and committed together.
     */
    public static void setCountryAndPostalCode(String country, String postalCode) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putString(COUNTRY, country);
        edit.putString(POSTAL_CODE, postalCode);
        commitPreference(edit);
    }

    /**
     * The Boolean argument is unboxed by putBoolean, so passing null throws NullPointerException.
     */
    public static void setBleAvailability(Boolean isBLE) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putBoolean(BLE_AVAILABILITY, isBLE);
        commitPreference(edit);
    }

    public static void setProductionSetupPreference(boolean isScanFromOfflineProd) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putBoolean(PRODUCTION_DETAILS_PREFERENCE, isScanFromOfflineProd);
        commitPreference(edit);
    }

    public static void setDoNotShowIRInfo() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putBoolean(DO_NOT_SHOW_IR_INFO, true);
        commitPreference(edit);
    }

    public static boolean getDoNotShowIRInfo() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getBoolean(DO_NOT_SHOW_IR_INFO, false);
    }

    public static boolean isBleDongle() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getBoolean(PREF_DEV_IS_BLE_ADDRESS, false);
    }

    /**
     * The primitive from getBoolean is boxed into the Boolean return type and is never null.
     */
    public static Boolean getIsDongleConnecting() {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        return p.getBoolean(IS_DONGLE_CONNECTING, false);
    }

    /**
     * As with setBleAvailability, a null argument fails when it is unboxed.
     */
    public static void setIsDongleConnecting(Boolean connected) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putBoolean(IS_DONGLE_CONNECTING, connected);
        commitPreference(edit);
    }

    public static void updateGPSPermissionInfoStatus(boolean status) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putBoolean(R10KPreferences.GPS_PERMISSION_INFO_SHOWN, status);
        commitPreference(edit);
    }

    public static boolean isGPSPermissionInfoShown() {
        return R10KApplication.getSharedPreferencesSingleton().
                getBoolean(R10KPreferences.GPS_PERMISSION_INFO_SHOWN, false);
    }

    /**
     * This and the following two registration flags are plain booleans that default to false until
     * set.
     */
    public static void setBLEReceiverRegistered(boolean status) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putBoolean(R10KPreferences.BLE_RECEIVER_REGISTERED, status);
        commitPreference(edit);
    }

    public static boolean isBLEReceiverRegistered() {
        return R10KApplication.getSharedPreferencesSingleton().
                getBoolean(R10KPreferences.BLE_RECEIVER_REGISTERED, false);
    }

    public static void setBLEDisconnectReceiverRegistered(boolean status) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putBoolean(R10KPreferences.BLE_DISCONNECT_RECEIVER_REGISTERED, status);
        commitPreference(edit);
    }

    public static boolean isBLEDisconnectReceiverRegistered() {
        return R10KApplication.getSharedPreferencesSingleton().
                getBoolean(R10KPreferences.BLE_DISCONNECT_RECEIVER_REGISTERED, false);
    }

    public static void setBLEObserversRegistered(boolean status) {
        SharedPreferences p = R10KApplication.getSharedPreferencesSingleton();
        Editor edit = p.edit();
        edit.putBoolean(R10KPreferences.BLE_OBSERVERS_REGISTERED, status);
        commitPreference(edit);
    }

    public static boolean isBLEObserversRegistered() {
        return R10KApplication.getSharedPreferencesSingleton().
                getBoolean(R10KPreferences.BLE_OBSERVERS_REGISTERED, false);
    }

}
