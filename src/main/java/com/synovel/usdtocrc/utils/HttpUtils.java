/*
 * Blocking HTTP helpers built on HttpURLConnection: open sets 15-second connect and read timeouts,
 * get and post send the request, and read checks the status and drains the body as text. Any
 * status other than 200 becomes an IOException naming the code, so callers see a single failure
 * path. read's finally block disconnects every connection, after success or error. The calls
 * block, so they belong on a background thread such as RateUpdater's task.
 */
package com.synovel.usdtocrc.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HttpUtils {
    private static final int TIMEOUT = 15 * 1000;

    private HttpUtils() {
    }

    /**
     * POSTs the JSON body and returns the response body.
     */
    public static String post(String url, JSONObject body) throws IOException {
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // The body is written and the stream closed before read asks for the response code.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(connection);
    }

    /**
     * GETs the URL and returns the response body.
     */
    public static String get(String url) throws IOException {
        return read(open(url));
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try {
            int status = connection.getResponseCode();
            // Only 200 passes; a 204, for example, throws as well.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // The body is copied in 4096-byte chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                // Decoded as UTF-8 whatever charset the response declares.
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
