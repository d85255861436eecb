/*
 * Stand-in for net.openid.appauth.RegistrationResponse of AppAuth for Android (see
 * AuthorizationServiceDiscovery): the client the authorization server registered.
 */
package net.openid.appauth;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationResponse {

    public final RegistrationRequest request;
    public final String clientId;
    public final String clientSecret;
    public final String tokenEndpointAuthMethod;

    RegistrationResponse(RegistrationRequest request, String clientId, String clientSecret, String tokenEndpointAuthMethod) {
        this.request = request;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.tokenEndpointAuthMethod = tokenEndpointAuthMethod;
    }

    JSONObject jsonSerialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("configuration", request.configuration.toJson());
            json.put("client_id", clientId);
            json.putOpt("client_secret", clientSecret);
            json.putOpt("token_endpoint_auth_method", tokenEndpointAuthMethod);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    static RegistrationResponse jsonDeserialize(JSONObject json) throws JSONException {
        // AppAuth stores the whole request when serializing and restores it here. This stub keeps
        // only the configuration, so the restored request has no redirect URIs and a null auth
        // method.
        RegistrationRequest request = new RegistrationRequest.Builder(
                AuthorizationServiceConfiguration.fromJson(json.getJSONObject("configuration")),
                new java.util.ArrayList<android.net.Uri>()).build();
        return new RegistrationResponse(request, json.getString("client_id"), json.optString("client_secret", null),
                json.optString("token_endpoint_auth_method", null));
    }
}
