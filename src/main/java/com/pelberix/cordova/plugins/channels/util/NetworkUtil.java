/*
 * Performs the plugin's HTTP reads, and both fetch methods first pass the URL through resolveHost
 * so a known host can be swapped for one set as a system property. fetchJSON uses OkHttp, adding
 * the stored device token and cid, and parses the body into a JSONObject. getDataStringFromAddress
 * reads a body as text over URLConnection. Both log failures and return null.
 */
package com.pelberix.cordova.plugins.channels.util;

import android.content.Context;
import android.util.Log;

import com.pelberix.cordova.plugins.channels.model.Database;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

    /**
     * The content hosts that the code names, each with the setting (a system property) that can
     * point it at another server; unset, the host stays.
     */
    private static final String[][] HOST_SETTINGS = {
            {"https://content.example", "videoload.content.host"},
            {"https://vod-api.example", "videoload.api.host"}
    };

    public static String resolveHost(String url) {
        for (String[] hostSetting : HOST_SETTINGS) {
            if (url.startsWith(hostSetting[0])) {
                return System.getProperty(hostSetting[1], hostSetting[0]) + url.substring(hostSetting[0].length());
            }
        }
        return url;
    }

    /**
     * The device token is sent twice, as a header and as the "$auth:device" query parameter, and
     * cid goes as "$cid"; both are read from Database on every call. The HTTP status is not
     * checked, so any body that parses as JSON is returned. HttpUrl.parse yields null for an
     * unparseable URL, so such a URL throws instead of returning null.
     */
    public static JSONObject fetchJSON(Context context, String url) {
        Map<String, String> headers = new HashMap<String, String>() {
            {
                put("x-device-www-authenticate-header", Database.getRequestProperty(context, "REQUEST_PROP_DEVICE_TOKEN"));
            }
        };
        Map<String, String> params = new HashMap<String, String>() {
            {
                put("$auth:device", Database.getRequestProperty(context, "REQUEST_PROP_DEVICE_TOKEN"));
                put("$cid", Database.getRequestProperty(context, "REQUEST_PROP_CID"));
            }
        };
        String responseString = "";
        OkHttpClient client = new OkHttpClient();
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(resolveHost(url)).newBuilder();
        if (params != null)
            params.forEach((key, value) -> urlBuilder.addQueryParameter(key, value));
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(urlBuilder.build());
        if (headers != null)
            headers.forEach((key, value) -> requestBuilder.addHeader(key, value));
        final Request request = requestBuilder.build();
        try {
            Response response = client.newCall(request).execute();
            responseString = response.body().string();
            return new JSONObject(responseString);
        } catch (final JSONException | IOException e) {
            Log.i("NetworkUtil", "Problem fetching data for url: " + url + " | " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lines are joined without separators, so "a\nb" comes back as "ab", and the body is decoded
     * with the platform default charset. The reader is closed in finally whether or not the read
     * succeeded.
     */
    public static String getDataStringFromAddress(String urlString) {
        BufferedReader reader = null;
        try {
            URL url = new URL(resolveHost(urlString));
            URLConnection conn = url.openConnection();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer buffer = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            return buffer.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
