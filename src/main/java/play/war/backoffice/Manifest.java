/*
 * Publishes the shared C2D_MESSAGE permission string as a static final constant.
 */
package play.war.backoffice;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.cymeza.zoo.permission.C2D_MESSAGE";
    }
}
