/*
 * One page of check-ins with its pagination data; items starts empty rather than null.
 */
package com.prirotor.api.model.checkins;

import com.prirotor.api.model.JsonBaseMessage;
import com.prirotor.api.model.general.Pagination;

import java.util.ArrayList;
import java.util.List;

public class CheckinsListResponse extends JsonBaseMessage {

	public Pagination pagination;
	public List<PrirotorCheckin> items = new ArrayList<PrirotorCheckin>();
	
}
