/*
 * Keeps every client, code and session in memory for the life of one instance, with an HMAC key
 * drawn at construction to sign ID tokens, so nothing carries over to a new instance. A client
 * stored by register is what authorize checks the client_id and redirect URI against. A correct
 * name and password there stores a code that is valid for ten minutes, and token removes that code
 * as it reads it, so each code is exchanged at most once. The tokens map ties both the access
 * token and the ID token to one session, which bearer and userinfo accept for an hour, while a
 * refresh grant removes the used refresh token and issues a fresh set. Logout drops every session
 * of the named client, whatever redirect URI it is given.
 */
package standin.server;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's OpenID Connect sign-in server (CloudUtils.getSignInServer(), "signin/"), as the app's AppAuth
 * stand-in (stubs/java/net/openid/appauth) and com.obnefen.azure.AzureLoginProcess use it: discovery document, dynamic
 * client registration, authorization (code + PKCE S256), token (authorization_code, refresh_token) and end-session.
 * The users and their passwords are read from data/cloud/users.json. The browser step is a device step: the
 * authorization endpoint shows a form and, given a user's name and password (query or form), answers with a redirect
 * to the client's redirect URI carrying a code. Codes and tokens are random; the cloud handler checks bearer tokens here.
 */
final class CloudSignIn {

    /** One signed-in user's tokens. */
    static final class Session {
        final Map<String, Object> user;
        final String clientId;
        final long expiresAt;

        Session(Map<String, Object> user, String clientId, long expiresAt) {
            this.user = user;
            this.clientId = clientId;
            this.expiresAt = expiresAt;
        }
    }

    private static final long TOKEN_LIFETIME_S = 3600;
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

    private final File usersFile;
    private final SecureRandom random = new SecureRandom();
    private final byte[] signingKey = new byte[32];
    /** client_id → registration (redirect_uris, client_secret, token_endpoint_auth_method). */
    private final Map<String, Map<String, Object>> clients = new ConcurrentHashMap<>();
    /** code → what it was issued for. */
    private final Map<String, Map<String, Object>> codes = new ConcurrentHashMap<>();
    /** access, ID and refresh token → session. */
    private final Map<String, Session> tokens = new ConcurrentHashMap<>();
    private final Map<String, Session> refreshTokens = new ConcurrentHashMap<>();

    CloudSignIn(File cloudData) {
        this.usersFile = new File(cloudData, "users.json");
        random.nextBytes(signingKey);
    }

    /** The session of a valid "Bearer <token>" header value, or null. */
    Session bearer(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        Session session = tokens.get(authorization.substring(7).trim());
        if (session == null || session.expiresAt < System.currentTimeMillis()) {
            return null;
        }
        return session;
    }

    /** Handles a path below "signin/". */
    CloudHandler.Answer handle(CloudHandler.Call call, String path) throws IOException {
        String base = call.base() + "signin/";
        switch (path) {
            case ".well-known/openid-configuration":
                return CloudHandler.Answer.json(200, CloudJson.obj(
                        "issuer", base.substring(0, base.length() - 1),
                        "authorization_endpoint", base + "authorize",
                        "token_endpoint", base + "token",
                        "registration_endpoint", base + "register",
                        "end_session_endpoint", base + "logout",
                        "userinfo_endpoint", base + "userinfo",
                        "response_types_supported", List.of("code"),
                        "grant_types_supported", List.of("authorization_code", "refresh_token"),
                        "code_challenge_methods_supported", List.of("S256"),
                        "token_endpoint_auth_methods_supported", List.of("client_secret_basic", "none"),
                        "scopes_supported", List.of("openid", "offline_access")));
            case "register":
                return register(call);
            case "authorize":
                return authorize(call);
            case "token":
                return token(call);
            case "logout":
                return logout(call);
            case "userinfo": {
                Session session = bearer(call.header("Authorization"));
                if (session == null) {
                    return CloudHandler.Answer.json(401, CloudJson.obj("error", "invalid_token"));
                }
                return CloudHandler.Answer.json(200, claims(session.user, session.clientId, null, session.expiresAt / 1000));
            }
            default:
                return CloudHandler.Answer.json(404, CloudJson.obj("error", "not_found", "path", "signin/" + path));
        }
    }

    private CloudHandler.Answer register(CloudHandler.Call call) {
        if (!"POST".equals(call.method)) {
            return CloudHandler.Answer.json(405, CloudJson.obj("error", "invalid_request"));
        }
        Map<String, Object> request = CloudJson.parseObject(call.bodyText());
        List<Object> redirects = request == null ? null : CloudJson.array(request.get("redirect_uris"));
        if (redirects == null || redirects.isEmpty()) {
            return CloudHandler.Answer.json(400, CloudJson.obj("error", "invalid_redirect_uri",
                    "error_description", "redirect_uris is required"));
        }
        String method = CloudJson.string(request, "token_endpoint_auth_method");
        if (method == null) {
            method = "client_secret_basic";
        }
        if (!method.equals("client_secret_basic") && !method.equals("none")) {
            return CloudHandler.Answer.json(400, CloudJson.obj("error", "invalid_client_metadata",
                    "error_description", "unsupported token_endpoint_auth_method " + method));
        }
        String clientId = randomToken(16);
        Map<String, Object> client = CloudJson.obj("client_id", clientId, "redirect_uris", redirects,
                "token_endpoint_auth_method", method,
                "client_id_issued_at", System.currentTimeMillis() / 1000);
        if (method.equals("client_secret_basic")) {
            client.put("client_secret", randomToken(24));
            client.put("client_secret_expires_at", 0);
        }
        clients.put(clientId, client);
        return CloudHandler.Answer.json(201, client);
    }

    private CloudHandler.Answer authorize(CloudHandler.Call call) throws IOException {
        Map<String, String> p = call.params();
        Map<String, Object> client = clients.get(String.valueOf(p.get("client_id")));
        String redirect = p.get("redirect_uri");
        if (client == null || redirect == null || !CloudJson.array(client.get("redirect_uris")).contains(redirect)) {
            return CloudHandler.Answer.text(400, "text/plain", "unknown client or redirect_uri not registered");
        }
        if (!"code".equals(p.get("response_type"))) {
            return redirect(redirect, "error", "unsupported_response_type", "state", p.get("state"));
        }
        if (p.get("code_challenge") != null && !"S256".equals(p.get("code_challenge_method"))) {
            return redirect(redirect, "error", "invalid_request", "error_description", "code_challenge_method must be S256",
                    "state", p.get("state"));
        }
        String username = p.get("username");
        String password = p.get("password");
        if (username == null || password == null) {
            return loginForm(call, p, null);
        }
        Map<String, Object> user = findUser(username);
        if (user == null || !password.equals(CloudJson.string(user, "password"))) {
            return loginForm(call, p, "The user name or password is wrong.");
        }
        String code = randomToken(24);
        codes.put(code, CloudJson.obj("client_id", p.get("client_id"), "redirect_uri", redirect,
                "code_challenge", p.get("code_challenge"), "nonce", p.get("nonce"), "user", user,
                "expires", System.currentTimeMillis() + CODE_LIFETIME_MS));
        return redirect(redirect, "code", code, "state", p.get("state"));
    }

    private CloudHandler.Answer loginForm(CloudHandler.Call call, Map<String, String> params, String error) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Sign in</title></head><body>");
        html.append("<h1>Sign in</h1>");
        if (error != null) {
            html.append("<p class=\"error\">").append(escape(error)).append("</p>");
        }
        html.append("<form method=\"post\" action=\"").append(escape(call.base() + "signin/authorize")).append("\">");
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().equals("username") && !e.getKey().equals("password")) {
                html.append("<input type=\"hidden\" name=\"").append(escape(e.getKey())).append("\" value=\"")
                        .append(escape(e.getValue())).append("\">");
            }
        }
        String hint = params.get("login_hint");
        html.append("<label>E-mail <input name=\"username\" value=\"").append(hint == null ? "" : escape(hint)).append("\"></label>");
        html.append("<label>Password <input type=\"password\" name=\"password\"></label>");
        html.append("<button type=\"submit\">Sign in</button></form></body></html>");
        return CloudHandler.Answer.text(error == null ? 200 : 401, "text/html; charset=utf-8", html.toString());
    }

    private CloudHandler.Answer token(CloudHandler.Call call) {
        if (!"POST".equals(call.method)) {
            return CloudHandler.Answer.json(405, CloudJson.obj("error", "invalid_request"));
        }
        Map<String, String> p = call.params();
        String clientId = p.get("client_id");
        String secret = null;
        String basic = call.header("Authorization");
        if (basic != null && basic.regionMatches(true, 0, "Basic ", 0, 6)) {
            String decoded = new String(Base64.getDecoder().decode(basic.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            if (colon > 0) {
                clientId = decoded.substring(0, colon);
                secret = decoded.substring(colon + 1);
            }
        }
        Map<String, Object> client = clientId == null ? null : clients.get(clientId);
        if (client == null || (client.get("client_secret") != null && !client.get("client_secret").equals(secret))) {
            return CloudHandler.Answer.json(401, CloudJson.obj("error", "invalid_client"));
        }
        String grant = p.get("grant_type");
        if ("authorization_code".equals(grant)) {
            Map<String, Object> issued = p.get("code") == null ? null : codes.remove(p.get("code"));
            if (issued == null || (Long) issued.get("expires") < System.currentTimeMillis()
                    || !clientId.equals(issued.get("client_id"))
                    || !String.valueOf(issued.get("redirect_uri")).equals(p.get("redirect_uri"))) {
                return CloudHandler.Answer.json(400, CloudJson.obj("error", "invalid_grant"));
            }
            Object challenge = issued.get("code_challenge");
            if (challenge != null && (p.get("code_verifier") == null || !challenge.equals(s256(p.get("code_verifier"))))) {
                return CloudHandler.Answer.json(400, CloudJson.obj("error", "invalid_grant",
                        "error_description", "code_verifier does not match"));
            }
            return issueTokens(CloudJson.object(issued.get("user")), clientId, (String) issued.get("nonce"));
        }
        if ("refresh_token".equals(grant)) {
            Session old = p.get("refresh_token") == null ? null : refreshTokens.remove(p.get("refresh_token"));
            if (old == null || !old.clientId.equals(clientId)) {
                return CloudHandler.Answer.json(400, CloudJson.obj("error", "invalid_grant"));
            }
            return issueTokens(old.user, clientId, null);
        }
        return CloudHandler.Answer.json(400, CloudJson.obj("error", "unsupported_grant_type"));
    }

    private CloudHandler.Answer issueTokens(Map<String, Object> user, String clientId, String nonce) {
        long expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_S * 1000;
        Session session = new Session(user, clientId, expiresAt);
        String access = randomToken(32);
        String refresh = randomToken(32);
        String idToken = jwt(claims(user, clientId, nonce, expiresAt / 1000));
        tokens.put(access, session);
        tokens.put(idToken, session);
        refreshTokens.put(refresh, session);
        return CloudHandler.Answer.json(200, CloudJson.obj("token_type", "Bearer", "access_token", access,
                "expires_in", TOKEN_LIFETIME_S, "id_token", idToken, "refresh_token", refresh,
                "scope", "openid offline_access"));
    }

    /** Ends the client's sessions, then sends the browser back to the client. */
    private CloudHandler.Answer logout(CloudHandler.Call call) {
        Map<String, String> p = call.params();
        String clientId = p.get("client_id");
        Map<String, Object> client = clientId == null ? null : clients.get(clientId);
        String back = p.get("post_logout_redirect_uri");
        tokens.values().removeIf(s -> s.clientId.equals(clientId));
        refreshTokens.values().removeIf(s -> s.clientId.equals(clientId));
        if (client == null || back == null || !CloudJson.array(client.get("redirect_uris")).contains(back)) {
            return CloudHandler.Answer.text(200, "text/plain", "signed out");
        }
        return redirect(back, "state", p.get("state"));
    }

    private Map<String, Object> claims(Map<String, Object> user, String clientId, String nonce, long exp) {
        Map<String, Object> claims = CloudJson.obj("iss", "signin", "sub", CloudJson.string(user, "id"), "aud", clientId,
                "iat", System.currentTimeMillis() / 1000, "exp", exp,
                "email", CloudJson.string(user, "email"),
                "given_name", CloudJson.string(user, "firstName"),
                "family_name", CloudJson.string(user, "lastName"),
                "country", CloudJson.string(user, "country"));
        if (nonce != null) {
            claims.put("nonce", nonce);
        }
        return claims;
    }

    private String jwt(Map<String, Object> claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64.encodeToString(CloudJson.write(claims).getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return head + "." + body + "." + b64.encodeToString(mac.doFinal((head + "." + body).getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user whose e-mail (or id) is the given name, read from users.json on each sign-in. */
    Map<String, Object> findUser(String name) throws IOException {
        Map<String, Object> doc = CloudJson.parseObject(new String(Files.readAllBytes(usersFile.toPath()), StandardCharsets.UTF_8));
        for (Object o : CloudJson.array(doc == null ? null : doc.get("users"))) {
            Map<String, Object> user = CloudJson.object(o);
            if (user != null && (name.equalsIgnoreCase(CloudJson.string(user, "email")) || name.equals(CloudJson.string(user, "id")))) {
                return user;
            }
        }
        return null;
    }

    private static CloudHandler.Answer redirect(String target, String... params) {
        StringBuilder location = new StringBuilder(target);
        char sep = target.contains("?") ? '&' : '?';
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] == null) {
                continue;
            }
            location.append(sep).append(enc(params[i])).append('=').append(enc(params[i + 1]));
            sep = '&';
        }
        CloudHandler.Answer answer = CloudHandler.Answer.text(302, "text/plain", "redirect to " + location);
        answer.headers.put("Location", location.toString());
        return answer;
    }

    private String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String s256(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, Object> profile(Map<String, Object> user) {
        Map<String, Object> me = new LinkedHashMap<>();
        me.put("firstName", CloudJson.string(user, "firstName"));
        me.put("lastName", CloudJson.string(user, "lastName"));
        me.put("email", CloudJson.string(user, "email"));
        me.put("country", CloudJson.string(user, "country"));
        return me;
    }
}
