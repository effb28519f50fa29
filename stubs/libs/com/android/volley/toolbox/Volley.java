// Stand-in for the Volley fork's API used by this app: only what the app calls.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;

public class Volley {

    /** A ready queue with an in-memory cache; context and stack are not used (pass null). */
    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        return new RequestQueue(new Cache());
    }
}
