/*
 * Stand-in for net.openid.appauth.AuthorizationResponse of AppAuth for Android (see
 * AuthorizationServiceDiscovery): what the redirect brought back for a request; it travels in an
 * Intent extra like the real one.
 */
package net.openid.appauth;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorizationResponse {

    public static final String EXTRA_RESPONSE = "net.openid.appauth.AuthorizationResponse";

    public final AuthorizationRequest request;
    public final String state;
    public final String authorizationCode;
    public final String idToken;

    AuthorizationResponse(AuthorizationRequest request, String state, String authorizationCode, String idToken) {
        this.request = request;
        this.state = state;
        this.authorizationCode = authorizationCode;
        this.idToken = idToken;
    }

    public static final class Builder {
        private final AuthorizationRequest request;
        private String state;
        private String authorizationCode;
        private String idToken;

        public Builder(AuthorizationRequest request) {
            this.request = request;
        }

        /** Takes state, code and id_token from the redirect URI's parameters. */
        public Builder fromUri(Uri uri) {
            // AppAuth's fromUri also takes token_type, access_token, expires_in and scope from the
            // redirect; this stub keeps only these three, so an access token in the redirect is
            // dropped.
            state = uri.getQueryParameter("state");
            authorizationCode = uri.getQueryParameter("code");
            idToken = uri.getQueryParameter("id_token");
            return this;
        }

        public AuthorizationResponse build() {
            return new AuthorizationResponse(request, state, authorizationCode, idToken);
        }
    }

    /** The code-for-tokens request for this response (with the request's PKCE code verifier). */
    public TokenRequest createTokenExchangeRequest() {
        if (authorizationCode == null) {
            throw new IllegalStateException("authorizationCode not available for exchange request");
        }
        return new TokenRequest(request.configuration, request.clientId, "authorization_code",
                request.redirectUri, authorizationCode, request.codeVerifier);
    }

    public static AuthorizationResponse fromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_RESPONSE)) {
            return null;
        }
        try {
            return jsonDeserialize(new JSONObject(data.getStringExtra(EXTRA_RESPONSE)));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Intent contains malformed auth response", e);
        }
    }

    public Intent toIntent() {
        Intent data = new Intent();
        data.putExtra(EXTRA_RESPONSE, jsonSerialize().toString());
        return data;
    }

    JSONObject jsonSerialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("request", request.jsonSerialize());
            json.putOpt("state", state);
            json.putOpt("code", authorizationCode);
            json.putOpt("id_token", idToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    static AuthorizationResponse jsonDeserialize(JSONObject json) throws JSONException {
        return new AuthorizationResponse(AuthorizationRequest.jsonDeserialize(json.getJSONObject("request")),
                json.optString("state", null), json.optString("code", null), json.optString("id_token", null));
    }
}
