/*
 * Response envelope listing surveys; items starts as an empty list rather than null.
 */
package com.prirotor.api.model.surveys;

import com.prirotor.api.model.JsonBaseMessage;

import java.util.ArrayList;
import java.util.List;

public class SurveysResponse extends JsonBaseMessage {
    public List<Survey> items = new ArrayList<Survey>();
}
