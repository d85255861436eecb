/*
 * Stand-in for net.openid.appauth.TokenResponse of AppAuth for Android (see
 * AuthorizationServiceDiscovery): the tokens the token endpoint issued.
 */
package net.openid.appauth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the six token fields: unlike AppAuth's TokenResponse, it keeps no TokenRequest and no
 * additional parameters. fromServer turns expires_in seconds into epoch milliseconds, so 3600
 * gives the current time plus 3,600,000. jsonSerialize writes that value as expires_at.
 */
public class TokenResponse {

    public final String tokenType;
    public final String accessToken;
    public final Long accessTokenExpirationTime;
    public final String idToken;
    public final String refreshToken;
    public final String scope;

    TokenResponse(String tokenType, String accessToken, Long accessTokenExpirationTime, String idToken,
                  String refreshToken, String scope) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
        this.accessTokenExpirationTime = accessTokenExpirationTime;
        this.idToken = idToken;
        this.refreshToken = refreshToken;
        this.scope = scope;
    }

    /** From the token endpoint's JSON answer; expires_in (seconds) is turned into a time. */
    static TokenResponse fromServer(JSONObject json) {
        Long expiresAt = json.has("expires_in") ? System.currentTimeMillis() + json.optLong("expires_in") * 1000L : null;
        return new TokenResponse(json.optString("token_type", null), json.optString("access_token", null), expiresAt,
                json.optString("id_token", null), json.optString("refresh_token", null), json.optString("scope", null));
    }

    JSONObject jsonSerialize() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("token_type", tokenType);
            json.putOpt("access_token", accessToken);
            json.putOpt("expires_at", accessTokenExpirationTime);
            json.putOpt("id_token", idToken);
            json.putOpt("refresh_token", refreshToken);
            json.putOpt("scope", scope);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    static TokenResponse jsonDeserialize(JSONObject json) {
        return new TokenResponse(json.optString("token_type", null), json.optString("access_token", null),
                json.has("expires_at") ? json.optLong("expires_at") : null, json.optString("id_token", null),
                json.optString("refresh_token", null), json.optString("scope", null));
    }
}
