package com.rallerel.fliptvapp;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Application subclass; onCreate adds nothing beyond the framework's own startup. It holds the
 * app's one Volley request queue.
 */
public class AppFile  extends Application{

    private static RequestQueue requestQueue;

    /** The app-wide request queue, so its dispatcher threads are started once and reused. */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

     @Override
    public void onCreate() {
        super.onCreate();
    }
}
