/*
 * Holds two custom permission names as string constants, so code can refer to them without
 * repeating the literals.
 */
package com.bravedex.birdsbeep;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE =
                "com.bravedex.birdsbeep.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE =
                "com.bravedex.birdsbeep.permission.MAPS_RECEIVE";
    }
}
