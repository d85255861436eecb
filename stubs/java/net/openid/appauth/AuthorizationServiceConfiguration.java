/*
 * Stand-in for net.openid.appauth.AuthorizationServiceConfiguration of AppAuth for Android (see
 * AuthorizationServiceDiscovery for why AppAuth is stood in for). isLogout is the app's own
 * switch: while it is set, an authorization request is sent to the end-session endpoint (when
 * the service has one), so that the same browser round trip signs the user out.
 */
package net.openid.appauth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationServiceConfiguration {

    /** Set by the app before a sign-out round trip, cleared before a sign-in. */
    public static boolean isLogout = false;

    public final Uri authorizationEndpoint;
    public final Uri tokenEndpoint;
    public final Uri registrationEndpoint;
    public final Uri endSessionEndpoint;
    public final AuthorizationServiceDiscovery discoveryDoc;

    public interface RetrieveConfigurationCallback {
        void onFetchConfigurationCompleted(AuthorizationServiceConfiguration serviceConfiguration, AuthorizationException ex);
    }

    public AuthorizationServiceConfiguration(AuthorizationServiceDiscovery discoveryDoc) {
        this.discoveryDoc = discoveryDoc;
        this.authorizationEndpoint = discoveryDoc.getAuthorizationEndpoint();
        this.tokenEndpoint = discoveryDoc.getTokenEndpoint();
        this.registrationEndpoint = discoveryDoc.getRegistrationEndpoint();
        this.endSessionEndpoint = discoveryDoc.getEndSessionEndpoint();
    }

    /** Fetches the discovery document at discoveryUri off the main thread; the callback runs on it. */
    public static void fetchFromUrl(final Uri discoveryUri, final RetrieveConfigurationCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            AuthorizationServiceConfiguration config = null;
            AuthorizationException error = null;
            try {
                JSONObject doc = new JSONObject(Http.get(discoveryUri.toString()));
                config = new AuthorizationServiceConfiguration(new AuthorizationServiceDiscovery(doc));
            } catch (Exception e) {
                error = AuthorizationException.general("configuration from " + discoveryUri + " failed", e);
            }
            final AuthorizationServiceConfiguration result = config;
            final AuthorizationException ex = error;
            main.post(() -> callback.onFetchConfigurationCompleted(result, ex));
        }, "AppAuth-discovery").start();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("discoveryDoc", discoveryDoc.docJson);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static AuthorizationServiceConfiguration fromJson(JSONObject json) throws JSONException {
        return new AuthorizationServiceConfiguration(new AuthorizationServiceDiscovery(json.getJSONObject("discoveryDoc")));
    }
}
