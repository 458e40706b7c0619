package com.squareup.a;

import java.util.Map;
import java.util.Set;

interface f {
    /**
     * Default instance that forwards both lookups to a_2 with the same object.
     */
    f a = new f() {
        @Override
        public Map<Class<?>, e> a(Object object) {
            return a_2.a(object);
        }

        @Override
        public Map<Class<?>, Set<d_2>> b(Object object) {
            return a_2.b(object);
        }
    };

    Map<Class<?>, e> a(Object object);

    Map<Class<?>, Set<d_2>> b(Object object);
}
