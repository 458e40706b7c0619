/*
 * Model of one guidance result with its sequence of location indices.
 */
package com.prirotor.mobile.commons.routing.model;

import route.guidance.model.Guidance;

import java.util.List;

public class GuidanceResponse {
    public Guidance guidance;
    public List<Integer> locationSequence;
}
