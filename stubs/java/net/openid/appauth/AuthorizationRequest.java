/*
 * Stand-in for net.openid.appauth.AuthorizationRequest of AppAuth for Android (see
 * AuthorizationServiceDiscovery): an authorization code request with state, nonce and a PKCE
 * (S256) code verifier, and the browser URI it becomes.
 */
package net.openid.appauth;

import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationRequest {

    private static final SecureRandom RANDOM = new SecureRandom();

    public final AuthorizationServiceConfiguration configuration;
    public final String clientId;
    public final String responseType;
    public final Uri redirectUri;
    public final String scope;
    public final String loginHint;
    public final String state;
    public final String nonce;
    public final String codeVerifier;

    private AuthorizationRequest(AuthorizationServiceConfiguration configuration, String clientId, String responseType,
                                 Uri redirectUri, String scope, String loginHint, String state, String nonce, String codeVerifier) {
        this.configuration = configuration;
        this.clientId = clientId;
        this.responseType = responseType;
        this.redirectUri = redirectUri;
        this.scope = scope;
        this.loginHint = loginHint;
        this.state = state;
        this.nonce = nonce;
        this.codeVerifier = codeVerifier;
    }

    public static final class Builder {
        private final AuthorizationServiceConfiguration configuration;
        private final String clientId;
        private final String responseType;
        private final Uri redirectUri;
        private String scope;
        private String loginHint;

        /**
         * AppAuth's Builder rejects a null or empty client ID, response type or redirect URI; this
         * stub stores them unchecked.
         */
        public Builder(AuthorizationServiceConfiguration configuration, String clientId, String responseType, Uri redirectUri) {
            this.configuration = configuration;
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
        }

        /**
         * AppAuth turns an empty scope into no scope; here an empty string is kept, and toUri then
         * sends an empty scope parameter.
         */
        public Builder setScope(String scope) {
            this.scope = scope;
            return this;
        }

        public Builder setLoginHint(String loginHint) {
            this.loginHint = loginHint;
            return this;
        }

        public AuthorizationRequest build() {
            return new AuthorizationRequest(configuration, clientId, responseType, redirectUri, scope, loginHint,
                    random(16), random(16), random(64));
        }
    }

    /**
     * The URI the browser opens. While AuthorizationServiceConfiguration.isLogout is set and the
     * service names an end-session endpoint, it is a sign-out request that comes back to the same
     * redirect URI.
     */
    public Uri toUri() {
        if (AuthorizationServiceConfiguration.isLogout && configuration.endSessionEndpoint != null) {
            return configuration.endSessionEndpoint.buildUpon()
                    .appendQueryParameter("client_id", clientId)
                    .appendQueryParameter("post_logout_redirect_uri", redirectUri.toString())
                    .appendQueryParameter("state", state)
                    .build();
        }
        Uri.Builder uri = configuration.authorizationEndpoint.buildUpon()
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("response_type", responseType)
                .appendQueryParameter("redirect_uri", redirectUri.toString())
                .appendQueryParameter("state", state)
                .appendQueryParameter("nonce", nonce)
                .appendQueryParameter("code_challenge", codeChallenge(codeVerifier))
                .appendQueryParameter("code_challenge_method", "S256");
        if (scope != null) {
            uri.appendQueryParameter("scope", scope);
        }
        if (loginHint != null) {
            uri.appendQueryParameter("login_hint", loginHint);
        }
        return uri.build();
    }

    JSONObject jsonSerialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("configuration", configuration.toJson());
            json.put("clientId", clientId);
            json.put("responseType", responseType);
            json.put("redirectUri", redirectUri.toString());
            json.putOpt("scope", scope);
            json.putOpt("loginHint", loginHint);
            json.put("state", state);
            json.put("nonce", nonce);
            json.put("codeVerifier", codeVerifier);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    static AuthorizationRequest jsonDeserialize(JSONObject json) throws JSONException {
        return new AuthorizationRequest(AuthorizationServiceConfiguration.fromJson(json.getJSONObject("configuration")),
                json.getString("clientId"), json.getString("responseType"), Uri.parse(json.getString("redirectUri")),
                json.optString("scope", null), json.optString("loginHint", null), json.getString("state"),
                json.getString("nonce"), json.getString("codeVerifier"));
    }

    private static String random(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        return Base64.encodeToString(value, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static String codeChallenge(String verifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
