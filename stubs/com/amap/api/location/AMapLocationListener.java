// Stand-in for the old map location API's listener (com.amap.api.location.AMapLocationListener).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
