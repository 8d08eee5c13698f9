package com.dralerel.Old.ETC;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley RequestQueue of the app, built on the application context so no activity
 * is kept alive by it.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;
    private final Context appContext;
    private RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mRequestQueue = getRequestQueue();
    }

    /**
     * The same instance is returned for every caller of one application. A new application
     * (a new process, or a fresh one under test) gets a new queue and the old one is stopped.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (mInstance == null || mInstance.appContext != app) {
            if (mInstance != null && mInstance.mRequestQueue != null) {
                mInstance.mRequestQueue.stop();
            }
            mInstance = new VolleySingleton(app);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(appContext);
        }
        return mRequestQueue;
    }

    /**
     * Takes a finished-listener off the queue once the queue has called all its listeners: the
     * queue loops over them when a request finishes, so a listener can't leave from inside that loop.
     */
    public static void removeLater(final RequestQueue queue, final RequestQueue.RequestFinishedListener<?> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                queue.removeRequestFinishedListener(listener);
            }
        });
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
