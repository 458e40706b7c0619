/*
 * Data holder that pairs a text value with its integer offset.
 */
package com.prirotor.mobile.commons.search.model;

public class Term {
	public int offset;
	public String value;
}
