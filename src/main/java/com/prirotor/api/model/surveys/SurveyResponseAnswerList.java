/*
 * Paged response envelope extending JsonBaseMessage, holding SurveyResponseAnswer items and
 * Pagination data.
 */
package com.prirotor.api.model.surveys;

import com.prirotor.api.model.JsonBaseMessage;
import com.prirotor.api.model.general.Pagination;

import java.util.List;

public class SurveyResponseAnswerList extends JsonBaseMessage {
	public List<SurveyResponseAnswer> items;
	public Pagination pagination;
}
