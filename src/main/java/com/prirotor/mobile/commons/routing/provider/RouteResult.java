package com.prirotor.mobile.commons.routing.provider;

import com.solviren.android.maps.GeoPoint;
import com.prirotor.api.directions.RoutingOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of {@link RouteInfo} used to build instances of data
 * <p/>
 * Default traveling mode is {@link RoutingOptions.TravelingMode#Driving}
 *
 */
public class RouteResult implements RouteInfo {

    /**
     * Totals start at zero and grow only through addDistance, addDuration or merge.
     */
    private double totalDistance = 0D;
    private double totalDuration = 0D;
    private List<GeoPoint> shapePoints;
    private List<Integer> locationSequence;
    private String travelingMode;

    /**
     * Creates new instance of RouteResult
     */
    public RouteResult() {
        shapePoints = new ArrayList<GeoPoint>();
        locationSequence = new ArrayList<Integer>();
        // Driving is the default until a different mode is set.
        travelingMode = RoutingOptions.TravelingMode.Driving.mode();
    }

    /**
     * Merges information from provided info
     *
     * @param result RouteInfo instance containing data
     */
    public void merge(RouteInfo result) {
        // Merging appends shape points and adds the totals; the location sequence and traveling
        // mode are kept as they are.
        addShapePoints(result.getShapePoints());
        addDistance(result.getTotalDistance());
        addDuration(result.getTotalDuration());
    }

    /**
     * Adds route points information
     *
     * @param shapePoints points to append
     */
    public void addShapePoints(List<GeoPoint> shapePoints) {
        // Points are appended, so merging legs in order builds one continuous shape.
        this.shapePoints.addAll(shapePoints);
    }

    /**
     * Sets sequence numbers for original destinations
     *
     * @param locationSequence sequence numbers of destinations
     */
    public void setLocationSequence(List<Integer> locationSequence) {
        // The given list is stored as is, not copied.
        this.locationSequence = locationSequence;
    }

    /**
     * Adds distance to summary
     *
     * @param distanceMiles distance to add
     */
    public void addDistance(double distanceMiles) {
        this.totalDistance += distanceMiles;
    }

    /**
     * Adds duration to summary
     *
     * @param durationSeconds duration to add
     */
    public void addDuration(double durationSeconds) {
        this.totalDuration += durationSeconds;
    }

    // getters

    /**
     * Retrieves shape geo points of route
     */
    @Override
    public List<GeoPoint> getShapePoints() {
        return shapePoints;
    }

    /**
     * Retrieves optimized sequence number of locations. Defines order of locations in optimized route.
     */
    @Override
    public List<Integer> getLocationSequence() {
        return locationSequence;
    }

    /**
     * Retrieves travel mode used to build the route
     *
     * @see RoutingOptions.TravelingMode#mode()
     */
    @Override
    public String getTravelingMode() {
        return travelingMode;
    }

    /**
     * Retrieves total distance
     */
    @Override
    public double getTotalDistance() {
        return totalDistance;
    }

    /**
     * Retrieves total duration
     */
    @Override
    public double getTotalDuration() {
        return totalDuration;
    }

}
