/*
 * Stand-in for net.openid.appauth.AuthorizationServiceDiscovery of AppAuth for Android. The app
 * calls members (AuthState token times, AuthorizationServiceConfiguration.isLogout) that no
 * released AppAuth has, so the AppAuth classes the app calls are stand-ins, and the served AAR is
 * not used. This one holds an OpenID Connect discovery document.
 */
package net.openid.appauth;

import android.net.Uri;

import org.json.JSONObject;

public class AuthorizationServiceDiscovery {

    public final JSONObject docJson;

    public AuthorizationServiceDiscovery(JSONObject discoveryDoc) {
        this.docJson = discoveryDoc;
    }

    public String getIssuer() {
        return docJson.optString("issuer", null);
    }

    public Uri getAuthorizationEndpoint() {
        return uri("authorization_endpoint");
    }

    public Uri getTokenEndpoint() {
        return uri("token_endpoint");
    }

    public Uri getRegistrationEndpoint() {
        return uri("registration_endpoint");
    }

    public Uri getEndSessionEndpoint() {
        return uri("end_session_endpoint");
    }

    private Uri uri(String key) {
        String value = docJson.optString(key, null);
        return value == null || value.isEmpty() ? null : Uri.parse(value);
    }
}
