// Stand-in for Google Maps (play-services-maps draws only through Google Play services, which no
// host here has): a plain map that keeps its markers, camera and map type so a run can read them back.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {

    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
