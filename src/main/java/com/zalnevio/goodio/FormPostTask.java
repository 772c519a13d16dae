package com.zalnevio.goodio;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.zalnevio.goodio.listeners.StreamCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * Sends a request to a URL, form-encoding the parameters as the body when the
 * method is POST, and hands the response to the callback.
 */
public class FormPostTask extends AsyncTask<StreamCallback, Void, Void> {
    private HashMap<String, String> params;
    private String url;
    private String method;

    public FormPostTask( String method, HashMap<String, String> params, String url) {
        this.method = method;
        this.params = params;
        this.url = url;

    }

    @Override
    protected void onPreExecute() {
    }


    @Override
    protected Void doInBackground(StreamCallback... callbacks) {
        // Only the first callback receives the result, so execute must be given at least one.
        StreamCallback callback = callbacks[0];
        HttpURLConnection conn = null;
        URL url;
        try {
            url = new URL(ApiClient.serverUrl(this.url));
        } catch (MalformedURLException e) {
            // Rethrown unchecked, so a bad URL is not caught by the IOException handler below and
            // ends the background task with an exception.
            throw new IllegalArgumentException(
                    "Invalid url: " + this.url);
        }
        try {
            // The shared cookie manager is made the process-wide default before connecting, so
            // this request sends and stores cookies through it.
            CookieHandler.setDefault(CookieManagerHolder.getCookieManager());
            conn = (HttpURLConnection)url.openConnection();

            // The comparison is case-sensitive. Only "POST" builds and writes a body, and params
            // is read only on this path.
            if (this.method.equals("POST")) {
                StringBuilder bodyBuilder = new StringBuilder();
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

                // Constructs the POST body using the parameters
                while (iterator.hasNext()) {
                    Map.Entry<String, String> param = iterator.next();
                    // URL-encoded in UTF-8, as the Content-Type below declares: "a b&c" becomes "a+b%26c".
                    param = new AbstractMap.SimpleEntry<>(URLEncoder.encode(param.getKey(), "UTF-8"),
                            URLEncoder.encode(param.getValue(), "UTF-8"));
                    // Keys and values are appended as given, with '&' only between entries. For
                    // example {a=1, b=2} gives "a=1&b=2", in HashMap iteration order.
                    bodyBuilder.append(param.getKey()).append('=')
                            .append(param.getValue());
                    if (iterator.hasNext()) {
                        bodyBuilder.append('&');
                    }
                }

                String body = bodyBuilder.toString();
                // Fixed-length mode counts bytes, not characters, so the length comes from this
                // array.
                byte[] bytes = body.getBytes();
                // Add headers to the connection, including User-Agent and Content-Type.
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1309.0 Safari/537.17");
                // This must be set before getOutputStream, and exactly bytes.length bytes must
                // then be written.
                conn.setFixedLengthStreamingMode(bytes.length);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset="
                        + "UTF-8");
                // Send the POST body

                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            // Any status other than 200, including other 2xx codes, reaches the callback as a text
            // message instead of a stream.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                callback.onStringReady("Request failed with status:" + status);
            } else {
                InputStream in = conn.getInputStream();
                // The connection is disconnected in finally as soon as this returns, so the
                // callback must finish reading the stream before returning.
                callback.onStreamReady(in);
            }

        } catch (IOException t) {
            // Failures are logged and reach the callback as a text message, as a failed status does.
            Crashlytics.logException(t);
            t.printStackTrace();
            callback.onStringReady("Request failed: " + t.getMessage());
        } finally {
            // Disconnect from the server
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;

    }
}
