// Stand-in for the old map location API's fix (com.amap.api.location.AMapLocation): a Location from
// Android's LocationManager with an error code (0 for a fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final AMapLocException exception;

    public AMapLocation(Location location) {
        super(location);
        exception = new AMapLocException(0);
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
