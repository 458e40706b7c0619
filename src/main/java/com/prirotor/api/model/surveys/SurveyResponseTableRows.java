/*
 * Paged response envelope extending JsonBaseMessage, holding SurveyResponseTableRow items and
 * Pagination data.
 */
package com.prirotor.api.model.surveys;

import com.prirotor.api.model.JsonBaseMessage;
import com.prirotor.api.model.general.Pagination;

import java.util.List;

public class SurveyResponseTableRows extends JsonBaseMessage {
	public List<SurveyResponseTableRow> items;
	public Pagination pagination;
}
