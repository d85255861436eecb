package com.garrilio.async.stompclient.okhttpstompclient.model;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A STOMP frame: a command line, header lines ("key:value"), an empty line, the body and a NUL
 * octet. The set* methods make the client's frames; parseFrame reads a frame of the server.
 */
public class Frame {

    private static final char NULL = '\0';

    private String command = "";
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String body = "";

    public String getCommand() {
        return command;
    }

    public String getBody() {
        return body;
    }

    /** The header's value, or null. */
    public String getHeader(String key) {
        return headers.get(key);
    }

    /** The headers as "key:value" lines; null when there are none. */
    public String getHeaders() {
        if (headers.isEmpty()) return null;
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            text.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        return text.toString();
    }

    /** Adds a header. */
    public Frame append(String key, String value) {
        headers.put(key, value != null ? value : "");
        return this;
    }

    private Frame command(@Command String command) {
        this.command = command;
        headers.clear();
        body = "";
        return this;
    }

    /** CONNECT to the host of the WebSocket destination. */
    public Frame setConnection(String destination) {
        command(Command.CONNECT);
        String host = destination != null ? Uri.parse(destination).getHost() : null;
        append("accept-version", "1.1,1.2");
        append("host", host != null ? host : "/");
        append("heart-beat", "0,0");
        return this;
    }

    public Frame setDisconnection() {
        return command(Command.DISCONNECT);
    }

    public Frame setSubscribe(String destination, String id) {
        command(Command.SUBSCRIBE);
        append("destination", destination);
        append("id", id);
        append("ack", "auto");
        return this;
    }

    public Frame setUnsubscribe(String destination, String id) {
        command(Command.UNSUBSCRIBE);
        append("destination", destination);
        append("id", id);
        return this;
    }

    /** SEND of a JSON body to the destination. */
    public Frame setSend(String destination, String body) {
        command(Command.SEND);
        append("destination", destination);
        append("content-type", "application/json;charset=utf-8");
        this.body = body != null ? body : "";
        return this;
    }

    /**
     * Reads a frame received from the server. A heart-beat (only line breaks) leaves the command
     * empty.
     */
    public void parseFrame(String text) {
        command = "";
        headers.clear();
        body = "";
        if (text == null) return;
        String frame = text.replace("\r\n", "\n");
        int start = 0;
        while (start < frame.length() && frame.charAt(start) == '\n') start++;
        if (start >= frame.length()) return;
        int end = frame.indexOf("\n\n", start);
        String head = end >= 0 ? frame.substring(start, end) : frame.substring(start);
        String rest = end >= 0 ? frame.substring(end + 2) : "";
        String[] lines = head.split("\n");
        command = lines[0].trim();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0 && !headers.containsKey(lines[i].substring(0, colon))) {
                headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
            }
        }
        int nul = rest.indexOf(NULL);
        body = nul >= 0 ? rest.substring(0, nul) : rest;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(command).append('\n');
        for (Map.Entry<String, String> header : headers.entrySet()) {
            text.append(header.getKey()).append(':').append(header.getValue()).append('\n');
        }
        if (!body.isEmpty() && !headers.containsKey("content-length")) {
            text.append("content-length:").append(body.getBytes(java.nio.charset.StandardCharsets.UTF_8).length).append('\n');
        }
        return text.append('\n').append(body).append(NULL).toString();
    }
}
