/*
 * Stand-in for Google Play Services (maps), which no registry serves: it draws no map, it only
 * keeps what the app hands it so that the app's own code runs on it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    private static final long serialVersionUID = 1L;
}
