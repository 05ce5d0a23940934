/*
 * Stand-in for the vendor's event server, which can't be had here: one HTTP call to
 * com.selbero.eventserver.EventServer, with its parameters read the ways the app sends them
 * (query string, JSON body, multipart/form-data as services/BaseApiRequest writes it, or
 * application/x-www-form-urlencoded), and the helpers that answer it.
 */
package com.selbero.eventserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Call {

    final HttpExchange exchange;
    final String method;
    /** The path without leading or trailing slashes, e.g. "v1/favorite/sync". */
    final String path;
    /** Query and body parameters; body values win. JSON bodies keep their nested maps/lists. */
    final Map<String, Object> params = new LinkedHashMap<>();
    final String body;
    /** The body as sent (an uploaded file). */
    final byte[] raw;

    Call(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        String p = exchange.getRequestURI().getRawPath();
        p = decode(p);
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        this.path = p;
        parseForm(exchange.getRequestURI().getRawQuery());
        raw = readAll(exchange.getRequestBody());
        this.body = new String(raw, StandardCharsets.UTF_8);
        parseBody(raw);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                // A value that does not decode is kept as sent.
                params.put(k, v);
            }
        }
    }

    private void parseBody(byte[] raw) {
        if (raw.length == 0) {
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        String text = body.trim();
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(new String(raw, StandardCharsets.ISO_8859_1), boundaryOf(
                    exchange.getRequestHeaders().getFirst("Content-Type")));
        } else if (text.startsWith("{")) {
            Map<String, Object> json = Json.parseObject(text);
            if (json != null) {
                params.putAll(json);
            }
        } else if (type.startsWith("application/x-www-form-urlencoded") || text.contains("=")) {
            parseForm(text);
        }
    }

    private static String boundaryOf(String contentType) {
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                String b = part.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
            }
        }
        return "**********";
    }

    /**
     * Parses the parts as BaseApiRequest writes them: "--B" then per part "\r\nContent-Disposition:
     * form-data; name=\"k\";\r\n\r\nvalue\r\n--B", closed by "--\r\n".
     */
    private void parseMultipart(String raw, String boundary) {
        String[] parts = raw.split(java.util.regex.Pattern.quote("--" + boundary));
        for (String part : parts) {
            if (part.startsWith("--") || part.trim().isEmpty()) {
                continue;
            }
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) {
                continue;
            }
            String headers = part.substring(0, sep);
            String value = part.substring(sep + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (m.find()) {
                // Fields are written as UTF-8 bytes; the split above kept bytes as ISO-8859-1.
                String v = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                params.put(m.group(1), v);
            }
        }
    }

    /** A parameter as text, or null when missing. */
    String str(String key) {
        return Json.text(params.get(key));
    }

    /** A parameter holding a JSON object (sent as an object or as its text), or null. */
    @SuppressWarnings("unchecked")
    Map<String, Object> object(String key) {
        Object v = params.get(key);
        if (v instanceof Map) {
            return (Map<String, Object>) v;
        }
        return v instanceof String ? Json.parseObject((String) v) : null;
    }

    /** A parameter holding a JSON array (sent as an array or as its text), or null. */
    @SuppressWarnings("unchecked")
    List<Object> array(String key) {
        Object v = params.get(key);
        if (v instanceof List) {
            return (List<Object>) v;
        }
        return v instanceof String ? Json.parseArray((String) v) : null;
    }

    /** The long value of a parameter, or the fallback when missing or not a number. */
    long number(String key, long fallback) {
        String v = str(key);
        if (v == null) {
            return fallback;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    void json(int status, Object value) throws IOException {
        bytes(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    /** An error the way the app reads one: {"error_code":N,"message":...}. */
    void error(int status, int errorCode, String message) throws IOException {
        json(status, Json.obj("error_code", errorCode, "message", message, "msg", message));
    }

    void bytes(int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // One request per connection (FrontDoor marks each request so): the client must not reuse it.
        exchange.getResponseHeaders().set("Connection", "close");
        if ("HEAD".equals(method)) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
