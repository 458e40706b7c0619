/*
 * Holds one search suggestion: the query text, a display name, map coordinates and a reference
 * string. It also carries an optional timestamp and history value. Every field is a plain mutable
 * property with a getter and a setter, and none is checked.
 */
package com.prirotor.mobile.commons.model;

import com.google.android.gms.maps.model.LatLng;

public class SearchSuggestion extends ModelBase {
    private String suggestionQuery;
    private String suggestionName;
    private LatLng coordinates;
    private String googleReference;
    /**
     * Kept as text and not parsed here.
     */
    private String suggestionTimestamp;
    /**
     * A boxed Integer, so it stays null until it is set, unlike an int.
     */
    private Integer suggestionHistory;

    /**
     * No-argument constructor; every field starts as null.
     */
    public SearchSuggestion() {
    }

    /**
     * Leaves the timestamp and history null for the caller to set later.
     */
    public SearchSuggestion(String suggestionQuery, String suggestionName, LatLng coordinates, String googleReference) {
        this.suggestionQuery = suggestionQuery;
        this.suggestionName = suggestionName;
        this.coordinates = coordinates;
        this.googleReference = googleReference;
    }

	public String getSuggestionQuery() {
		return suggestionQuery;
	}

	public void setSuggestionQuery(String suggestionQuery) {
		this.suggestionQuery = suggestionQuery;
	}

	public String getSuggestionName() {
		return suggestionName;
	}

	public void setSuggestionName(String suggestionName) {
		this.suggestionName = suggestionName;
	}

	public LatLng getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(LatLng coordinates) {
		this.coordinates = coordinates;
	}

	public String getGoogleReference() {
		return googleReference;
	}

	public void setGoogleReference(String googleReference) {
		this.googleReference = googleReference;
	}

	public String getSuggestionTimestamp() {
		return suggestionTimestamp;
	}

	public void setSuggestionTimestamp(String suggestionTimestamp) {
		this.suggestionTimestamp = suggestionTimestamp;
	}

	public Integer getSuggestionHistory() {
		return suggestionHistory;
	}

	public void setSuggestionHistory(Integer suggestionHistory) {
		this.suggestionHistory = suggestionHistory;
	}
}
