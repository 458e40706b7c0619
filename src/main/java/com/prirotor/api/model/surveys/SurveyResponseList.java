/*
 * Paged list of submitted survey responses; each PrirotorSurveyResponse ties a response id to its
 * checkin reference, the User, the full Survey and the Client stored in tert.
 */
package com.prirotor.api.model.surveys;

import com.prirotor.api.model.JsonBaseMessage;
import com.prirotor.api.model.general.Client;
import com.prirotor.api.model.general.Pagination;
import com.prirotor.api.model.general.User;

import java.util.List;

public class SurveyResponseList extends JsonBaseMessage {
	public static class Checkin {
		public int id;
		public String title;
	}
	
	public static class PrirotorSurveyResponse {
		public int id;
		public Checkin checkin;
		public User user;
		public Survey survey;
		public Client tert;
	}

	public List<PrirotorSurveyResponse> items;
	public Pagination pagination;
}
