package com.obnefen.azure;

import android.content.Context;
import android.net.Uri;

import com.obnefen.cloud.CloudUtils;

import java.util.Collections;
import java.util.List;

import net.openid.appauth.AuthorizationServiceConfiguration;

/**
 * The OpenID Connect sign-in provider the app uses, at CloudUtils.getSignInServer(). Its client
 * id is read from the system property "go.signin.clientid"; without one, the app registers itself
 * dynamically and keeps the id it is given for the rest of the process.
 */
public class IdentityProvider {

    private static final List<IdentityProvider> PROVIDERS = Collections.singletonList(new IdentityProvider("B2C"));

    public final String name;
    private String clientId = System.getProperty("go.signin.clientid");

    private IdentityProvider(String name) {
        this.name = name;
    }

    public static List<IdentityProvider> getEnabledProviders(Context context) {
        return PROVIDERS;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /** The app's redirect URI, in the app's own scheme, which the home screen receives. */
    public Uri getRedirectUri() {
        return Uri.parse("com.soldarel.r10000://oauthredirect");
    }

    public String getScope() {
        return "openid offline_access";
    }

    /** Fetches the provider's discovery document; the callback runs on the main thread. */
    public void retrieveConfig(Context context, AuthorizationServiceConfiguration.RetrieveConfigurationCallback callback) {
        AuthorizationServiceConfiguration.fetchFromUrl(
                Uri.parse(CloudUtils.getSignInServer() + ".well-known/openid-configuration"), callback);
    }
}
