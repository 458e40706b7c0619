/*
 * Data holder for a substring span, given as an offset and a length.
 */
package com.prirotor.mobile.commons.search.model;

public class MatchedSubstring {
	public int length;
	public int offset;
}
