package com.prirotor.mobile.commons.routing.provider.google;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.solviren.android.maps.GeoPoint;
import com.prirotor.mobile.commons.routing.provider.RouteInfo;
import com.prirotor.mobile.commons.routing.provider.google.model.Coordinates;
import com.prirotor.mobile.commons.routing.provider.google.model.Directions;
import com.prirotor.mobile.commons.routing.provider.google.model.Leg;
import com.prirotor.mobile.commons.routing.provider.google.model.Polyline;
import com.prirotor.mobile.commons.routing.provider.google.model.Step;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link com.prirotor.mobile.commons.routing.provider.RouteInfo} based on Google Maps
 *
 */
public class GoogleRouteResult implements RouteInfo {

    private double totalDistance = 0D;
    private double totalDuration = 0D;
    private Directions directions;

    /**
     * Creates new instance from json from Google server
     *
     * @param response json body of the directions response
     */
    public GoogleRouteResult(String response) {
        Log.d("GoogleDirectionsResponse", "Parsing response");

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Polyline.class, new Polyline.PolylineDeserializer());
        Gson gson = gsonBuilder.create();

        // Polylines need the custom deserializer registered above.
        directions = gson.fromJson(response, Directions.class);
        sumLegs();

        Log.d("GoogleDirectionsResponse", "Parsing completed");
    }

    /**
     * Retrieves shape geo points of route
     */
    @Override
    public List<GeoPoint> getShapePoints() {
        List<GeoPoint> geoPoints = new ArrayList<>();

        // Only the first route is used; a response with no routes throws here.
        List<Leg> legs = directions.routes.get(0).getLegs();
        for (Leg leg : legs) {
            for (Step step : leg.getSteps()) {
                for (Coordinates c : step.getPolyline().getPoints())
                    geoPoints.add(new GeoPoint(c.getLatitude(), c.getLongitude()));
            }
        }

        return geoPoints;
    }

    /**
     * Retrieves optimized sequence number of locations. Defines order of locations in optimized route.
     */
    @Override
    public List<Integer> getLocationSequence() {
        // Waypoint indexes exclude the origin, so each is shifted by one and 0 is put in front.
        // Example: [1, 0] becomes [0, 2, 1].
        List<Integer> waypoints = directions.routes.get(0).waypoint_order;

        // copying provided
        List<Integer> response = new ArrayList<>(waypoints);
        // adding start destination
        response.add(0, 0);

        // incrementing by one, as 0 will be start destination
        for (int i = 0; i < waypoints.size(); i++)
            response.set(i + 1, (waypoints.get(i) + 1));

        return response;
    }

    /**
     * Retrieves travel mode used to build the route
     *
     * @see com.prirotor.api.directions.RoutingOptions.TravelingMode#mode()
     */
    @Override
    public String getTravelingMode() {
        String mode;
        try {
            // Mode is taken from the first step; any missing part falls back to driving.
            mode = directions.routes.get(0).getLegs().get(0).getSteps().get(0).getTravelMode().mode();
        } catch (Exception e) {
            mode = Step.TravelMode.DRIVING.mode();
        }

        return mode;
    }

    /**
     * Retrieves parsed Directions object
     */
    public Directions getDirections() {
        return directions;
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

    //---------------------------Leg totals computing
    private void sumLegs() {
        // Leg totals are best effort: a missing route ends the summing, and a leg with no distance
        // or duration adds nothing.
        try {
            List<Leg> legs = directions.routes.get(0).getLegs();
            for (Leg l : legs) {
                addDistance(l);
                addDuration(l);
            }
        } catch (Exception pass) {
        }
    }

    private void addDistance(Leg leg) {
        try {
            totalDistance += leg.getDistance().getValue();
        } catch (Exception e) {
            // suppress errors on computing
        }
    }

    private void addDuration(Leg leg) {
        try {
            totalDuration += leg.getDuration().getValue();
        } catch (Exception e) {
            // suppress errors on computing
        }
    }

}
