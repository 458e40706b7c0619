/*
 * Response envelope extending JsonBaseMessage that carries a single JsonRoute in the field cursa.
 */
package com.prirotor.api.model.route;

import com.prirotor.api.model.JsonBaseMessage;

public class JsonRouteWrapper extends JsonBaseMessage {

	private JsonRoute cursa;

	public JsonRoute getCursa() {
		return cursa;
	}

	public void setCursa(JsonRoute cursa) {
		this.cursa = cursa;
	}
}
