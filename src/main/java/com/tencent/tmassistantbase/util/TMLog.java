/*
 * Passes messages through to the Android log at info, warning and error levels, with an optional
 * throwable for errors.
 */
package com.tencent.tmassistantbase.util;

import android.util.Log;

/**
 * SDK 的日志。
 */
public class TMLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
