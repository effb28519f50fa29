package de.weltara.serviceapp.networking.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Request whose result is the raw network response (status, headers and body), for callers that
 * decode the answer themselves or ignore it.
 */
public class NetworkResponseRequest extends Request<NetworkResponse> {

    private final Response.Listener<NetworkResponse> listener;

    public NetworkResponseRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
