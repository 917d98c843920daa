/*
 * Holds the C2D_MESSAGE permission name as a constant, identical across these packages.
 */
package com.eltenix.android;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.cymeza.zoo.permission.C2D_MESSAGE";
    }
}
