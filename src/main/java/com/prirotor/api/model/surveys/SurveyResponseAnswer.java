/*
 * One recorded answer with its text and id-and-title references to an answer, a question and a
 * response; inside this class Question means the nested type, not surveys.Question.
 */
package com.prirotor.api.model.surveys;

public class SurveyResponseAnswer {
	public static class Answer {
		public int id;
		public String title;
	}
	
	public static class Question {
		public int id;
		public String title;
	}
	
	public static class Response {
		public int id;
		public String title;
	}
	
	public int id;
	public String answer_text;
	public Answer answer;
	public Question question;
	public Response response;

}
