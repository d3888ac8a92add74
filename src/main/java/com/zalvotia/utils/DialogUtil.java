/*
 * Lazily created singleton that shows short toasts and single-button message dialogs.
 */
package com.zalvotia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class DialogUtil {
    private static DialogUtil instance;

    /**
     * Synchronized, so calls from different threads share one instance.
     */
    public static synchronized DialogUtil getInstance() {
        if (instance == null) {
            instance = new DialogUtil();
        }
        return instance;
    }

    /**
     * A message with one confirm button; the listener runs when it is pressed.
     */
    public void showSimpleDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", listener)
                .show();
    }

    public void showToast(Context context, String msg) {
        // With a null context, such as from a fragment that is no longer attached, nothing is
        // shown.
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
