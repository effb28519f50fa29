// Stand-in for the Volley fork's API used by this app: only what the app calls.
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * A request whose result is a JSON object; subclasses parse the answer. The app sends no JSON body
 * (jsonRequest is null), so none is sent.
 */
public abstract class JsonObjectRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> listener;

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
