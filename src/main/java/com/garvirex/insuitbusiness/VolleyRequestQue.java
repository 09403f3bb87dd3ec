package com.garvirex.insuitbusiness;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue of the app, made on first use from the application context.
 */
public class VolleyRequestQue {

    private static VolleyRequestQue instance;
    private final RequestQueue mRequestQueue;

    private VolleyRequestQue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleyRequestQue getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyRequestQue(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
