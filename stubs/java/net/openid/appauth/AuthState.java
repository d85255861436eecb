/*
 * Stand-in for net.openid.appauth.AuthState of AppAuth for Android (see
 * AuthorizationServiceDiscovery): the sign-in state made of the last registration, authorization
 * and token responses. Beyond the released AppAuth it keeps the time the app received its tokens
 * (setTokenReceivedTime/getTokenReceivedTime) and reads the ID token's expiry (its "exp" claim).
 */
package net.openid.appauth;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthState {

    private AuthorizationServiceConfiguration config;
    private AuthorizationResponse lastAuthorizationResponse;
    private TokenResponse lastTokenResponse;
    private RegistrationResponse lastRegistrationResponse;
    private AuthorizationException authorizationException;
    private String refreshToken;
    private long tokenReceivedTime;

    public AuthState() {
    }

    public AuthState(RegistrationResponse regResponse) {
        update(regResponse);
    }

    public void update(RegistrationResponse regResponse) {
        lastRegistrationResponse = regResponse;
        config = regResponse.request.configuration;
        lastAuthorizationResponse = null;
        lastTokenResponse = null;
        refreshToken = null;
        authorizationException = null;
    }

    /** An authorization error replaces the state's error; other failures leave the state as it is. */
    public void update(AuthorizationResponse authResponse, AuthorizationException authException) {
        // AppAuth's AuthState throws IllegalArgumentException unless exactly one of the two
        // arguments is non-null; this stub accepts both null, which changes nothing, and both set,
        // where the exception is handled and the response ignored.
        if (authException != null) {
            if (authException.type == AuthorizationException.TYPE_OAUTH_AUTHORIZATION_ERROR) {
                authorizationException = authException;
            }
            return;
        }
        if (authResponse == null) {
            return;
        }
        config = authResponse.request.configuration;
        lastAuthorizationResponse = authResponse;
        lastTokenResponse = null;
        refreshToken = null;
        authorizationException = null;
    }

    /** A token endpoint error replaces the state's error; other failures leave the state as it is. */
    public void update(TokenResponse tokenResponse, AuthorizationException authException) {
        // As in the authorization update above, the stub skips AppAuth's check that exactly one
        // argument is non-null.
        if (authException != null) {
            if (authException.type == AuthorizationException.TYPE_OAUTH_TOKEN_ERROR) {
                authorizationException = authException;
            }
            return;
        }
        if (tokenResponse == null) {
            return;
        }
        lastTokenResponse = tokenResponse;
        if (tokenResponse.refreshToken != null) {
            refreshToken = tokenResponse.refreshToken;
        }
        authorizationException = null;
    }

    public String getAccessToken() {
        // AppAuth falls back to the access token of the last authorization response when there is
        // no token response; this stub's authorization responses carry none, so it returns null
        // then.
        if (authorizationException != null || lastTokenResponse == null) {
            return null;
        }
        return lastTokenResponse.accessToken;
    }

    public String getIdToken() {
        if (authorizationException != null) {
            return null;
        }
        if (lastTokenResponse != null && lastTokenResponse.idToken != null) {
            return lastTokenResponse.idToken;
        }
        return lastAuthorizationResponse == null ? null : lastAuthorizationResponse.idToken;
    }

    public boolean isAuthorized() {
        return authorizationException == null && (getAccessToken() != null || getIdToken() != null);
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** A request for new tokens with the refresh token, by the client that signed in. */
    public TokenRequest createTokenRefreshRequest() {
        if (refreshToken == null || lastAuthorizationResponse == null) {
            throw new IllegalStateException("No refresh token available for refresh request");
        }
        return new TokenRequest(config, lastAuthorizationResponse.request.clientId, "refresh_token", null, null, null, refreshToken);
    }

    public void setTokenReceivedTime(long tokenReceivedTime) {
        this.tokenReceivedTime = tokenReceivedTime;
    }

    public long getTokenReceivedTime() {
        return tokenReceivedTime;
    }

    /** The ID token's expiry in milliseconds since the epoch, or 0 without a readable ID token. */
    public long getIdTokenExpirationTime() {
        String idToken = getIdToken();
        if (idToken == null) {
            return 0L;
        }
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) {
            return 0L;
        }
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new JSONObject(new String(payload, StandardCharsets.UTF_8)).optLong("exp") * 1000L;
        } catch (IllegalArgumentException | JSONException e) {
            return 0L;
        }
    }

    /** How the client proves itself at the token endpoint, from the registration it got. */
    public ClientAuthentication getClientAuthentication() throws ClientAuthentication.UnsupportedAuthenticationMethod {
        if (lastRegistrationResponse == null || lastRegistrationResponse.clientSecret == null) {
            return new ClientAuthentication.None();
        }
        String method = lastRegistrationResponse.tokenEndpointAuthMethod;
        if (method == null || "client_secret_basic".equals(method)) {
            return new ClientAuthentication.ClientSecretBasic(lastRegistrationResponse.clientSecret);
        }
        // Unlike AppAuth, which also maps client_secret_post and none to their own
        // ClientAuthentication, this stub throws UnsupportedAuthenticationMethod for every method
        // but client_secret_basic.
        throw new ClientAuthentication.UnsupportedAuthenticationMethod(method);
    }

    public String jsonSerializeString() {
        JSONObject json = new JSONObject();
        try {
            if (config != null) {
                json.put("config", config.toJson());
            }
            if (lastAuthorizationResponse != null) {
                json.put("lastAuthorizationResponse", lastAuthorizationResponse.jsonSerialize());
            }
            if (lastTokenResponse != null) {
                json.put("mLastTokenResponse", lastTokenResponse.jsonSerialize());
            }
            if (lastRegistrationResponse != null) {
                json.put("lastRegistrationResponse", lastRegistrationResponse.jsonSerialize());
            }
            if (authorizationException != null) {
                json.put("mAuthorizationException", authorizationException.toJson());
            }
            json.putOpt("refreshToken", refreshToken);
            // tokenReceivedTime has no AppAuth counterpart; jsonDeserialize reads it back with
            // optLong, which gives 0 for JSON stored without it.
            json.put("tokenReceivedTime", tokenReceivedTime);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public static AuthState jsonDeserialize(String jsonStr) throws JSONException {
        JSONObject json = new JSONObject(jsonStr);
        AuthState state = new AuthState();
        if (json.has("config")) {
            state.config = AuthorizationServiceConfiguration.fromJson(json.getJSONObject("config"));
        }
        if (json.has("lastAuthorizationResponse")) {
            state.lastAuthorizationResponse = AuthorizationResponse.jsonDeserialize(json.getJSONObject("lastAuthorizationResponse"));
        }
        if (json.has("mLastTokenResponse")) {
            state.lastTokenResponse = TokenResponse.jsonDeserialize(json.getJSONObject("mLastTokenResponse"));
        }
        if (json.has("lastRegistrationResponse")) {
            state.lastRegistrationResponse = RegistrationResponse.jsonDeserialize(json.getJSONObject("lastRegistrationResponse"));
        }
        if (json.has("mAuthorizationException")) {
            state.authorizationException = AuthorizationException.fromJson(json.getJSONObject("mAuthorizationException"));
        }
        state.refreshToken = json.optString("refreshToken", null);
        state.tokenReceivedTime = json.optLong("tokenReceivedTime");
        return state;
    }
}
