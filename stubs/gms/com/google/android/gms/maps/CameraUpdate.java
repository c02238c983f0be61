/*
 * Stand-in for Google Play Services (maps), which no registry serves: it draws no map, it only
 * keeps what the app hands it so that the app's own code runs on it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
