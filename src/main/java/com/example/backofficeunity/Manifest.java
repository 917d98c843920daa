/*
 * Gives code in this package the same C2D_MESSAGE permission string constant.
 */
package com.example.backofficeunity;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.cymeza.zoo.permission.C2D_MESSAGE";
    }
}
