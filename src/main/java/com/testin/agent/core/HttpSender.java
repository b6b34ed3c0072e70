/*
 * Sends one report body over HTTP and returns the reply text. The connection is disconnected in
 * finally whatever the outcome, including exceptions.
 */
package com.testin.agent.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a report to the crash server.
 */
public class HttpSender {

    /**
     * POSTs body as JSON, with type as the "Report-Type" header. Returns the reply's body, or null
     * when the server does not answer 200.
     */
    public static String post(String url, String body, String type, int timeoutMs) throws IOException {
        // openConnection does not connect yet. All the settings below have to come before
        // getOutputStream, which starts the request.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setRequestMethod("POST");
            // Needed for a request body; without it getOutputStream throws.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Report-Type", type);
            OutputStream out = conn.getOutputStream();
            // UTF-8 matches the charset declared in Content-Type.
            out.write(body.getBytes("UTF-8"));
            out.close();

            // Any other status, 201 or 204 included, gives null. Connection failures and timeouts
            // throw IOException instead.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // Reads in 1 KB chunks until read returns -1, so a reply of any length is kept whole.
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                reply.write(buf, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
