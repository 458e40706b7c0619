package com.prirotor.api.model;

/**
 * Base of the API's JSON replies. A reply is valid only when success is the exact string "true";
 * message carries the server's text.
 */
public class JsonBaseMessage {
	public String success;
	public String message;

	public boolean isValid() {
		return "true".equals(success);
	}

	public String getMessage() {
		return message;
	}
}
