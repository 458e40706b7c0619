/*
 * Holds the single route being planned: the current PrirotorRoute and the ordered list of
 * destination customers. The constructor calls initializeRoute, so the destination list is never
 * null. Callers add, remove and reorder stops here, and the order of the list is the stop order.
 */
package com.prirotor.mobile.commons.model;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RouteHolder {

	private static RouteHolder Instance = null;
	
	private PrirotorRoute currentRoute ;
	private List<CustomerInterface> destinations;
	
	private RouteHolder(){
		initializeRoute();
	}

	public static RouteHolder getInstance() {
		if (Instance == null) {
			Instance = new RouteHolder();
		}
		
		return Instance;
	}

	public void addStop(CustomerInterface customer) {
		destinations.add(customer);
	}

    /**
     * Inserts at position zero and shifts existing stops down by one.
     */
    public void setFirstStop(CustomerInterface customer) {
        destinations.add(0, customer);
    }

	public PrirotorRoute currentRoute() {
		return currentRoute;
	}

	public void setCurrentRoute(PrirotorRoute currentRoute) {
		this.currentRoute = currentRoute;
	}

	public List<CustomerInterface> getDestinations() {
		return destinations;
	}

	public boolean hasDestinations () {
		return destinations.size() > 0;
	}

	/**
	 * Marks every stop in route, then adopts the caller's list itself. Later changes to that list
	 * show up here.
	 */
	public void setDestinations(List<CustomerInterface> stops) {
		for (CustomerInterface ci : stops) {
			ci.setInRoute(true);
		}
		
		this.destinations = stops;
	}
	
	/**
	 * Removes every stop whose id matches, not only the first one.
	 */
	public void deleteStopByDatabaseId(long customerDatabaseID) {
		Iterator<CustomerInterface> itCustomerInterface = destinations.iterator();
		while (itCustomerInterface.hasNext()) {
			if (customerDatabaseID == itCustomerInterface.next().getDatabaseID()) {
				itCustomerInterface.remove();
			}
		}
	}
	
    public PrirotorRoute initializeRoute() {
    	if (destinations != null) {
    		// Empties the old list before replacing it, so any caller still holding it from
    		// getDestinations sees it cleared.
    		this.destinations.clear();
    	}
    	
		destinations = new ArrayList<CustomerInterface>();
		currentRoute = new PrirotorRoute();
		
		return currentRoute;
	}

    /**
     * Returns -1 when no stop has the marker. removeStopByPosition ignores that value.
     */
    public int getStopHavingMarker(Marker marker) {
    	for (int index = 0 ; index < destinations.size() ; index++) {
    		if (marker.equals((destinations.get(index)).getMarker())) {
    			return index;
    		}
    	}
    	
    	return -1;
    }

    public void removeStopByPosition(int index) {
    	if (-1 != index) {
			// Takes the marker off the map before dropping the stop. This throws if the stop has
			// no marker.
			destinations.get(index).getMarker().remove();
			destinations.remove(index);
    	}
	}
    
    /**
     * Unlike initializeRoute, this keeps the current destinations.
     */
    public PrirotorRoute newRoute(){
    	
    	currentRoute = new PrirotorRoute();
    	return currentRoute;
    }
    
    /**
     * Entry i of idlist is the old position of the stop that moves to position i. For example,
     * stops [A,B,C] with idlist [2,0,1] become [C,A,B]. Positions past the end of idlist keep
     * their old stops. A null idlist returns the list unchanged.
     */
    public List<CustomerInterface> reorderDestinations(List<Integer> idlist) {
    	List<CustomerInterface> result;
    	if (null == idlist) {
    		result = destinations;
    	} else {
        	// Reads from the untouched old list while writing to a copy, so earlier assignments
        	// can't corrupt later reads.
        	List<CustomerInterface> new_destinations = new ArrayList<CustomerInterface>(destinations);
        	for (int  i = 0;  i < idlist.size() ; i++) {
        		int originalIndex = idlist.get(i);
        		new_destinations.set(i, destinations.get(originalIndex));
        	}
        	
        	destinations = new_destinations;
        	result =  destinations;
    	}
    
        return result;
	}

	public List<Marker> getMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (CustomerInterface destination : destinations) {
			markers.add(destination.getMarker());
		}
		return markers;
	}
}
