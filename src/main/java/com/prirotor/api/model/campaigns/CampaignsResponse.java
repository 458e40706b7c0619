/*
 * Response message carrying the list of campaigns under items.
 */
package com.prirotor.api.model.campaigns;

import com.prirotor.api.model.JsonBaseMessage;

import java.util.List;

public class CampaignsResponse extends JsonBaseMessage {

	public List<Campaign> items;
	
}
