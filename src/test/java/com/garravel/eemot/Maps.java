/*
 * getMapAsync stores the map in a one-slot array, and idling the main looper runs that callback;
 * null comes back if the callback has not run by then.
 */
package com.garravel.eemot;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

/** Reads back the map that a screen's map fragment hands out. */
final class Maps {

    private Maps() {}

    static GoogleMap of(AppCompatActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }
}
