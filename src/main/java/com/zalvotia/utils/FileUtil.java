package com.zalvotia.utils;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    public static boolean checkExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Makes the folder when needed and returns the path of a file in it that does not exist yet.
     */
    public static String getTempFileName(String dir, String extension) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        long name = System.currentTimeMillis();
        File file = new File(folder, name + "." + extension);
        while (file.exists()) {
            file = new File(folder, (++name) + "." + extension);
        }
        return file.getAbsolutePath();
    }
}
