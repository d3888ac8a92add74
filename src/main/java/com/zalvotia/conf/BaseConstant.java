/*
 * Path of external storage with a trailing slash, read once when the class loads.
 */
package com.zalvotia.conf;

import android.os.Environment;

public class BaseConstant {
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
}
