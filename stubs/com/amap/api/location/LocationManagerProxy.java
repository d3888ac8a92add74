// Stand-in for the old map location API's entry point (com.amap.api.location.LocationManagerProxy):
// fixes come from Android's LocationManager; "lbs" means the network provider, and GPS is asked as
// well while enabled.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * One Request per listener: asking again drops the old one first, and setGpsEnable re-registers
 * every Request so GPS is added or left out. Fixes come on the main looper, wrapped as
 * AMapLocation.
 */
public class LocationManagerProxy {
    private static final String TAG = "LocationManagerProxy";

    private final LocationManager locationManager;
    private final Map<AMapLocationListener, Request> requests = new HashMap<>();
    private boolean gpsEnable;

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        removeUpdates(listener);
        Request request = new Request("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider,
                minTime, minDistance, listener);
        requests.put(listener, request);
        request.register();
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
        for (Request request : requests.values()) {
            request.unregister();
            request.register();
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        Request request = requests.remove(listener);
        if (request != null) {
            request.unregister();
        }
    }

    public void destroy() {
        for (Request request : requests.values()) {
            request.unregister();
        }
        requests.clear();
    }

    public void destory() {
        destroy();
    }

    private class Request implements LocationListener {
        final String provider;
        final long minTime;
        final float minDistance;
        final AMapLocationListener listener;

        Request(String provider, long minTime, float minDistance, AMapLocationListener listener) {
            this.provider = provider;
            this.minTime = minTime;
            this.minDistance = minDistance;
            this.listener = listener;
        }

        void register() {
            request(provider);
            if (gpsEnable && !LocationManager.GPS_PROVIDER.equals(provider)) {
                request(LocationManager.GPS_PROVIDER);
            }
        }

        private void request(String name) {
            try {
                locationManager.requestLocationUpdates(name, minTime, minDistance, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                Log.e(TAG, "no location from " + name + ": " + e.getMessage());
            }
        }

        void unregister() {
            locationManager.removeUpdates(this);
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            listener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.onProviderDisabled(provider);
        }
    }
}
