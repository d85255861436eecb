/*
 * Part of the AppAuth for Android stand-in (see AuthorizationServiceDiscovery): the plain HTTP
 * calls the stand-in makes to the authorization server.
 */
package net.openid.appauth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends blocking HTTP calls to the authorization server, opening one HttpURLConnection per call
 * and asking for JSON. Unlike AppAuth's default connection builder, it accepts any URL scheme and
 * sets no connect or read timeout. read returns the body for any status below 500 and throws
 * IOException for 5xx or a missing body.
 */
final class Http {

    private Http() {
    }

    static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestProperty("Accept", "application/json");
        return read(conn);
    }

    static String postJson(String url, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");
        write(conn, json);
        return read(conn);
    }

    static String postForm(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestProperty("Accept", "application/json");
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (p.getValue() == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        write(conn, body.toString());
        return read(conn);
    }

    private static void write(HttpURLConnection conn, String body) throws IOException {
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The body of the answer; error answers (4xx) are returned too, since they carry OAuth errors. */
    private static String read(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + status + " without body from " + conn.getURL());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            conn.disconnect();
        }
        if (status >= 500) {
            throw new IOException("HTTP " + status + " from " + conn.getURL());
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
