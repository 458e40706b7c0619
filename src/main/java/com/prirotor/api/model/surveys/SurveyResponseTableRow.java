/*
 * Row reference that carries only the row id.
 */
package com.prirotor.api.model.surveys;

public class SurveyResponseTableRow {
	public int id;
}
