/*
 * Holds this package's custom permission names as string constants that code can use instead of
 * repeating the literals.
 */
package com.elmedor.cebo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.elmedor.cebo.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.elmedor.cebo.permission.RECEIVE_ADM_MESSAGE";
        public static final String UA_DATA = "com.elmedor.cebo.permission.UA_DATA";
    }
}
