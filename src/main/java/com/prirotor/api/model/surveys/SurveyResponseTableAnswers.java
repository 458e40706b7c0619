/*
 * Paged response envelope extending JsonBaseMessage, holding SurveyResponseTableAnswer items and
 * Pagination data.
 */
package com.prirotor.api.model.surveys;

import com.prirotor.api.model.JsonBaseMessage;
import com.prirotor.api.model.general.Pagination;

import java.util.List;

public class SurveyResponseTableAnswers extends JsonBaseMessage {
	public List<SurveyResponseTableAnswer> items;
	public Pagination pagination;
}
