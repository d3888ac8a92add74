/*
 * Static checks on EditText contents. They trim the text, warn the user with a toast and move
 * focus to the failing field. A helper hides the soft keyboard.
 */
package com.zalvotia.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ETUtil {

    public static String getString(EditText et) {
        // Trimmed, so leading and trailing spaces never count as content.
        return et.getText().toString().trim();
    }

    public static boolean isEmpty(EditText et) {
        return StringUtil.isEmpty(getString(et));
    }

    /**
     * True when one of the fields is empty; the user is told which one by its hint.
     */
    public static boolean isHaveNull(EditText... ets) {
        // Fields are checked in argument order, and only the first empty one is reported.
        for (EditText et : ets) {
            if (isEmpty(et)) {
                CharSequence hint = et.getHint();
                // The field's hint becomes the message, and a generic message is used when the
                // field has no hint.
                String msg = StringUtil.isEmpty(hint == null ? null : hint.toString()) ? "请填写完整信息" : hint.toString();
                DialogUtil.getInstance().showToast(et.getContext(), msg);
                et.requestFocus();
                return true;
            }
        }
        return false;
    }

    public static boolean isEmail(EditText et) {
        // Trims before matching the pattern in StringUtil.
        if (StringUtil.isEmail(getString(et))) {
            return true;
        }
        DialogUtil.getInstance().showToast(et.getContext(), "请输入正确的邮箱地址");
        et.requestFocus();
        return false;
    }

    public static void hideSoftKeyboard(Activity activity, EditText et) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skipped when the input method service is not available.
        if (imm != null) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }
}
