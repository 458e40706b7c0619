package com.prirotor.mobile.commons.routing.model;

import java.util.List;

/**
 * Model to handle server response to 'directions' requests
 *
 */
public class DirectionsResponse {
    /**
     * One entry per guidance result in the response.
     */
    public List<GuidanceResponse> directions;
}
