package com.aldatra.dialect.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.zalvotia.utils.ETUtil;
import com.zalvotia.utils.NetUtil;
import com.zalvotia.utils.StringUtil;
import com.aldatra.dialect.conf.Constant;

/**
 * A POST to the server address setting + api; replies reach the listener on the main thread.
 */
public class Net extends NetUtil {
    public static final String KEY_SERVER_ADDRESS = "server_address";

    private Context context;

    public Net(Context context, String api) {
        super(getUrl(context, api));
        this.context = context;
    }

    /**
     * The server address from the default preferences (Constant.ROOT_URL when unset) joined to the
     * api with exactly one "/".
     */
    public static String getUrl(Context context, String api) {
        String root = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SERVER_ADDRESS, Constant.ROOT_URL);
        if (StringUtil.isEmpty(root)) {
            root = Constant.ROOT_URL;
        }
        return root.trim().replaceAll("/+$", "") + "/" + api.replaceAll("^/+", "");
    }

    public void setParams(String key, EditText et) {
        setParams(key, ETUtil.getString(et));
    }

    /**
     * Shows progressText in a dialog until the reply is handled; no dialog when it is empty.
     */
    public void sendPost(String progressText, final OnJsonResultListener listener) {
        if (StringUtil.isEmpty(progressText)) {
            sendPost(listener);
            return;
        }
        final ProgressDialog dialog = ProgressDialog.show(context, null, progressText, true, false);
        sendPost(new OnJsonResultListener() {
            @Override
            public void onSuccess(String data) {
                dismiss(dialog);
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onFail(int code, String data) {
                dismiss(dialog);
                if (listener != null) {
                    listener.onFail(code, data);
                }
            }
        });
    }

    private void dismiss(ProgressDialog dialog) {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The screen was closed while waiting.
            e.printStackTrace();
        }
    }
}
