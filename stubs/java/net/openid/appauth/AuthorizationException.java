/*
 * Stand-in for net.openid.appauth.AuthorizationException of AppAuth for Android (see
 * AuthorizationServiceDiscovery): an OAuth error, or a failure on the way to the server; it
 * travels in an Intent extra like the real one.
 */
package net.openid.appauth;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthorizationException extends Exception {

    public static final String EXTRA_EXCEPTION = "net.openid.appauth.AuthorizationException";

    public static final int TYPE_GENERAL_ERROR = 0;
    public static final int TYPE_OAUTH_AUTHORIZATION_ERROR = 1;
    public static final int TYPE_OAUTH_TOKEN_ERROR = 2;
    public static final int TYPE_OAUTH_REGISTRATION_ERROR = 4;

    public final int type;
    public final String error;
    public final String errorDescription;

    public AuthorizationException(int type, String error, String errorDescription, Throwable cause) {
        super(errorDescription != null ? errorDescription : error, cause);
        this.type = type;
        this.error = error;
        this.errorDescription = errorDescription;
    }

    static AuthorizationException general(String description, Throwable cause) {
        return new AuthorizationException(TYPE_GENERAL_ERROR, "general_error", description, cause);
    }

    /** An OAuth error answer (error and error_description), as a server returns it. */
    static AuthorizationException fromOAuthJson(int type, JSONObject json) {
        return new AuthorizationException(type, json.optString("error", "server_error"), json.optString("error_description", null), null);
    }

    /** The error a redirect carries in its error and error_description parameters. */
    public static AuthorizationException fromOAuthRedirect(Uri redirect) {
        return new AuthorizationException(TYPE_OAUTH_AUTHORIZATION_ERROR, redirect.getQueryParameter("error"),
                redirect.getQueryParameter("error_description"), null);
    }

    public static AuthorizationException fromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_EXCEPTION)) {
            return null;
        }
        try {
            return fromJson(new JSONObject(data.getStringExtra(EXTRA_EXCEPTION)));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Intent contains malformed exception data", e);
        }
    }

    public Intent toIntent() {
        Intent data = new Intent();
        data.putExtra(EXTRA_EXCEPTION, toJson().toString());
        return data;
    }

    /**
     * AppAuth's class also has code and errorUri fields and writes them into this JSON; this stub
     * has neither, so only type, error and errorDescription survive a trip through an Intent.
     */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.putOpt("error", error);
            json.putOpt("errorDescription", errorDescription);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    static AuthorizationException fromJson(JSONObject json) {
        return new AuthorizationException(json.optInt("type"), json.optString("error", null),
                json.optString("errorDescription", null), null);
    }

    @Override
    public String toString() {
        return "AuthorizationException: " + toJson();
    }
}
