package com.aldatra.dialect.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class NotificationUtils {

    /**
     * A dialog that shows the message with one button that closes it.
     */
    public static void showInfoDialog(Context context, String message) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
                .setPositiveButton("确定", null).show();
    }
}
