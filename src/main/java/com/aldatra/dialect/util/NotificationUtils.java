package com.aldatra.dialect.util;

import android.content.Context;

// Placeholder so the tree compiles; its developer replaces it.
public class NotificationUtils {
    public static void showInfoDialog(Context context, String message) {
    }
}
