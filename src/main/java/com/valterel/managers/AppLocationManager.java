/*
 * Collects location fixes from the device's enabled providers, keeps the newest one as a LatLng
 * and posts a MinorLocationChangeEvent on the EventBus for each fix. Callers start updates once
 * the location permission is granted. They then read getCurrentLocation or push the location to
 * the server with updateLocationBackend, which picks the trainer or trainee profile by the
 * logged-in user type.
 */
package com.valterel.managers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.tencent.mapsdk.raster.model.LatLng;
import com.valterel.application.FitiApplication;
import com.valterel.events.MinorLocationChangeEvent;

import java.util.HashMap;

import de.greenrobot.event.EventBus;

/**
 * The device location: keeps the latest fix and posts a MinorLocationChangeEvent for each one.
 */
public class AppLocationManager implements LocationListener {

    /**
     * The minimum time and distance between updates passed to each provider: 10 s and 10 m.
     */
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;

    private static AppLocationManager ourInstance;

    /**
     * Read when the single instance is created, so getInstance must not be called before
     * FitiApplication.onCreate has stored the context.
     */
    private final Context context = FitiApplication.getContext();
    private final LocationManager locationManager =
            (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    private LatLng currentLocation;

    public static AppLocationManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new AppLocationManager();
        }
        return ourInstance;
    }

    private AppLocationManager() {
    }

    public boolean isLocated() {
        return currentLocation != null;
    }

    /**
     * The latest fix, null until the first one arrives.
     */
    public LatLng getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Listens to every enabled provider, if the location permission is granted.
     */
    public void startRequestLocationUpdates() {
        // Without fine location permission nothing is requested and no fix will come, so
        // currentLocation stays null.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        for (String provider : locationManager.getProviders(true)) {
            // The passive provider is skipped. Every other enabled provider gets its own request,
            // delivered on the main looper.
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
            }
        }
    }

    /**
     * Sends the current location to the logged-in trainer's or trainee's profile.
     */
    public void updateLocationBackend() {
        if (currentLocation == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("latitude", String.valueOf(currentLocation.getLatitude()));
        map.put("longitude", String.valueOf(currentLocation.getLongitude()));
        // Any user type other than trainer, including null, updates the trainee profile.
        if ("trainer".equals(APIManager.getInstance().getUsertype())) {
            APIManager.getInstance().patchMeTrainer(map);
        } else {
            APIManager.getInstance().patchMeTrainee(map);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every provider writes here, so the newest fix wins whichever provider sent it.
        currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        EventBus.getDefault().post(new MinorLocationChangeEvent());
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
}
