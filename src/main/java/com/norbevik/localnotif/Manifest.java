/*
 * Defines the C2D_MESSAGE permission name, matching the value in sibling Manifest classes.
 */
package com.norbevik.localnotif;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.cymeza.zoo.permission.C2D_MESSAGE";
    }
}
