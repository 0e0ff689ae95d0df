/*
 * Keeps one shared listener that subscribes to the enabled location providers and remembers the
 * latest fix, which callers read through getCurrentLocation. startLocationService must run first,
 * since onProviderEnabled uses the LocationManager it stores.
 */
package com.pribetro.android.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class PribetroLocationListener implements LocationListener {

    private static PribetroLocationListener mInstance = null;
    private LocationManager mLocationManager;
    private Location mCurrentLocation;

    private PribetroLocationListener(Context ctx) {
    }
    
    public static PribetroLocationListener getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new PribetroLocationListener(ctx);
        }
        return mInstance;
    }

    public void startLocationService(Context ctx) {
        mLocationManager = (LocationManager) ctx
                .getSystemService(Context.LOCATION_SERVICE);

        // Each enabled provider gets updates at least 1000 ms apart with no minimum distance; each
        // last known fix overwrites the previous one, so the seed comes from the last provider
        // listed and may be null.
        List<String> providers = mLocationManager.getProviders(true);
        for (String provider : providers) {
            mLocationManager.requestLocationUpdates(provider, 1000, 0, this);
            mCurrentLocation = mLocationManager.getLastKnownLocation(provider);
        }
    }
    
    public Location getCurrentLocation(){
        return mCurrentLocation;
    }
    
    public void stopLocationService() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // When GPS is switched on it is registered with no time or distance limit.
        if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
