/*
 * Runs the OpenID Connect sign-in and sign-out of the app through AppAuth and loads the signed-in
 * user's profile. A login or logout fetches the first enabled provider's discovery document,
 * registers a client when the provider has no client id, then opens the authorization request in a
 * custom tab. The redirect comes back through onStart or onResult: it is either forwarded to
 * TokenActivity or exchanged here, and the tokens and serialized state are written to the shared
 * preferences that AuthStateManager reads. The static flags and registeredState are shared by
 * every instance, and onResume, abortProcess or endAzureSession release the GUI once a round trip
 * ends or fails. JsonTask fetches users/v2/me on the serial background thread and stores the
 * profile under the keys that AuthStateManager.getUserDisplay reads.
 */
package com.obnefen.azure;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.archive.EditProfileWidget;
import com.obnefen.asynctask.AsyncTask;
import com.obnefen.cloud.CloudUtils;
import com.obnefen.login.LoginWidget;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.mixit.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.RegistrationRequest;
import net.openid.appauth.RegistrationResponse;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONObject;

public class AzureLoginProcess {
    private static final String TAG = "Azure Login";
    /**
     * Bundle keys under which onSaveInstanceState keeps the two static flags and onCreate restores
     * them.
     */
    private static final String KEY_LOGIN_PROCESS = "azure.isLoginProcess";
    private static final String KEY_LOGOUT_PROCESS = "azure.isLogoutProcess";
    private static AzureLoginProcess instance;
    /**
     * These flags are static, so every instance shares them. They stay set until the app comes
     * back from the browser round trip (onResume), the session ends, or a caller resets them
     * through the setters.
     */
    private static boolean isLoginProcess, isLogoutProcess;
    private AuthorizationService mAuthService;
    private Context context;
    /**
     * Told by doAzureLogin when a login starts; it is null for instances built with the profile
     * constructor.
     */
    LoginCallBack loginCallBack;
    /**
     * Written by JsonTask on the background thread and read in its onPostExecute on the main
     * thread; they stay null when the fetch fails.
     */
    private String userfirstName, userlastName, usercountry, useremail;
    GuiContext gc;
    /**
     * Told once JsonTask has stored the fetched profile; only the profile constructor sets it.
     */
    ProfileResultCallback profileResultCallback;
    /** Runs once the tokens of a result handled by onResult are stored. */
    private Runnable resultCallback;
    /** The authorization request sent last and its completion intent (TokenActivity). */
    private AuthorizationRequest pendingAuthRequest;
    private PendingIntent pendingCompletion;
    /** The state of this process's registration (its client): later auth requests use it too. */
    private static AuthState registeredState = new AuthState();

    public AzureLoginProcess(Context context, GuiContext gc, LoginCallBack loginCallBack) {
        this.context = context;
        this.loginCallBack = loginCallBack;
        this.gc = gc;
    }

    public AzureLoginProcess(GuiContext gc, ProfileResultCallback profileResultCallback, Context context) {
        this.profileResultCallback = profileResultCallback;
        this.gc = gc;
        this.context = context;
        // The profile fetch starts as soon as the object is built; its result reaches the
        // preferences and profileResultCallback later, on the main thread.
        new JsonTask().execute(CloudUtils.getHOSTURL() + "users/v2/me");
        // Load User Data
    }

    /**
     * The process of the home screen. Each call hands it the caller's context and GuiContext; a
     * context that is a LoginCallBack (the home screen) is told when a login starts.
     */
    public static synchronized AzureLoginProcess getInstance(Context context, GuiContext gc) {
        // Only a context that implements LoginCallBack supplies a callback, so a later caller
        // without one keeps the callback of an earlier caller.
        LoginCallBack callBack = context instanceof LoginCallBack ? (LoginCallBack) context : null;
        if (instance == null) {
            instance = new AzureLoginProcess(context, gc, callBack);
        } else {
            instance.context = context;
            instance.gc = gc;
            if (callBack != null) {
                instance.loginCallBack = callBack;
            }
        }
        return instance;
    }

    /** Restores the flags of a login or logout that was running when the activity was recreated. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The current value is the default, so a bundle saved without these keys leaves the
            // flags as they are.
            isLoginProcess = savedInstanceState.getBoolean(KEY_LOGIN_PROCESS, isLoginProcess);
            isLogoutProcess = savedInstanceState.getBoolean(KEY_LOGOUT_PROCESS, isLogoutProcess);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_LOGIN_PROCESS, isLoginProcess);
        outState.putBoolean(KEY_LOGOUT_PROCESS, isLogoutProcess);
    }

    /** A new intent may carry the result of the browser round trip; see onResult. */
    public void onStart(Intent intent) {
        // With no onLoggedIn, a browser redirect that matches the pending request is forwarded to
        // TokenActivity instead of being exchanged here.
        onResult(intent, null);
    }

    /**
     * Back from the browser round trip (TokenActivity has stored any tokens by then): the running
     * login or logout is over, whatever its outcome, and the GUI blocked since onLoginClicked is
     * released.
     */
    public void onResume() {
        // Runs only when a login or logout was running, so an ordinary resume leaves the GUI state
        // as it is.
        if (isLoginProcess || isLogoutProcess) {
            isLoginProcess = false;
            isLogoutProcess = false;
            if (gc != null) {
                gc.setDisableEntireGui(false);
            }
        }
    }

    public void onDestroy() {
        if (mAuthService != null) {
            // The service is set to null so that onResult builds a new one if a result arrives
            // after the destroy.
            mAuthService.dispose();
            mAuthService = null;
        }
    }

    /**
     * Handles an authorization result delivered to the app. Other intents are left alone.
     * <p>
     * The browser's redirect comes to the home screen as the intent's data (the manifest gives it
     * the redirect scheme). It answers the request sent last: without onLoggedIn it goes to that
     * request's completion intent, TokenActivity, which exchanges the code and stores the tokens.
     * <p>
     * A response or error already in the intent's extras is handled here: after a sign-out the
     * session on this device ends; a sign-in response is exchanged for tokens, which are stored
     * before onLoggedIn runs.
     * <p>
     * Data and extras are removed once read, so the same code is never exchanged twice.
     */
    public void onResult(Intent data, Runnable onLoggedIn) {
        if (data == null) {
            return;
        }
        AuthorizationResponse response = AuthorizationResponse.fromIntent(data);
        AuthorizationException error = AuthorizationException.fromIntent(data);
        // The extras are removed before the checks below, so a second call with the same intent
        // finds nothing to handle.
        data.removeExtra(AuthorizationResponse.EXTRA_RESPONSE);
        data.removeExtra(AuthorizationException.EXTRA_EXCEPTION);
        Uri redirect = data.getData();
        // A redirect is handled only while a request is pending and its scheme matches the
        // redirect scheme of that request; any other intent data is left alone.
        if (response == null && error == null && redirect != null && pendingAuthRequest != null
                && pendingAuthRequest.redirectUri.getScheme().equalsIgnoreCase(redirect.getScheme())) {
            // Clearing the data keeps a repeated onStart with the same intent from sending the
            // code a second time.
            data.setData(null);
            if (redirect.getQueryParameter("error") != null) {
                error = AuthorizationException.fromOAuthRedirect(redirect);
            } else {
                response = new AuthorizationResponse.Builder(pendingAuthRequest).fromUri(redirect).build();
                // A redirect whose state differs from the pending request's state is logged and
                // dropped, and the request stays pending for the right redirect.
                if (!pendingAuthRequest.state.equals(response.state)) {
                    Log.w(TAG, "Redirect does not answer the pending request: " + redirect);
                    return;
                }
            }
            pendingAuthRequest = null;
            // The forward happens only when no onLoggedIn is given. With a callback, the code
            // falls through and the exchange is done here, so that the callback can run after the
            // tokens are stored.
            if (onLoggedIn == null && pendingCompletion != null) {
                try {
                    // TokenActivity receives the response or the error as the usual AppAuth intent
                    // extras, the same form the extras check above reads.
                    pendingCompletion.send(context, 0, response != null ? response.toIntent() : error.toIntent());
                } catch (PendingIntent.CanceledException e) {
                    Log.e(TAG, "Completion intent cancelled", e);
                }
                pendingCompletion = null;
                return;
            }
        }
        if (response == null && error == null) {
            return;
        }
        // doAzureLogout sets this flag, so any result of a sign-out round trip, successful or not,
        // ends the session on this device and is never exchanged for tokens.
        if (AuthorizationServiceConfiguration.isLogout) {
            endAzureSession();
            return;
        }
        if (response == null) {
            Log.i(TAG, "Authorization failed: " + error);
            return;
        }
        // A state passed in the "authState" extra is reused and a fresh state is used otherwise;
        // update then records the response's code in that state.
        AuthState authState = data.hasExtra("authState") ? TokenActivity.getAuthStateFromIntent(data) : new AuthState();
        authState.update(response, null);
        if (mAuthService == null) {
            mAuthService = new AuthorizationService(context);
        }
        // Kept until receivedTokenResponse either runs it after the tokens are stored or clears it
        // when the exchange fails.
        resultCallback = onLoggedIn;
        // needUIRefresh is false because context here is the home screen, not TokenActivity.
        performTokenRequest(response.createTokenExchangeRequest(), authState, false, mAuthService);
    }

    /** Ends the session on this device: the stored tokens and profile are cleared and the GUI released. */
    public void endAzureSession() {
        // Clears the preference keys that AuthStateManager reads, so getCurrent gives an
        // unauthorized state and getUserDisplay gives empty fields.
        EditProfileWidget.resetData();
        isLoginProcess = false;
        isLogoutProcess = false;
        if (gc != null) {
            gc.setDisableEntireGui(false);
        }
    }

    public static boolean isIsLoginProcess() {
        return isLoginProcess;
    }

    public static void setIsLoginProcess(boolean isLoginProcess) {
        AzureLoginProcess.isLoginProcess = isLoginProcess;
    }

    public static boolean isIsLogoutProcess() {
        return isLogoutProcess;
    }

    public static void setIsLogoutProcess(boolean isLogoutProcess) {
        AzureLoginProcess.isLogoutProcess = isLogoutProcess;
    }

    public void doAzureLogin() {
        // When offline, only a toast is shown: no flag is set, the callback is not told, and no
        // request starts.
        if(Utils.isNetworkConnected(context)){
            if (loginCallBack!=null){
                loginCallBack.onLoginClicked();
            }
            // Marks the coming result as a sign-in so that onResult exchanges it for tokens rather
            // than ending the session.
            AuthorizationServiceConfiguration.isLogout = false;
            isLoginProcess = true;
            if (mAuthService != null) {
                // A service left over from an earlier attempt is disposed before it is replaced,
                // so only the newest service stays bound.
                mAuthService.dispose();
            }
            mAuthService = new AuthorizationService(context);
            // The first entry of the enabled providers is used, so that list must not be empty.
            getIdentityUri(IdentityProvider.getEnabledProviders(context).get(0));
        }
        else {
            Toast.makeText(context,context.getString(R.string.without_internet_message),Toast.LENGTH_LONG).show();
        }

    }

    /** Signs out; with endSession the session on this device ends at once, before the round trip. */
    public void doAzureLogout(boolean endSession) {
        // When endSession is true, the local tokens and profile are cleared even if the logout
        // round trip below cannot start, for example when offline.
        if (endSession) {
            endAzureSession();
        }
        doAzureLogout();
    }

    public void doAzureLogout() {
        if(Utils.isNetworkConnected(context)){
            // The round trip is the same discovery and authorization flow as a login; only this
            // flag makes onResult end the session instead of storing tokens.
            AuthorizationServiceConfiguration.isLogout = true;
            isLogoutProcess = true;
            if (mAuthService != null) {
                mAuthService.dispose();
            }
            mAuthService = new AuthorizationService(context);
            getIdentityUri(IdentityProvider.getEnabledProviders(context).get(0));
        }
        else {
            Toast.makeText(context,context.getString(R.string.without_internet_message),Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Queries the authorization service configuration from the well-formatted URI. This endpoint
     * is expected to be an OpenID Connect Discovery endpoint, returning a JSON document describing
     * the available features of the authorization service.
     */
    private void getIdentityUri(final IdentityProvider idp) {
        AuthorizationServiceConfiguration.RetrieveConfigurationCallback callback =
                new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {

                    @Override
                    public void onFetchConfigurationCompleted(
                            final AuthorizationServiceConfiguration serviceConfiguration,
                            AuthorizationException ex) {
                        // A failed discovery is logged, the running login or logout ends and the
                        // GUI is released.
                        if (ex != null) {
                            Log.w(TAG, "Failed to retrieve configuration for " + idp.name, ex);
                            abortProcess();
                            return;
                        }
                        Log.d(TAG, "configuration retrieved for " + idp.name + ", proceeding");

                        // A provider without a client id is registered first, and makeAuthRequest
                        // then runs from the registration callback.
                        if (idp.getClientId() == null) {
                            makeRegistrationRequest(serviceConfiguration, idp);
                        } else {
                            // make an auth request using the cached registration
                            makeAuthRequest(serviceConfiguration, idp, registeredState);
                            System.out.println("Token Endpoint >>> " + serviceConfiguration.discoveryDoc.getTokenEndpoint());
                            System.out.println("Issuer >>> " + serviceConfiguration.discoveryDoc.getIssuer());
                            System.out.println("JSON Request >>> " + serviceConfiguration.discoveryDoc.docJson);
                        }
                    }
                };
        // The discovery fetch is asynchronous, and the callback above continues the flow.
        idp.retrieveConfig(gc.getContext(), callback);

    }

    private void makeAuthRequest(
            AuthorizationServiceConfiguration serviceConfig,
            IdentityProvider idp,
            AuthState authState) {
        // An authorization-code request that uses the provider's client id, redirect URI and
        // scope, with no login hint.
        AuthorizationRequest authRequest = new AuthorizationRequest.Builder(
                serviceConfig,
                idp.getClientId(),
                "code",
                idp.getRedirectUri())
                .setScope(idp.getScope())
                .setLoginHint(null)
                .build();

        Log.d(TAG, "Making auth request to " + serviceConfig.authorizationEndpoint);
        // Kept until the redirect comes back to the home screen (see onResult).
        pendingAuthRequest = authRequest;
        // The completion intent carries the request, the discovery document and the state, so
        // TokenActivity can do the code exchange without this object.
        pendingCompletion = TokenActivity.createPostAuthorizationIntent(
                context,
                authRequest,
                serviceConfig.discoveryDoc,
                authState);
        // The custom tab's toolbar takes the app's base background color.
        mAuthService.performAuthorizationRequest(
                authRequest,
                pendingCompletion,
                mAuthService.createCustomTabsIntentBuilder()
                .setToolbarColor(getColorCompat(R.color.base_background))
                .build());
    }

    private void makeRegistrationRequest(AuthorizationServiceConfiguration serviceConfig,
                                         IdentityProvider idp) {
        // Dynamic client registration with the single redirect URI, asking to authenticate at the
        // token endpoint with client_secret_basic.
        RegistrationRequest registrationRequest = new RegistrationRequest.Builder(
                serviceConfig,
                Arrays.asList(idp.getRedirectUri()))
                .setTokenEndpointAuthenticationMethod("client_secret_basic")
                .build();

        Log.d(TAG, "Making registration request to " + serviceConfig.registrationEndpoint);
        mAuthService.performRegistrationRequest(registrationRequest,
                new AuthorizationService.RegistrationResponseCallback() {
                    @Override
                    public void onRegistrationRequestCompleted(RegistrationResponse response,
                                                               AuthorizationException ex) {
                        Log.d(TAG, "Registration request complete");
                        // A failed registration (null response) ends the running process and
                        // releases the GUI; the auth request never starts.
                        if (response == null) {
                            Log.w(TAG, "Registration request failed", ex);
                            abortProcess();
                        } else {
                            idp.setClientId(response.clientId);
                            // The registration state holds the issued client credentials, so the
                            // client authentication that performTokenRequest builds from it can
                            // sign the token request.
                            registeredState = new AuthState(response);
                            Log.d(TAG, "Registration request complete successfully");
                            // The auth request reuses the configuration that the registration was
                            // made with.
                            makeAuthRequest(response.request.configuration, idp, registeredState);
                        }
                    }
                }
        );
    }

    private int getColorCompat(int menuAccent) {
        return ContextCompat.getColor(context, menuAccent);
    }

    /** Ends a login or logout that could not reach the browser and releases the GUI. */
    private void abortProcess() {
        // Both flags are cleared because discovery and registration failures are shared by login
        // and logout.
        isLoginProcess = false;
        isLogoutProcess = false;
        if (gc != null) {
            gc.setDisableEntireGui(false);
        }
    }

    /**
     * Runs on the serial background thread of com.obnefen.asynctask.AsyncTask, so it waits behind
     * any other task started there.
     */
    public class JsonTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            BufferedReader br = null;
            HttpURLConnection con = null;
            String line = "";
            StringBuffer buffer = new StringBuffer("");
            String appName = "goremote";
            try {
                SharedPreferences mAuthStatePreference = gc.getSharedPreferences();
                // The stored ID token is sent as the bearer token; an empty string is sent when
                // none is stored.
                String strAccessToken = mAuthStatePreference.getString("token", "");
                URL url = new URL(CloudUtils.getHOSTURL() + "/users/v2/me");
                con = (HttpURLConnection) url.openConnection();
                // In the T environment, the request carries API key and application headers
                // instead of the bearer token.
                if (R10KPreferences.isTEnvironment()) {
                    con.setRequestProperty("x-api-key", "YOUR_X_API_KEY");
                    con.setRequestProperty("x-deviceid", "123");
                    con.setRequestProperty("X-AppName", CloudUtils.getAppName());
                    con.setRequestProperty("X-ApiKey", "YOUR_API_KEY");
                    con.setRequestProperty("x-ApplicationId", CloudUtils.getApplicationId());
                } else {
                    con.setRequestProperty("X-AppName", appName);
                    con.setRequestProperty("Authorization", "Bearer " + strAccessToken);
                    con.setRequestProperty("X-ApiKey", CloudUtils.getInstance().getAPIKey());
                }
                con.setRequestProperty("X-AppVersion", R10KApplication.appversion);
                con.setRequestProperty("X-ClientId", CloudUtils.getClientID());
                con.setRequestMethod("GET");
                con.setDoInput(true);
                con.connect();
                // HttpURLConnection throws here for an error status, so the catch below runs and
                // the profile fields stay null.
                InputStream in = con.getInputStream();
                br = new BufferedReader(new InputStreamReader(in));
                while ((line = br.readLine()) != null)
                    buffer.append(line);
                JSONObject json = new JSONObject(buffer.toString());
                // getString throws on a missing key, leaving the fields after it null;
                // onPostExecute then takes its failure branch.
                userfirstName = json.getString("firstName");
                userlastName = json.getString("lastName");
                usercountry = json.getString("country");
                useremail = json.getString("email");
            } catch (Exception e) {
                Log.e(TAG, "::::::::users/v2/me::::::::" + e.getMessage());
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception ignored) {
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            // The result travels through the profile fields, not through the return value.
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // After a failed fetch usercountry is null, so the Locale constructor throws a
                // NullPointerException and the catch branch runs. The country code is stored as
                // its display name, for example "DK" as "Denmark".
                Locale loc = new Locale("", usercountry);
                String m_country = loc.getDisplayCountry();
                SharedPreferences preferences = R10KApplication.getSharedPreferencesSingleton();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("userfirstname", userfirstName);
                editor.putString("userlastname", userlastName);
                editor.putString("usermail", useremail);
                editor.putString("usercountry", m_country);
                R10KPreferences.commitPreference(editor);
                if (profileResultCallback!=null){
                    profileResultCallback.onProfileDataSaved();
                }
            } catch (Exception e) {
                Log.e(TAG, "::::::::users/v2/me::::::::" +  e.getMessage());
                // On a failed fetch, the stored profile and tokens are cleared and the user is
                // sent back to the login widget.
                EditProfileWidget.resetData();
                gc.widgetFinished();
                LoginWidget loginWidget = new LoginWidget(gc, context.getString(R.string.login_log_in), R.id.loginWidget,context);
                gc.enterGuiWidget(loginWidget);
            }
        }

        /**
         * Gives false only when opening or connecting throws. Because connect does not check the
         * HTTP status, a reachable server that answers with an error status still gives true.
         */
        public boolean verifyConnection(String url) {
            boolean flag = true;
            try {
                SharedPreferences mAuthStatePreference = gc.getSharedPreferences();
                String strAccessToken = mAuthStatePreference.getString("token", "");
                URL mUrl = new URL(url);
                HttpURLConnection con = (HttpURLConnection) mUrl.openConnection();
                con.setRequestProperty("X-AppName", "goremote");
                con.setRequestProperty("X-AppVersion", R10KApplication.appversion);
                con.setRequestProperty("Authorization", "Bearer " + strAccessToken);
                con.setRequestProperty("X-ApiKey", CloudUtils.getInstance().getAPIKey());
                con.setRequestProperty("X-ClientId", CloudUtils.getClientID());
                con.setRequestMethod("GET");
                con.setDoInput(true);
                con.connect();
                con.disconnect();
            } catch (Exception e) {
                flag = false;
            }
            return flag;
        }
    }

    public void performTokenRequest(TokenRequest request, AuthState mAuthState, boolean needUIRefresh, AuthorizationService
            authorizationService) {
        ClientAuthentication clientAuthentication;
        try {
            // The client authentication comes from the state, for example the credentials of a
            // registration. When it cannot be built, the exchange never starts and no callback
            // runs.
            clientAuthentication = mAuthState.getClientAuthentication();
        } catch (ClientAuthentication.UnsupportedAuthenticationMethod ex) {
            Log.d(TAG, "Token request cannot be made, client authentication for the token "
                            + "endpoint could not be constructed (%s)",
                    ex);
            return;
        }
        authorizationService.performTokenRequest(
                request,
                clientAuthentication,
                new AuthorizationService.TokenResponseCallback() {
                    @Override
                    public void onTokenRequestCompleted(
                            TokenResponse response,
                            AuthorizationException ex) {
                        receivedTokenResponse(response, ex, mAuthState, needUIRefresh, authorizationService);
                    }
                });
    }

    private void receivedTokenResponse(
            TokenResponse tokenResponse,
            AuthorizationException authException,
            AuthState mAuthState, boolean needUIRefresh, AuthorizationService mAuthService) {

        // update records either the new tokens or the error. The state is saved below only when
        // the exchange succeeded.
        mAuthState.update(tokenResponse, authException);
        if (authException != null) {
            Log.w(TAG, "Token exchange failed", authException);
            // Clearing the callback keeps a later successful exchange from running a callback that
            // belongs to this failed one.
            resultCallback = null;
            if (needUIRefresh) {
                ((TokenActivity) context).finish();
            }
            return;
        }
        // get the time at which the token was received
        long tokenReceivedAt = Calendar.getInstance().getTimeInMillis();
        // The time in milliseconds since the epoch, stored by saveDataToPrefOnAuthorized under
        // "tokenReceivedAt".
        mAuthState.setTokenReceivedTime(tokenReceivedAt);

        if (needUIRefresh) {
            TokenActivity activity = ((TokenActivity) context);
            saveDataToPrefOnAuthorized(mAuthState);
            activity.finish();
        } else {
            saveDataToPrefOnAuthorized(mAuthState);
            Handler handler = new Handler(Looper.getMainLooper());
            // The refresh and the caller's onLoggedIn run on the main thread 500 ms after the
            // tokens are committed.
            handler.postDelayed(new Runnable() {
                public void run() {
                    gc.callRefreshTokenRequest(); // refresh page after waiting for 500ms
                    if (resultCallback != null) {
                        resultCallback.run();
                        resultCallback = null;
                    }
                }
            }, 500);


        }
    }

    public void saveDataToPrefOnAuthorized(AuthState mAuthState) {

        SharedPreferences.Editor editor = R10KApplication.getSharedPreferencesSingleton().edit();
        // The ID token, not the access token, is stored under "token"; JsonTask sends it as its
        // bearer token.
        editor.putString("token", mAuthState.getIdToken());
        editor.putLong("idTokenExpiresIn", mAuthState.getIdTokenExpirationTime());
        editor.putLong("tokenReceivedAt", mAuthState.getTokenReceivedTime());
        // The serialized state is what AuthStateManager.getCurrent deserializes.
        editor.putString("authState", mAuthState.jsonSerializeString());
        editor.putBoolean("false", true);
        R10KPreferences.commitPreference(editor);

    }

   public interface LoginCallBack{
        /**
         * Called when doAzureLogin starts a login while the device is online.
         */
        void onLoginClicked();
    }

    public interface ProfileResultCallback {
        /**
         * Called on the main thread after JsonTask has committed the fetched profile.
         */
        void onProfileDataSaved();
    }
}
