/*
 * Reply to a single-location lookup: status fields plus the location in data.
 */
package com.prirotor.mobile.commons.sync.mysmartroute;

public class MsrLocationResponse extends JsonBaseResponse {
	
	public MsrLocation data;
}
