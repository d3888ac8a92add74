/*
 * Writes messages to the debug log under one fixed tag; a null message is logged as "null".
 */
package com.zalvotia.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void showLog(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
