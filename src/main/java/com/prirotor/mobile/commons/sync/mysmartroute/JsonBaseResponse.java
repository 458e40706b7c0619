/*
 * Status fields that each reply type here extends; isValid is true only when success is exactly
 * the string "true".
 */
package com.prirotor.mobile.commons.sync.mysmartroute;

public class JsonBaseResponse {
	public String success;
	public String message;
	
	public boolean isValid() {
		if ("true".equals(success))
			return true;
		else
			return false;
	}
}
