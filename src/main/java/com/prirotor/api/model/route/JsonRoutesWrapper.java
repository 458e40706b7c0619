/*
 * Response envelope extending JsonBaseMessage that carries an array of JsonRouteStatus entries in
 * the field curse.
 */
package com.prirotor.api.model.route;

import com.prirotor.api.model.JsonBaseMessage;

public class JsonRoutesWrapper extends JsonBaseMessage {

	private JsonRouteStatus[] curse;

	public JsonRouteStatus[] getCurse() {
		return curse;
	}

	public void setCurse(JsonRouteStatus[] curse) {
		this.curse = curse;
	}
}
