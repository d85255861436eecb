/*
 * Stand-in for net.openid.appauth.ClientAuthentication of AppAuth for Android (see
 * AuthorizationServiceDiscovery): how the client proves itself at the token endpoint. The two
 * methods the stand-in knows are nested here: client_secret_basic (a registered secret) and none.
 */
package net.openid.appauth;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

public interface ClientAuthentication {

    Map<String, String> getRequestHeaders(String clientId);

    Map<String, String> getRequestParameters(String clientId);

    class UnsupportedAuthenticationMethod extends Exception {
        public UnsupportedAuthenticationMethod(String method) {
            super("Unsupported client authentication method: " + method);
        }
    }

    /** HTTP Basic with the client id and its registered secret. */
    final class ClientSecretBasic implements ClientAuthentication {
        private final String secret;

        ClientSecretBasic(String secret) {
            this.secret = secret;
        }

        @Override
        public Map<String, String> getRequestHeaders(String clientId) {
            String credentials = Base64.encodeToString((clientId + ":" + secret).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            return Collections.singletonMap("Authorization", "Basic " + credentials);
        }

        @Override
        public Map<String, String> getRequestParameters(String clientId) {
            return Collections.emptyMap();
        }
    }

    /** A public client: only its id is sent. */
    final class None implements ClientAuthentication {
        @Override
        public Map<String, String> getRequestHeaders(String clientId) {
            return Collections.emptyMap();
        }

        @Override
        public Map<String, String> getRequestParameters(String clientId) {
            return Collections.singletonMap("client_id", clientId);
        }
    }
}
