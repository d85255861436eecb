/*
 * Stand-in for net.openid.appauth.AuthorizationService of AppAuth for Android (see
 * AuthorizationServiceDiscovery). An authorization request is opened in the browser (the given
 * Custom Tabs intent). This stand-in has no redirect activity of its own: the app receives the
 * redirect (its manifest gives the redirect scheme to the home screen), makes the response with
 * AuthorizationResponse.Builder and sends it to the request's completion intent. Registration
 * and token requests go to the server's endpoints off the main thread; their callbacks run on
 * the main thread.
 */
package net.openid.appauth;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthorizationService {

    public interface TokenResponseCallback {
        void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex);
    }

    public interface RegistrationResponseCallback {
        void onRegistrationRequestCompleted(RegistrationResponse response, AuthorizationException ex);
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public AuthorizationService(Context context) {
        this.context = context;
    }

    public CustomTabsIntent.Builder createCustomTabsIntentBuilder() {
        // AppAuth hands back a builder tied to a warmed-up Custom Tabs session; this one is tied
        // to no session.
        checkNotDisposed();
        return new CustomTabsIntent.Builder();
    }

    public void performAuthorizationRequest(AuthorizationRequest request, PendingIntent completedIntent, CustomTabsIntent customTabsIntent) {
        checkNotDisposed();
        // completedIntent is never read here, whereas AppAuth delivers the response to it through
        // its own redirect activity.
        Intent browser = customTabsIntent.intent;
        browser.setData(request.toUri());
        if (!(context instanceof Activity)) {
            browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(browser);
    }

    public void performRegistrationRequest(final RegistrationRequest request, final RegistrationResponseCallback callback) {
        checkNotDisposed();
        new Thread(() -> {
            RegistrationResponse response = null;
            AuthorizationException error = null;
            try {
                JSONObject json = new JSONObject(Http.postJson(request.configuration.registrationEndpoint.toString(), request.toJsonString()));
                if (json.has("error")) {
                    error = AuthorizationException.fromOAuthJson(AuthorizationException.TYPE_OAUTH_REGISTRATION_ERROR, json);
                } else {
                    response = new RegistrationResponse(request, json.getString("client_id"), json.optString("client_secret", null),
                            json.optString("token_endpoint_auth_method", request.tokenEndpointAuthenticationMethod));
                }
            } catch (Exception e) {
                // Every failure, network or parse alike, becomes the same general error here,
                // whereas AppAuth tells network errors from JSON errors by their codes.
                error = AuthorizationException.general("registration failed", e);
            }
            final RegistrationResponse result = response;
            final AuthorizationException ex = error;
            main.post(() -> callback.onRegistrationRequestCompleted(result, ex));
        }, "AppAuth-registration").start();
    }

    public void performTokenRequest(final TokenRequest request, final ClientAuthentication clientAuthentication,
                                    final TokenResponseCallback callback) {
        checkNotDisposed();
        new Thread(() -> {
            TokenResponse response = null;
            AuthorizationException error = null;
            try {
                Map<String, String> params = new LinkedHashMap<>(request.getRequestParameters());
                params.putAll(clientAuthentication.getRequestParameters(request.clientId));
                JSONObject json = new JSONObject(Http.postForm(request.configuration.tokenEndpoint.toString(), params,
                        clientAuthentication.getRequestHeaders(request.clientId)));
                if (json.has("error")) {
                    error = AuthorizationException.fromOAuthJson(AuthorizationException.TYPE_OAUTH_TOKEN_ERROR, json);
                } else {
                    response = TokenResponse.fromServer(json);
                }
            } catch (Exception e) {
                error = AuthorizationException.general("token request failed", e);
            }
            final TokenResponse result = response;
            final AuthorizationException ex = error;
            main.post(() -> callback.onTokenRequestCompleted(result, ex));
        }, "AppAuth-token").start();
    }

    public void dispose() {
        // Only sets the flag; AppAuth also unbinds its Custom Tabs connection, and here a request
        // already running still calls back.
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("Service has been disposed and rendered inoperable");
        }
    }
}
