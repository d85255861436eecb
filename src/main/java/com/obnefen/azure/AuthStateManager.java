package com.obnefen.azure;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.R10KPreferences;

import java.util.Locale;

import net.openid.appauth.AuthState;

import org.json.JSONException;

/**
 * Reads the sign-in state and the signed-in user's profile from the app's shared preferences,
 * where AzureLoginProcess stores them ("authState", "userfirstname", ...), and stores a fetched
 * profile there. EditProfileWidget.resetData clears the same keys.
 */
public class AuthStateManager {

    private static final String TAG = "AuthStateManager";
    private static AuthStateManager instance;

    private AuthStateManager() {
    }

    public static synchronized AuthStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthStateManager();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return R10KApplication.getSharedPreferencesSingleton();
    }

    /** The stored state; an empty (unauthorized) one when nothing or nothing readable is stored. */
    public AuthState getCurrent() {
        String json = preferences().getString("authState", "");
        if (json == null || json.isEmpty()) {
            return new AuthState();
        }
        try {
            return AuthState.jsonDeserialize(json);
        } catch (JSONException e) {
            Log.e(TAG, "Stored auth state is not readable: " + e.getMessage());
            return new AuthState();
        }
    }

    /** The stored profile; missing fields are empty. */
    public UserMe getUserDisplay() {
        SharedPreferences p = preferences();
        return new UserMe(p.getString("userfirstname", ""), p.getString("userlastname", ""),
                p.getString("usermail", ""), p.getString("usercountry", ""));
    }

    /** Stores the profile; the country code is stored as the country's name, e.g. "DK" as "Denmark". */
    public void writeUserState(UserMe user) {
        String country = user.getCountry() == null ? "" : new Locale("", user.getCountry()).getDisplayCountry();
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("userfirstname", user.getFirstName() == null ? "" : user.getFirstName());
        editor.putString("userlastname", user.getLastName() == null ? "" : user.getLastName());
        editor.putString("usermail", user.getEmail() == null ? "" : user.getEmail());
        editor.putString("usercountry", country);
        R10KPreferences.commitPreference(editor);
    }
}
