/*
 * Keeps an ordered list of nearby customer places that can be looked up by map marker or by
 * position. Reads through get and clearAll return copies, so callers can't change the held list
 * through them.
 */
package com.prirotor.mobile.commons.model;

import com.google.android.gms.maps.model.Marker;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Guice injects one shared instance per injector.
 */
@Singleton
public class NearPlacesHolder {
	
	private  LinkedList<CustomerInterface> mPlaces;

	public NearPlacesHolder() {
        mPlaces = new LinkedList<CustomerInterface>();
	}

    public void addAll(Collection<? extends CustomerInterface> places) {
        mPlaces.addAll(places);
    }

    public void setPlaces(Collection<? extends CustomerInterface> places) {
        mPlaces.clear();
        mPlaces.addAll(places);
    }

    public CustomerInterface findByMarker(Marker marker) {
        for (CustomerInterface customer : mPlaces) {
            // Compares with the marker's equals, so customers whose marker is null never match. A
            // null argument throws.
            if (marker.equals(customer.getMarker())) {
                return customer;
            }
        }
        return null;
    }

    public int indexOf(CustomerInterface customer) {
        return mPlaces.indexOf(customer);
    }

    /**
     * Returns null for an index out of range, whereas removeByIndex throws in that case.
     */
    public CustomerInterface findByIndex(int index) {
        CustomerInterface place = null;
        try {
            place = mPlaces.get(index);
        } catch (IndexOutOfBoundsException e) {}
        return place;
    }

    public CustomerInterface removeByIndex(int index) {
        return mPlaces.remove(index);
    }

    /**
     * Returns the places as they were just before clearing.
     */
    public List<CustomerInterface> clearAll() {
        List<CustomerInterface> orig = new ArrayList<CustomerInterface>(mPlaces);
        mPlaces.clear();
        return orig;
    }

    public List<CustomerInterface> get() {
        return new ArrayList<CustomerInterface>(mPlaces);
    }

}
