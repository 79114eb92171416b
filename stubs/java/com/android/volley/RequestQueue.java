// Stand-in for VolleyPlus: the queue that runs requests on worker threads.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    // Daemon threads, so an idle queue never keeps the process alive.
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "volley");
        thread.setDaemon(true);
        return thread;
    });

    public <T> Request<T> add(Request<T> request) {
        // Runs at once; Volley's queue sends nothing until start() is called.
        mExecutor.execute(() -> request.perform(mMainHandler));
        return request;
    }
}
