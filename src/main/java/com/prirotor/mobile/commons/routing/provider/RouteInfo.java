package com.prirotor.mobile.commons.routing.provider;

import com.solviren.android.maps.GeoPoint;

import java.util.List;

/**
 * Contains information about route
 *
 */
public interface RouteInfo {

    /**
     * Retrieves shape geo points of route
     */
    List<GeoPoint> getShapePoints();

    /**
     * Retrieves optimized sequence number of locations. Defines order of locations in optimized route.
     */
    List<Integer> getLocationSequence();

    /**
     * Retrieves travel mode used to build the route
     *
     * @see com.prirotor.api.directions.RoutingOptions.TravelingMode#mode()
     */
    String getTravelingMode();

    /**
     * Retrieves total distance
     */
    double getTotalDistance();

    /**
     * Retrieves total duration
     */
    double getTotalDuration();

}
