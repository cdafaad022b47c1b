/*
 * Lazily creates one Handler bound to the main Looper and hands it out to anyone who needs to post
 * work to the main thread.
 */
package com.tencent.hlyyb.common;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程的Handler。
 */
public final class MainThread {

    private static Handler handler;

    public static synchronized Handler getHandler() {
        // Because the method is synchronized, concurrent first calls cannot each build a separate
        // Handler.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
