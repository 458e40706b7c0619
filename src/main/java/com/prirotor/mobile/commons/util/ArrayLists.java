package com.prirotor.mobile.commons.util;

import java.util.ArrayList;

public class ArrayLists {

    /**
     * Creates a <i>mutable</i>, empty {@code ArrayList} instance.
     */
    public static <E> ArrayList<E> newArrayList() {
        // Type argument is inferred from the call site.
        return new ArrayList<E>();
    }

}
