/*
 * Stand-in for Google Play Services (maps), which no registry serves: it draws no map, it only
 * keeps what the app hands it so that the app's own code runs on it.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class MapsInitializer {

    /** Play Services are present in the stand-in, so this returns. */
    public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
    }
}
