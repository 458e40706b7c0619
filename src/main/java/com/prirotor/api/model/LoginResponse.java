/*
 * Wraps a login reply together with its HTTP headers so the session cookie can be read from them.
 */
package com.prirotor.api.model;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class LoginResponse extends JsonBaseMessage {

	public static final String SET_COOKIE = "Set-Cookie";
	public static final String PHPSESSID = "PHPSESSID";
	
	private List<Header> headers = new ArrayList<Header>();
	
	public List<Header> getHeaders() {
		return headers;
	}
	
	public void setHeaders(List<Header> headers) {
		this.headers = headers;
	}
	
	/**
	 * Returns the whole value of the first Set-Cookie header, matched case-sensitively, or an
	 * empty string when none exists; a null header list throws.
	 */
	public String getPhpSessionId() {
		
		for (Header header : headers) {
			
			if (SET_COOKIE.equals(header.getName())) {
				
				return header.getValue();
				
			}
			
		}
		
		return "";
		
	}
	
}
