/*
 * Sends form POST requests to Configuration.WEB_SERVICE_URL and keeps one server session across
 * them through a stored cookie. When a response carries a Set-Cookie value that starts with
 * JSESSIONID, parseNetworkResponse writes the whole value to the default shared preferences under
 * "Cookie". getHeaders reads that entry back and adds it as a Cookie header on every later
 * request. The caller's form fields become the POST body, and the decoded body string goes to the
 * caller's listener.
 */
package com.evsania.hfbm.app.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.evsania.hfbm.app.Configuration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Form POST to the dispatcher URL, Configuration.WEB_SERVICE_URL. The server session travels in a
 * JSESSIONID cookie kept in the default shared preferences.
 */
public class GenericStringRequest extends StringRequest {

    /**
     * Form fields for the POST body, held as given by the caller.
     */
    private Map<String, String> mParams;
    private String mRequestTag;
    private Response.Listener<String> mListener;
    private Context mContext;
    private SharedPreferences mPreferences;

    static RequestFuture<String> future = RequestFuture.newFuture();

    public GenericStringRequest(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener,
                                Map<String, String> params, String requestTag) {
        // The parent gets a null listener, so the caller's listener is held in mListener and
        // reached only through the overridden deliverResponse.
        super(Method.POST, Configuration.WEB_SERVICE_URL, null, errorListener);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mContext = context;
        mListener = listener;
        mParams = params;
        mRequestTag = requestTag;
        // The tag lets the request queue find or cancel this request by the caller's name.
        setTag(mRequestTag);
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley form-encodes this map into the POST body.
        return mParams;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        Log.d(mRequestTag, "headers Set-Cookie present : " + headers.containsKey("Set-Cookie"));
        // Only a Set-Cookie value that begins with JSESSIONID replaces the stored cookie; any
        // other Set-Cookie value leaves the earlier session cookie in place.
        if (headers.containsKey("Set-Cookie") && headers.get("Set-Cookie").startsWith("JSESSIONID")) {
            Log.d(mRequestTag, "Get set cookie.");

            // Keep the whole session cookie for the following requests
            String cookie = headers.get("Set-Cookie");
            // The full header value, attributes included, is sent back later as the Cookie header.
            // commit writes synchronously, so the next request's getHeaders already sees the new
            // value.
            if (cookie.length() > 0) {
                SharedPreferences.Editor prefEditor = mPreferences.edit();
                prefEditor.putString("Cookie", cookie);
                prefEditor.commit();
                Log.d(mRequestTag, "Set cookie stored.");
            }
        }

        // StringRequest decodes the body, using the charset from the Content-Type header.
        return super.parseNetworkResponse(response);
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();

        // Volley's base getHeaders returns an immutable empty map, so it is swapped for a HashMap
        // before a put can succeed.
        if (headers == null
                || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<String, String>();
        }

        // With no stored cookie, no Cookie header is added, and the server is left to start a new
        // session.
        String cookie = mPreferences.getString("Cookie", "");
        Log.d(mRequestTag, "Cookie length = " + cookie.length());
        if (cookie.length() > 0) {
            Log.d(mRequestTag, "Put cookie.");
            headers.put("Cookie", cookie);
        }

        return headers;
    }

    public Response.Listener<String> getListener() {
        return mListener;
    }

    public Context getContext() {
        return mContext;
    }

    public String getRequestTag() {
        return mRequestTag;
    }

}
