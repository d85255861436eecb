/*
 * Handles the return from an AppAuth authorization flow. The PendingIntent built by
 * createPostAuthorizationIntent carries a serialized AuthState. On first launch onCreate restores
 * that state, merges the authorization response or error into it, and then either hands the code
 * to AzureLoginProcess for a token exchange or schedules the activity to finish. The finish path
 * runs when the static logout flag is set or no response arrived. After recreation the state comes
 * from the saved Bundle instead, and an authorized state is written to preferences before
 * finishing. The AuthorizationService lives from onCreate to onDestroy.
 */
package com.obnefen.azure;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.soldarel.go.R;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.AuthorizationServiceDiscovery;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the authorization redirect, exchanges the authorization code for
 * tokens (or finishes directly after a logout) and then closes itself.
 */
public class TokenActivity extends Activity {


    private static final String TAG = "TokenActivity";

    /**
     * The Bundle key and the intent extra key share the same string but are read through separate
     * paths.
     */
    private static final String KEY_AUTH_STATE = "authState";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String EXTRA_AUTH_STATE = "authState";
    private static final String EXTRA_AUTH_SERVICE_DISCOVERY = "authServiceDiscovery";
    private AuthState mAuthState;
    private JSONObject mUserInfoJson;
    private AuthorizationService mAuthService;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_Dialog);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token);

        mContext = this;
        mAuthService = new AuthorizationService(this);

        // A restored state means the activity was recreated, so the redirect intent must not be
        // processed a second time.
        if (savedInstanceState != null) {
            mAuthState = getAuthStateFromBundle(savedInstanceState);
            mUserInfoJson = getUserInfoFromBundle(savedInstanceState);
        }

        // Reached on first launch, and also when the saved state was missing or malformed, since
        // getAuthStateFromBundle returns null in both cases.
        if (mAuthState == null) {
            mAuthState = getAuthStateFromIntent(getIntent());

            AuthorizationResponse response = AuthorizationResponse.fromIntent(getIntent());
            AuthorizationException error = AuthorizationException.fromIntent(getIntent());
            // Folds whichever of response or error is present into the state, so later
            // isAuthorized checks reflect the redirect's outcome.
            mAuthState.update(response, error);

            if (response != null) {
                Log.d(TAG, "Received AuthorizationResponse.");
                // A static flag on the configuration class makes a logout redirect skip the code
                // exchange and just close.
                if (AuthorizationServiceConfiguration.isLogout) {
                    refreshUi();
                } else {
                    exchangeAuthorizationCode(response);
                }
            } else {
                // No response means the redirect carried an error; the error may itself be null
                // and is then logged as "null".
                Log.i(TAG, "Authorization failed: " + error);
                refreshUi();
            }

        } else {
            if (mAuthState.isAuthorized()) {
                // Only an authorized restored state is persisted; an unauthorized one just closes.
                AzureLoginProcess azureLoginProccess = new AzureLoginProcess(mContext, null, null);
                azureLoginProccess.saveDataToPrefOnAuthorized(mAuthState);
            }
            refreshUi();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAuthState != null) {
            // Serialized as a JSON string so onCreate can rebuild it with getAuthStateFromBundle
            // after recreation.
            outState.putString(KEY_AUTH_STATE, mAuthState.jsonSerializeString());
        }
        if (mUserInfoJson != null) {
            outState.putString(KEY_USER_INFO, mUserInfoJson.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the service created in onCreate; it must not be used after this.
        mAuthService.dispose();
    }

    public void refreshUi() {

        final TokenActivity activity = TokenActivity.this;
        // Updates no views; it only finishes the activity on the main thread after a 100 ms delay.
        new Handler(Looper.getMainLooper()).postDelayed(
                activity::finish, 100);


    }

    private void exchangeAuthorizationCode(AuthorizationResponse authorizationResponse) {


        AzureLoginProcess azureLoginProccess = new AzureLoginProcess(mContext, null, null);
        azureLoginProccess.performTokenRequest(
                authorizationResponse.createTokenExchangeRequest(),
                mAuthState,
                true, mAuthService);

    }


    public static PendingIntent createPostAuthorizationIntent(
            Context context,
            AuthorizationRequest request,
            AuthorizationServiceDiscovery discoveryDoc,
            AuthState authState) {

        Intent intent = new Intent(context, TokenActivity.class);
        intent.putExtra(EXTRA_AUTH_STATE, authState.jsonSerializeString());
        if (discoveryDoc != null) {
            intent.putExtra(EXTRA_AUTH_SERVICE_DISCOVERY, discoveryDoc.docJson.toString());
        }
        // The request's hash is the request code, so different authorization requests get separate
        // PendingIntents. It is mutable because the response is added to it when it is sent.
        return PendingIntent.getActivity(context, request.hashCode(), intent, PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Returns null for a missing or unparsable entry, which makes onCreate fall back to the
     * launching intent.
     */
    private AuthState getAuthStateFromBundle(Bundle bundle) {
        if (!bundle.containsKey(KEY_AUTH_STATE)) {
            return null;
        }
        try {
            return AuthState.jsonDeserialize(bundle.getString(KEY_AUTH_STATE));

        } catch (JSONException ex) {
            Log.e(TAG, "Malformed authorization JSON saved", ex);
            return null;
        }
    }

    /**
     * Unlike the Bundle readers this throws IllegalArgumentException, which onCreate does not
     * catch, so a launch without a valid serialized state fails.
     */
    public static AuthState getAuthStateFromIntent(Intent data) {
        if (!data.hasExtra(EXTRA_AUTH_STATE)) {
            throw new IllegalArgumentException("The AuthState instance is missing in the intent.");
        }
        String jsonAuthState = data.getStringExtra(EXTRA_AUTH_STATE);
        try {
            return AuthState.jsonDeserialize(jsonAuthState);
        } catch (JSONException ex) {
            Log.e(TAG, "Malformed AuthState JSON saved", ex);
            throw new IllegalArgumentException("The AuthState instance is missing in the intent.");
        }
    }

    /**
     * Mirrors getAuthStateFromBundle: absent or malformed saved JSON gives null.
     */
    private JSONObject getUserInfoFromBundle(Bundle bundle) {
        if (!bundle.containsKey(KEY_USER_INFO)) {
            return null;
        }
        try {
            return new JSONObject(bundle.getString(KEY_USER_INFO));
        } catch (JSONException ex) {
            Log.e(TAG, "Failed to parse saved user info JSON", ex);
            return null;
        }
    }


}
