/*
 * Writes debug-level report log lines to the Android log.
 */
package com.tencent.tmassistantbase.util;

import android.util.Log;

/**
 * 上报相关的调试日志。
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
