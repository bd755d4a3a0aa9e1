package br.com.alrilix.irrigatorpro.util;

import android.content.Context;

import br.com.alrilix.irrigatorpro.model.User;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Blocking HTTP calls for the AsyncTasks. Each call returns the reply body as text, or null when
 * the request fails in any way (no connection, time-out, or an HTTP status of 400 or more), so it
 * must run off the main thread.
 */
public class HTTPDataHandler {

    /**
     * Connect and read time-outs, in milliseconds.
     */
    private static final int TIMEOUT = 15000;

    public HTTPDataHandler() {
    }

    /**
     * Callers pass their context; nothing here needs it.
     */
    public HTTPDataHandler(Context context) {
    }

    /**
     * GET request. With sensorPlatform false it is an app API call and carries the app's API key
     * and the signed-in user's token (x-access-token); with sensorPlatform true it is a sensor
     * platform call and carries the user's sensor platform token in Authorization instead.
     */
    public String GetHTTPData(String urlString, Boolean sensorPlatform) {
        return request(urlString, "GET", null, sensorPlatform);
    }

    /**
     * Sends the JSON body with the given method (POST, PUT or DELETE, from AppDelegate), with the
     * app's API key and the signed-in user's token.
     */
    public String PostHTTPData(String urlString, JSONObject body, String method) {
        return request(urlString, method, body, false);
    }

    private String request(String urlString, String method, JSONObject body, boolean sensorPlatform) {
        AppDelegate appDelegate = AppDelegate.getInstance();
        // The user is read once per request, so a sign-in that changes the user during a request
        // does not change that request's headers.
        User user = appDelegate.getUser_2();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            // Connect and read are timed separately, so a single call can block for longer than 15
            // seconds in total.
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");

            if (sensorPlatform) {
                // Sensor platform calls never carry the app key or the app token. App calls never
                // carry the sensor platform token.
                if (user != null && user.getTrellisToken() != null) {
                    connection.setRequestProperty("Authorization", user.getTrellisToken());
                }
            } else {
                if (appDelegate.getApiKey() != null) {
                    connection.setRequestProperty("x-api-key", appDelegate.getApiKey());
                }
                if (user != null && user.getToken() != null) {
                    connection.setRequestProperty("x-access-token", user.getToken());
                }
            }

            // GETs always pass a null body, so they send no Content-Type and no output stream is
            // opened.
            if (body != null) {
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                connection.setRequestProperty("Content-Type", "application/json");
                // Also needed for DELETE, which carries a body here too.
                connection.setDoOutput(true);
                // The length is the UTF-8 byte count, not the character count: "ç" is one
                // character but two bytes.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }

            // getResponseCode is what actually sends the request. A status of 400 or more returns
            // null without reading the error body, so callers cannot tell it apart from a lost
            // connection.
            if (connection.getResponseCode() >= 400) {
                return null;
            }

            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, read);
                }
                // The reply is always decoded as UTF-8, whatever charset the server names.
                return new String(reply.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, including a malformed URL or a closed stream, ends up here as null.
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for an error status.
                connection.disconnect();
            }
        }
    }
}
