package com.prirotor.mobile.commons.search.model;

/**
 * One autocomplete prediction: its text and the reference that fetches the place's details.
 */
public class Prediction {
	public String description;
	public String reference;
}
