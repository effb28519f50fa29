// Stand-in for the Volley fork's API used by this app: only what the app calls.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends each added request right away over HttpURLConnection on a background thread and delivers
 * the outcome on the main thread. Cookies and redirects are left to HttpURLConnection (the default
 * CookieHandler and the follow-redirects default).
 */
public class RequestQueue {

    private static final int THREADS = 4;

    private final Cache cache;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "volley-network");
            t.setDaemon(true);
            return t;
        }
    });

    public RequestQueue(Cache cache) {
        this.cache = cache;
    }

    public Cache getCache() {
        return cache;
    }

    /**
     * Unlike Volley, where a queue dispatches only after start() and may answer from its cache,
     * this stub begins sending at once and never looks in the cache.
     */
    public <T> Request<T> add(final Request<T> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                process(request);
            }
        });
        return request;
    }

    private <T> void process(final Request<T> request) {
        NetworkResponse networkResponse = null;
        VolleyError error = null;
        Response<T> response = null;
        try {
            // Each request is sent once; the retry policy only supplies the timeout here, while
            // Volley retries as the policy allows.
            networkResponse = send(request, request.getRetryPolicy().getCurrentTimeout());
            if (networkResponse.statusCode >= 400) {
                error = new VolleyError("HTTP status " + networkResponse.statusCode);
            } else {
                response = request.parseNetworkResponse(networkResponse);
                if (response == null) {
                    error = new VolleyError("Answer could not be parsed");
                }
            }
        } catch (IOException e) {
            error = new VolleyError(e);
        } catch (RuntimeException e) {
            error = new VolleyError(e);
        }

        if (error != null) {
            final VolleyError failure = error;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Response.ErrorListener listener = request.getErrorListener();
                    if (listener != null) {
                        listener.onErrorResponse(failure);
                    }
                }
            });
            return;
        }

        final T result = response.result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.deliverResponse(result);
            }
        });
    }

    private NetworkResponse send(Request<?> request, int timeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            boolean post = request.getMethod() == Request.Method.POST;
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                byte[] body = request.getBody();
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", request.getBodyContentType());
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                }
            }

            int status = conn.getResponseCode();
            if (status == -1) {
                throw new IOException("No valid HTTP response from " + request.getUrl());
            }

            // First value of each named header; index 0 is the status line and has no key.
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 0; ; i++) {
                String value = conn.getHeaderField(i);
                String key = conn.getHeaderFieldKey(i);
                if (value == null && key == null) {
                    break;
                }
                if (key != null && value != null && !headers.containsKey(key)) {
                    headers.put(key, value);
                }
            }

            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            return new NetworkResponse(status, readAll(in), headers);
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
