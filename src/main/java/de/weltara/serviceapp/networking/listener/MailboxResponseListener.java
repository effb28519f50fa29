/*
 * Moves the login screen on to the service screen once the mailbox request ends, whether it
 * succeeded or failed.
 */
package de.weltara.serviceapp.networking.listener;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import de.weltara.serviceapp.activities.LoginActivity;

import java.io.UnsupportedEncodingException;

/**
 * Listener for Volley Request to mailbox user. His response is ignored.
 */
public class MailboxResponseListener implements Response.Listener<NetworkResponse>, Response.ErrorListener {

    private LoginActivity loginActivity;

    public MailboxResponseListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A failed request still forwards, so the mailbox call does not hold the user on the login
        // screen.
        loginActivity.fordwardToServiceScreen();
    }

    @Override
    public void onResponse(NetworkResponse response) {
        // The body is decoded with the charset named in the response headers, falling back to the
        // platform default when that charset is unsupported; forwarding follows in either case.
        try {
            String mailbox = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            String mailbox = new String(response.data);
        }
        loginActivity.fordwardToServiceScreen();
    }
}
