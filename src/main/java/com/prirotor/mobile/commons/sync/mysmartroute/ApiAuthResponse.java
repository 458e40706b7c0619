/*
 * Reply to an authentication request: the base status fields plus the issued token.
 */
package com.prirotor.mobile.commons.sync.mysmartroute;

public class ApiAuthResponse extends JsonBaseResponse {
	
	public TokenResponse data;
	
	public static class TokenResponse {
		public String token;
	}
}
