/*
 * Stand-in for com.amap.api.col.l2.iw, the location manager inside AMap's SDK that
 * Inner_2dMap_locationManagerWrapper forwards to (not in the served map2d jar). Location is a device, so
 * this is a plain one: it keeps the option and listeners, and while started passes on what
 * android.location.LocationManager reports (its GPS and network providers) as Inner_3dMap_location; the
 * last known location is the latest of those, or null. Without location permission listeners get one
 * location carrying ERROR_CODE_FAILURE_LOCATION_PERMISSION.
 */
package com.amap.api.col.l2;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.autonavi.amap.mapcore2d.Inner_3dMap_location;
import com.autonavi.amap.mapcore2d.Inner_3dMap_locationListener;
import com.autonavi.amap.mapcore2d.Inner_3dMap_locationOption;

import java.util.ArrayList;
import java.util.List;

public class iw {

    private final LocationManager locationManager;
    private final List<Inner_3dMap_locationListener> listeners = new ArrayList<>();
    private Inner_3dMap_locationOption option = new Inner_3dMap_locationOption();
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new Inner_3dMap_location(location));
            if (option.isOnceLocation()) {
                stopLocation();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public iw(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(Inner_3dMap_locationOption locationOption) {
        if (locationOption != null) {
            option = locationOption.clone();
        }
        if (started) {
            // new interval or once-mode takes effect at once
            stopLocation();
            startLocation();
        }
    }

    public void setLocationListener(Inner_3dMap_locationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(Inner_3dMap_locationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        if (started || locationManager == null) {
            return;
        }
        started = true;
        try {
            List<String> providers = locationManager.getProviders(true);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (providers.contains(provider)) {
                    locationManager.requestLocationUpdates(provider, Math.max(option.getInterval(), 1000L), 0f,
                            systemListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            started = false;
            Inner_3dMap_location failed = new Inner_3dMap_location("");
            failed.setErrorCode(Inner_3dMap_location.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            failed.setErrorInfo("no location permission");
            deliver(failed);
        }
    }

    public void stopLocation() {
        if (!started) {
            return;
        }
        started = false;
        if (locationManager != null) {
            locationManager.removeUpdates(systemListener);
        }
    }

    public Inner_3dMap_location getLastKnownLocation() {
        if (locationManager == null) {
            return null;
        }
        Location latest = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (latest == null || l.getTime() > latest.getTime())) {
                    latest = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return latest == null ? null : new Inner_3dMap_location(latest);
    }

    public void destroy() {
        stopLocation();
        listeners.clear();
    }

    private void deliver(Inner_3dMap_location location) {
        for (Inner_3dMap_locationListener listener : new ArrayList<>(listeners)) {
            listener.onLocationChanged(location);
        }
    }
}
