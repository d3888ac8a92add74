// Stand-in for the video cloud SDK demo's formatting helper (com.bokecc.sdk.mobile.demo.util.ParamsUtil).
package com.bokecc.sdk.mobile.demo.util;

import java.util.Locale;

public class ParamsUtil {

    /**
     * Bytes as megabytes with two decimals, without the unit: 1572864 gives "1.50".
     */
    public static String byteToM(long bytes) {
        return String.format(Locale.US, "%.2f", bytes / 1024.0 / 1024.0);
    }

    /**
     * Milliseconds as "mm:ss": 125000 gives "02:05".
     */
    public static String millsecondsToStr(int milliseconds) {
        int seconds = milliseconds / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
