/*
 * Holds the app's MAPS_RECEIVE permission name as a string constant.
 */
package cz.tallaria.pumpnet;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE="cz.tallaria.pumpnet.permission.MAPS_RECEIVE";
    }
}
