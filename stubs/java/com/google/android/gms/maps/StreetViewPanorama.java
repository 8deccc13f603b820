// Stand-in for Google Maps (play-services-maps draws only through Google Play services, which no
// host here has): a plain map that keeps its markers, camera and map type so a run can read them back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class StreetViewPanorama {

    private LatLng position;

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
