package com.torriria.savorphone.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSON over HTTP POST. The JVM proxy settings apply, as the connection is opened without an explicit proxy.
 */
public class ConnectRest {
    private static final Gson gson = new Gson();

    public static <T> T postForObject(String url, Class<T> clazz, Context context) throws IOException {
        return postForObject(url, null, clazz, context);
    }

    /**
     * Posts request as JSON and returns the answer as clazz, null for an empty answer.
     */
    public static <T> T postForObject(String url, Object request, Class<T> clazz, Context context) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            byte[] body = request == null ? new byte[0] : gson.toJson(request).getBytes("UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            return gson.fromJson(new InputStreamReader(conn.getInputStream(), "UTF-8"), clazz);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * The active network is connected.
     */
    public static boolean hasNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The active network is a connected Wi-Fi.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return hasNetWork(context) && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
    }
}
