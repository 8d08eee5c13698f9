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
     * Runs then once request has finished, through a finished-listener that answers only that
     * request and then leaves the queue. The queue loops over its listeners when a request
     * finishes, so the listener leaves after that loop, not from inside it.
     */
    public static void whenFinished(final RequestQueue queue, final Request<?> request, final Runnable then) {
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> finished) {
                if (finished != request) return;
                final RequestQueue.RequestFinishedListener<Object> listener = this;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        queue.removeRequestFinishedListener(listener);
                    }
                });
                then.run();
            }
        });
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
