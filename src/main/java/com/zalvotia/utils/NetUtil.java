/*
 * Holds the form parameters in a JSONObject that setParams fills, and they persist across sends.
 * sendPost encodes them on the caller's thread, then does open, write and read on a new thread.
 * The reply comes back to the main thread through deliver. There MyJsonUtil reads the body for
 * success, code and data before onSuccess or onFail is called.
 */
package com.zalvotia.utils;

import android.os.Handler;
import android.os.Looper;

import com.aldatra.dialect.base.MyJsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Form POST on a background thread; the listener is called on the main thread. Cookies go through
 * the default java.net.CookieHandler.
 */
public class NetUtil {

    public interface OnJsonResultListener {
        void onSuccess(String data);

        void onFail(int code, String data);
    }

    protected String url;
    /**
     * Kept between requests; setting an existing key replaces its value.
     */
    protected JSONObject params = new JSONObject();
    /**
     * Created on first use.
     */
    private Handler handler;

    public NetUtil(String url) {
        this.url = url;
    }

    public void setParams(String key, String value) {
        put(key, value);
    }

    public void setParams(String key, int value) {
        put(key, value);
    }

    public void setParams(String key, double value) {
        put(key, value);
    }

    /**
     * JSONObject.put throws JSONException for a null key or a NaN or infinite double; the error is
     * printed and the value is not stored.
     */
    protected void put(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws JSONException when the key is missing.
     */
    public String getParam(String key) throws JSONException {
        return params.getString(key);
    }

    public void sendPost() {
        // Sends with no listener, so the reply is logged and then dropped.
        sendPost(null);
    }

    public void sendPost(final OnJsonResultListener listener) {
        // The body is fixed before the thread starts, so setParams calls made later only affect
        // the next send.
        final String body = getBody();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String error = null;
                try {
                    result = request(body);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Some IOExceptions have no message, so their toString is used instead.
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                LogUtil.showLog(url + " -> " + (error == null ? result : error));
                final String finalResult = result;
                final String finalError = error;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (finalError != null) {
                            // -1 marks a transport failure, kept apart from codes that MyJsonUtil
                            // reads out of a reply.
                            listener.onFail(-1, finalError);
                        } else if (MyJsonUtil.isSuccess(finalResult)) {
                            listener.onSuccess(MyJsonUtil.getData(finalResult));
                        } else {
                            listener.onFail(MyJsonUtil.getCode(finalResult), MyJsonUtil.getData(finalResult));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Runs the reply on the main thread.
     */
    protected void deliver(Runnable runnable) {
        // Bound to the main looper whichever thread makes the first call.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }

    protected String getBody() {
        StringBuilder sb = new StringBuilder();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Each pair is URL-encoded in UTF-8. The int 2 under "page" gives page=2, and the
            // value "a b" becomes a+b.
            sb.append(encode(key)).append('=').append(encode(params.optString(key)));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    protected String request(String body) throws IOException {
        // Bytes are counted after encoding, so the fixed length below matches what is actually
        // written.
        byte[] bytes = body.getBytes("UTF-8");
        HttpURLConnection conn = open();
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The body streams out with an exact Content-Length instead of being buffered.
        conn.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = conn.getOutputStream();
        out.write(bytes);
        out.close();
        return read(conn);
    }

    protected HttpURLConnection open() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        // 15 seconds to connect and 30 seconds between reads; a timeout surfaces as an IOException
        // and reaches onFail with -1.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        return conn;
    }

    /**
     * The reply body; an HTTP error without a JSON body counts as a network error.
     */
    protected String read(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
            // Status 400 and above is read from the error stream, which can be null, leaving the
            // body empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = "";
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                body = out.toString("UTF-8");
            }
            // A 500 whose body starts with "{" is returned for MyJsonUtil to read, while a 404
            // with an HTML page throws "HTTP 404".
            if (code >= 400 && !body.trim().startsWith("{")) {
                throw new IOException("HTTP " + code);
            }
            return body;
        } finally {
            // Runs on success and on every throw, closing the connection either way.
            conn.disconnect();
        }
    }
}
