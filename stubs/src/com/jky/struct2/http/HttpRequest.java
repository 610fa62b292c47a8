/* Stand-in for the in-house struct2 library's HTTP request class: GET/POST over HttpURLConnection, callbacks on the main thread. */
package com.jky.struct2.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jky.struct2.config.StructConfig;
import com.jky.struct2.http.core.HttpParams;
import com.jky.struct2.http.core.RequestCallback;
import com.jky.struct2.http.entity.ResponseInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequest {

    private static final String TAG = "HttpRequest";
    private static final int TIMEOUT_MS = 15000;
    private static final int NO_NETWORK = 2;
    private static final int BAD_CONNECTION = 1;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "struct2-http");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final String appId;
    private final String version;
    private final String clientInfo;
    private final String deviceInfo;

    /** appSecret is accepted for the library's signature and not sent. */
    public HttpRequest(Context context, String appId, String appSecret, String version,
            String clientInfo, String deviceInfo) {
        this.context = context;
        this.appId = appId;
        this.version = version;
        this.clientInfo = clientInfo;
        this.deviceInfo = deviceInfo;
    }

    /** The GET url: url with the params' query string appended with ? or &. */
    public String buildUrl(String url, HttpParams params) {
        String query = params == null ? "" : params.toQueryString();
        if (query.isEmpty()) {
            return url;
        }
        if (url.indexOf('?') < 0) {
            return url + "?" + query;
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        }
        return url + "&" + query;
    }

    public void get(String url, HttpParams params, RequestCallback<ResponseInfo> callback, int requestCode) {
        execute(false, url, params, callback, requestCode);
    }

    public void fetch(String url, HttpParams params, RequestCallback<ResponseInfo> callback, int requestCode) {
        execute(false, url, params, callback, requestCode);
    }

    public void post(String url, HttpParams params, RequestCallback<ResponseInfo> callback, int requestCode) {
        execute(true, url, params, callback, requestCode);
    }

    public void request(String url, HttpParams params, RequestCallback<ResponseInfo> callback, int requestCode) {
        execute(true, url, params, callback, requestCode);
    }

    public void send(String url, HttpParams params, RequestCallback<ResponseInfo> callback, int requestCode) {
        execute(true, url, params, callback, requestCode);
    }

    public void sendRequest(String url, HttpParams params, RequestCallback<ResponseInfo> callback, int requestCode) {
        execute(true, url, params, callback, requestCode);
    }

    /** A POST made on the calling thread; the response body, or "" when the request fails. */
    public static String post(String url, HttpParams params) {
        try {
            ResponseInfo info = new HttpRequest(null, null, null, null, null, null).doPost(url, params);
            return info.statusCode >= 200 && info.statusCode < 300 ? info.result : "";
        } catch (IOException | RuntimeException e) {
            if (StructConfig.enabled) {
                Log.d(TAG, "request failed: " + url, e);
            }
            return "";
        }
    }

    private void execute(final boolean post, final String url, final HttpParams params,
            final RequestCallback<ResponseInfo> callback, final int requestCode) {
        if (!isNetworkConnected()) {
            deliverFailure(callback, NO_NETWORK, "no network connection", requestCode);
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                ResponseInfo info = post ? doPost(url, params) : doGet(url, params);
                if (info.statusCode >= 200 && info.statusCode < 300) {
                    deliverSuccess(callback, info, requestCode);
                } else {
                    deliverFailure(callback, BAD_CONNECTION, "HTTP " + info.statusCode, requestCode);
                }
            } catch (IOException | RuntimeException e) {
                if (StructConfig.enabled) {
                    Log.d(TAG, "request failed: " + url, e);
                }
                deliverFailure(callback, BAD_CONNECTION, String.valueOf(e.getMessage()), requestCode);
            }
        });
    }

    private boolean isNetworkConnected() {
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private ResponseInfo doGet(String url, HttpParams params) throws IOException {
        String fullUrl = buildUrl(url, params);
        if (StructConfig.enabled) {
            Log.d(TAG, "GET " + fullUrl);
        }
        HttpURLConnection conn = open(fullUrl);
        try {
            conn.setRequestMethod("GET");
            return readResponse(conn);
        } finally {
            conn.disconnect();
        }
    }

    private ResponseInfo doPost(String url, HttpParams params) throws IOException {
        if (StructConfig.enabled) {
            Log.d(TAG, "POST " + url);
        }
        HttpURLConnection conn = open(url);
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            byte[] body;
            if (params != null && !params.getFiles().isEmpty()) {
                String boundary = "----struct2" + Long.toHexString(System.nanoTime());
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                body = multipartBody(params, boundary);
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                String query = params == null ? "" : params.toQueryString();
                body = query.getBytes(StandardCharsets.UTF_8);
            }
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            return readResponse(conn);
        } finally {
            conn.disconnect();
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setUseCaches(false);
        header(conn, "appId", appId);
        header(conn, "version", version);
        header(conn, "clientInfo", clientInfo);
        header(conn, "deviceInfo", deviceInfo);
        return conn;
    }

    private static void header(HttpURLConnection conn, String name, String value) {
        if (value == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= 0x20 && c != 0x7f) {
                sb.append(c);
            }
        }
        conn.setRequestProperty(name, sb.toString());
    }

    private static byte[] multipartBody(HttpParams params, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : params.getFields().entrySet()) {
            write(out, "--" + boundary + "\r\n");
            write(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n");
            write(out, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
            write(out, e.getValue());
            write(out, "\r\n");
        }
        for (Map.Entry<String, File> e : params.getFiles().entrySet()) {
            File file = e.getValue();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            write(out, "--" + boundary + "\r\n");
            write(out, "Content-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\n");
            write(out, "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
        return out.toByteArray();
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    private static ResponseInfo readResponse(HttpURLConnection conn) throws IOException {
        ResponseInfo info = new ResponseInfo();
        info.statusCode = conn.getResponseCode();
        InputStream in = info.statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
        if (in == null) {
            info.result = "";
            return info;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        info.result = new String(out.toByteArray(), StandardCharsets.UTF_8);
        return info;
    }

    private static void deliverSuccess(final RequestCallback<ResponseInfo> callback, final ResponseInfo info,
            final int requestCode) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(info, requestCode));
    }

    private static void deliverFailure(final RequestCallback<ResponseInfo> callback, final int status,
            final String message, final int requestCode) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(status, message, requestCode));
    }
}
