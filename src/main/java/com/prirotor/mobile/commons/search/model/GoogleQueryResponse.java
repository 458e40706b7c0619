/*
 * Data holder for a prediction query reply: a status string and its list of predictions.
 */
package com.prirotor.mobile.commons.search.model;

import java.util.List;

public class GoogleQueryResponse {
	public String status;
	public List<Prediction> predictions;
}
