/*
 * Reply to a create-or-update call, with the resulting location in data.
 */
package com.prirotor.mobile.commons.sync.mysmartroute;

public class UpdateLocationResponse extends JsonBaseResponse {
	public MsrLocation data;
}
