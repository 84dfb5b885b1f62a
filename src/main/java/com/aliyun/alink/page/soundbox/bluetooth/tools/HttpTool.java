/*
 * Fetches a URL with a blocking GET bounded by ten-second timeouts. It returns the body as text,
 * or throws IOException on any status other than 200.
 */
package com.aliyun.alink.page.soundbox.bluetooth.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET for the speaker's music requests. It runs on the caller's thread.
 */
public class HttpTool {

    /**
     * Applies separately to connecting and to each read, so a slow but steady body can take longer
     * than ten seconds in total.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * Returns the body as UTF-8 text. Any answer other than 200 throws an IOException.
     */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            int code = connection.getResponseCode();
            // Only 200 passes. Codes such as 204, and any redirect the connection did not follow,
            // also throw.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The bytes are collected first and decoded once, so a multibyte character split
                // across two 4096-byte reads stays whole.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
