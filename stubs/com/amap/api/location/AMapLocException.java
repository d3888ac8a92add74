// Stand-in for the old map location API's error holder (AMapLocException): the error code of a fix,
// 0 when the fix is good.
package com.amap.api.location;

public class AMapLocException {
    private final int errorCode;

    public AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
