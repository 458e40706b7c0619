/*
 * Fans out position fixes to the map's OnLocationChangedListener and to a list of
 * LocationListeners. startLocationUpdates registers this object with each enabled provider of the
 * LocationManager, once until stopLocationUpdates clears the connected flag; requestUpdates,
 * connect and activate all lead there. deactivate only detaches the map, and removing a listener
 * only drops it from the list, so updates keep running until a stop. Each fix replaces
 * lastLocation, which getLastLocation otherwise fills from the providers' last known fixes.
 * getInstance shares one object, while create makes a separate one with its own listeners and
 * state.
 */
package com.prirotor.mobile.commons.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.LocationSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's position from Android's LocationManager, handed to the screens' listeners and,
 * as a LocationSource, to the map. Updates run from a start until a stop.
 */
public class LocationSourceFactory implements LocationSource, LocationListener {

    /**
     * Shared object behind getInstance; objects made by create are not stored here.
     */
    private static LocationSourceFactory instance;

    private final LocationManager locationManager;
    private final List<LocationListener> listeners = new ArrayList<LocationListener>();
    private OnLocationChangedListener mapListener;
    private Location lastLocation;
    private boolean connected;

    private LocationSourceFactory(Context context) {
        // The manager comes from the application context, and the context passed in is not kept.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Synchronized so two threads cannot each create an instance; the context of any call after
     * the first is ignored.
     */
    public static synchronized LocationSourceFactory getInstance(Context context) {
        if (instance == null) {
            instance = new LocationSourceFactory(context);
        }
        return instance;
    }

    public static LocationSourceFactory create(Context context) {
        return new LocationSourceFactory(context);
    }

    public void addLocationListener(LocationListener listener) {
        // A listener added twice is stored once, so it gets each fix once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeLocationListener(LocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adds the listener and starts the updates if they are not running.
     */
    public void requestUpdates(LocationListener listener) {
        addLocationListener(listener);
        connect();
    }

    public void removeUpdates(LocationListener listener) {
        removeLocationListener(listener);
    }

    public void startLocationUpdates() {
        // The flag is set even when no provider is enabled, so a provider enabled later is not
        // registered until stopLocationUpdates and a new start.
        if (!connected) {
            for (String provider : locationManager.getProviders(true)) {
                // Asks for fixes at most every 1000 ms, with no minimum distance between them.
                locationManager.requestLocationUpdates(provider, 1000L, 0f, this);
            }
            connected = true;
        }
    }

    public void stopLocationUpdates() {
        // One call drops this object from every provider it was registered with.
        locationManager.removeUpdates(this);
        connected = false;
    }

    public void connect() {
        startLocationUpdates();
    }

    public void stop() {
        stopLocationUpdates();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Forgets the last fix, so the next one comes from a new update.
     */
    public void clear() {
        lastLocation = null;
    }

    /**
     * The last fix received, else the newest one the device knows; null when there is none.
     */
    public Location getLastLocation() {
        if (lastLocation == null) {
            for (String provider : locationManager.getProviders(true)) {
                Location known = locationManager.getLastKnownLocation(provider);
                // Picks the newest fix by time; e.g. a gps fix at time 100 and a network fix at
                // 200 give the network one, which is then cached.
                if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime())) {
                    lastLocation = known;
                }
            }
        }
        return lastLocation;
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mapListener = listener;
        startLocationUpdates();
    }

    @Override
    public void deactivate() {
        // Updates keep running; only the map stops receiving fixes.
        mapListener = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        if (mapListener != null) {
            mapListener.onLocationChanged(location);
        }
        // Iterates a copy so a listener can remove itself during the callback, as the stop list's
        // listener does after its first fix.
        for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
            listener.onLocationChanged(location);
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
}
