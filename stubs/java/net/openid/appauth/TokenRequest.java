/*
 * Stand-in for net.openid.appauth.TokenRequest of AppAuth for Android (see
 * AuthorizationServiceDiscovery): a request to the token endpoint.
 */
package net.openid.appauth;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A token request built directly, without the checks in AppAuth's builder, such as that a code
 * grant has a code and redirect URI. It has no scope or additional parameters. Null values stay in
 * the parameter map, and Http.postForm drops them.
 */
public class TokenRequest {

    public final AuthorizationServiceConfiguration configuration;
    public final String clientId;
    public final String grantType;
    public final Uri redirectUri;
    public final String authorizationCode;
    public final String codeVerifier;
    public final String refreshToken;

    TokenRequest(AuthorizationServiceConfiguration configuration, String clientId, String grantType, Uri redirectUri,
                 String authorizationCode, String codeVerifier) {
        this(configuration, clientId, grantType, redirectUri, authorizationCode, codeVerifier, null);
    }

    TokenRequest(AuthorizationServiceConfiguration configuration, String clientId, String grantType, Uri redirectUri,
                 String authorizationCode, String codeVerifier, String refreshToken) {
        this.refreshToken = refreshToken;
        this.configuration = configuration;
        this.clientId = clientId;
        this.grantType = grantType;
        this.redirectUri = redirectUri;
        this.authorizationCode = authorizationCode;
        this.codeVerifier = codeVerifier;
    }

    Map<String, String> getRequestParameters() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("grant_type", grantType);
        params.put("redirect_uri", redirectUri == null ? null : redirectUri.toString());
        params.put("code", authorizationCode);
        params.put("code_verifier", codeVerifier);
        params.put("refresh_token", refreshToken);
        return params;
    }
}
