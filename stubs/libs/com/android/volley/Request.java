// Stand-in for the Volley fork's API used by this app: only what the app calls.
package com.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request; RequestQueue sends it and hands the parsed result to deliverResponse or the
 * failure to the error listener.
 */
public abstract class Request<T> {

    /** HTTP methods. */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private static final String PARAMS_ENCODING = "UTF-8";

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private DefaultRetryPolicy retryPolicy;
    private Map<String, String> params;

    public Request(int method, String url, Response.ErrorListener listener) {
        this.method = method;
        this.url = url;
        this.errorListener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Response.ErrorListener getErrorListener() {
        return errorListener;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /** Form fields sent URL-encoded as the body of a POST. */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> getParams() {
        return params != null ? params : Collections.<String, String>emptyMap();
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + PARAMS_ENCODING;
    }

    /** The request body, or null for none; by default the URL-encoded params. */
    public byte[] getBody() {
        Map<String, String> fields = getParams();
        if (fields.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), PARAMS_ENCODING));
                sb.append('=');
                // A null value is sent as an empty field.
                String value = e.getValue() != null ? e.getValue() : "";
                sb.append(URLEncoder.encode(value, PARAMS_ENCODING));
            }
            return sb.toString().getBytes(PARAMS_ENCODING);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs on a background thread; null goes to the error listener. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Runs on the main thread with a successful result. */
    protected abstract void deliverResponse(T response);
}
