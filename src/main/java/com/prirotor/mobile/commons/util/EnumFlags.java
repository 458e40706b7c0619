/*
 * Converts between an EnumSet and an int bitmask, using each constant's getStableId() as its bit
 * position rather than its ordinal.
 */
package com.prirotor.mobile.commons.util;

import android.util.SparseArray;

import java.util.EnumSet;

public class EnumFlags {

	public interface HasStableId {
		public int getStableId();
	}
	
	public static <E extends Enum<E> & HasStableId> int toBitmask(EnumSet<E> values) {
		int newValue = 0;
		for (E v : values) {
			newValue |= (1 << v.getStableId());
		}
		return newValue;
		
	}
	
	public static <E extends Enum<E> & HasStableId> EnumSet<E> fromBitmask(int bitmask, Class<E> clazz) {
		SparseArray<E> ids = new SparseArray<E>();
		for (E v : EnumSet.allOf(clazz)) {
			ids.put(v.getStableId(), v);
		}
		
		EnumSet<E> set = EnumSet.noneOf(clazz);
		int id = 0;
		int bit = 1;
		
		// Runs 32 times until the shifted bit overflows to zero; each set bit must match a stable
		// id, e.g. mask 5 yields ids 0 and 2.
		while (bit != 0) {
			if ((bit & bitmask) != 0) {
				E next = ids.get(id);
				set.add(next);
			}
			bit <<= 1;
			id++;
		}
		
		return set;
	}
	
	
}
