/*
 * Exposes one permission name constant, C2D_MESSAGE, as a string.
 */
package net.ixsafen.plugins.playgameservices;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zipzapgames.gcz.permission.C2D_MESSAGE";
    }
}
