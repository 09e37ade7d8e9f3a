/*
 * Posts a package name as a form field to one fixed endpoint and passes the raw response text, or
 * a failure signal, to a callback. getDownloadUrl builds the parameter map, and post makes a
 * blocking request on the calling thread, so the callback also runs on that thread before post
 * returns. Any exception while connecting, sending, reading or inside onSuccess ends in onError.
 */
package com.lorvivik.carskin.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MowanHttpUtils {


    private static final String TAG = "MowanHttpUtils";

    /**
     * Callback for a request; it may be null, and then the outcome is only logged. onSuccess gets
     * the whole body with line breaks removed.
     */
    public interface onResponseListener {

        void onSuccess(String result);

        void onError();
    }

    public static void getDownloadUrl(String packageName, onResponseListener listener) {

        Map<String, String> paramsMap = new HashMap<>();

        // The single form field sent, with the package name appended as given.
        paramsMap.put("package_name", packageName);
        Log.i(TAG, "showSplash.start:" + packageName);
        post(paramsMap, listener);
    }


    /**
     * Blocking POST with separate 20-second connect and read timeouts. On Android, calling it on
     * the main thread throws before any bytes are sent, which also ends in onError.
     */
    private static void post(Map<String, String> paramsMap, onResponseListener listener) {
        String url = "https://api.startup.example/index.php?m=api&c=home&a=get_startup";
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            URL requrl = new URL(url);
            urlConnection = (HttpURLConnection) requrl.openConnection();
            urlConnection.setRequestMethod("POST");
            // setDoOutput(true) is needed before getOutputStream can be used to write a request
            // body.
            urlConnection.setDoOutput(true);
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);

            StringBuilder postData = new StringBuilder();
            // Builds key=value pairs joined by "&", in HashMap iteration order, with keys and
            // values written as they are.
            for (String key : paramsMap.keySet()) {

                if (postData.length() != 0) {
                    postData.append("&");
                }
                postData.append(key).append("=").append(paramsMap.get(key));
            }

            OutputStream os = urlConnection.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write(postData.toString().getBytes());

            // getInputStream throws an IOException for HTTP error statuses (400 and above), so
            // those responses reach onError and not onSuccess.
            InputStream in = urlConnection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators and nothing is added back, so a multi-line body
                // is joined into one line.
                response.append(line);
            }
            Log.i(TAG, url + "--------" + "result:" + response.toString());

            if (listener != null) {
                // An exception thrown by onSuccess is caught below, so onError is then called on
                // the same listener as well.
                listener.onSuccess(response.toString());
            }

        } catch (Exception e) {
            if (listener != null) {
                listener.onError();
            }
            Log.i(TAG, e.getClass() + ":" + e.getMessage());
        } finally {
            // Runs on success and failure alike; reader is null if the request failed before the
            // response was opened, and urlConnection is null if openConnection failed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

}
