/*
 * Stand-in for net.openid.appauth.RegistrationRequest of AppAuth for Android (see
 * AuthorizationServiceDiscovery): an OpenID Connect dynamic client registration request.
 */
package net.openid.appauth;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A registration request whose builder takes only the configuration, redirect URIs and token
 * endpoint auth method. Unlike AppAuth's builder, it has no setters for response types, grant
 * types, subject type or additional parameters. toJsonString always sends response_types code and
 * grant_types authorization_code and refresh_token.
 */
public class RegistrationRequest {

    public final AuthorizationServiceConfiguration configuration;
    public final List<Uri> redirectUris;
    public final String tokenEndpointAuthenticationMethod;

    private RegistrationRequest(AuthorizationServiceConfiguration configuration, List<Uri> redirectUris,
                                String tokenEndpointAuthenticationMethod) {
        this.configuration = configuration;
        this.redirectUris = redirectUris;
        this.tokenEndpointAuthenticationMethod = tokenEndpointAuthenticationMethod;
    }

    public static final class Builder {
        private final AuthorizationServiceConfiguration configuration;
        private final List<Uri> redirectUris;
        private String tokenEndpointAuthenticationMethod;

        public Builder(AuthorizationServiceConfiguration configuration, List<Uri> redirectUris) {
            this.configuration = configuration;
            this.redirectUris = new ArrayList<>(redirectUris);
        }

        public Builder setTokenEndpointAuthenticationMethod(String method) {
            this.tokenEndpointAuthenticationMethod = method;
            return this;
        }

        public RegistrationRequest build() {
            return new RegistrationRequest(configuration, redirectUris, tokenEndpointAuthenticationMethod);
        }
    }

    String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            JSONArray uris = new JSONArray();
            for (Uri uri : redirectUris) {
                uris.put(uri.toString());
            }
            json.put("redirect_uris", uris);
            json.put("application_type", "native");
            json.put("response_types", new JSONArray().put("code"));
            json.put("grant_types", new JSONArray().put("authorization_code").put("refresh_token"));
            json.putOpt("token_endpoint_auth_method", tokenEndpointAuthenticationMethod);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
