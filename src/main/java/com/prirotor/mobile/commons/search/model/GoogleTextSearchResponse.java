/*
 * Data holder for a text search reply: a status string and the matching Place results.
 */
package com.prirotor.mobile.commons.search.model;

import java.util.List;

public class GoogleTextSearchResponse {
	public String status;
	public List<Place> results;
}
