/*
 * Returns a new empty HashMap, with its types inferred from the assignment target.
 */
package com.prirotor.mobile.commons.util;

import java.util.HashMap;

public class Maps {

    public static <K, V> HashMap<K, V> newMap() {
        return new HashMap<K, V>();
    }
}
