/*
 * Opens a Street View panorama aimed at the coordinates carried in the intent that started the
 * screen.
 */
package com.garravel.eemot;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Shows the street view panorama at the "lat" and "lng" extras that Tracking hands it.
 */
public class StreetViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_street_view);

        // If either extra is missing, it defaults to 0, so the panorama is aimed at latitude 0 or
        // longitude 0.
        LatLng position = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));
        SupportStreetViewPanoramaFragment panoramaFragment = (SupportStreetViewPanoramaFragment)
                getSupportFragmentManager().findFragmentById(R.id.streetviewpanorama);
        // findFragmentById returns null when the layout holds no such fragment, and then no
        // position is set.
        if (panoramaFragment != null) {
            // The panorama arrives asynchronously, and the callback sets the position once it is
            // ready.
            panoramaFragment.getStreetViewPanoramaAsync(panorama -> panorama.setPosition(position));
        }
    }
}
