/*
 * One answer cell of a table question, located by its column and row references and holding
 * answer_text.
 */
package com.prirotor.api.model.surveys;

public class SurveyResponseTableAnswer {
	public static class Column {
		public int id;
		public String title;
	}

	public static class Row {
		public int id;
		public String title;
	}

	public int id;
	public String answer_text;
	public Column column;
	public Row row;
}
