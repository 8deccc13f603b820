/*
 * Robolectric tests for the live-tracking screen. The screen is opened with a userId extra and
 * loads that member's latest location. It shows the location as a map marker and in text fields,
 * and it polls for updates. The map is reached through Maps.of, and each test waits for the marker
 * count before reading the screen, because loading is asynchronous. Other tests cover the screen's
 * buttons, a reply that arrives after the screen is left, and a start without a user id.
 */
package com.garravel.eemot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Before
    public void reset() throws Exception {
        // No one is signed in here, because the tracked member comes from the intent's userId.
        Host.resetBackend();
    }

    static Tracking track(String userId) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("userId", userId);
        // setup() takes the screen through create, start and resume, which starts loading the
        // member named by the extra.
        return Robolectric.buildActivity(Tracking.class, intent).setup().get();
    }

    @Test
    public void latestLocationWithPhotoMarkerAndPolling() {
        Tracking activity = track("2");
        GoogleMap map = Maps.of(activity);
        // A single marker means the latest location has been drawn; the text fields are then
        // checked as already filled.
        Host.waitFor(() -> map.getMarkers().size() == 1);
        assertEquals("Ravi Kumar", Host.text(activity, R.id.user_name));
        assertEquals("ravi@mail.example", Host.text(activity, R.id.user_email));
        assertEquals("Connaught Place, New Delhi", Host.text(activity, R.id.text_location));
        assertEquals("Lat: 28.6139, Lng: 77.209", Host.text(activity, R.id.text_latlng));
        assertEquals("Last Location At: 2026-12-10 18:20:00", Host.text(activity, R.id.text_time));
        // The relative time depends on the clock, so only its shape is matched: a number followed
        // by sec, min, hr, day or days.
        assertTrue(Host.text(activity, R.id.text_time_ago).matches("\\d+ (sec|min|hr|days?) ago"));
        Marker first = map.getMarkers().get(0);
        assertEquals(28.6139, first.getPosition().latitude, 1e-9);
        // The photo marker icon is 130 by 170 pixels.
        assertEquals(130, first.getIcon().getBitmap().getWidth());
        assertEquals(170, first.getIcon().getBitmap().getHeight());
        assertEquals(28.6139, map.getCameraTarget().latitude, 1e-9);
        // The camera is centred on the location at zoom 17.
        assertEquals(17f, map.getCameraZoom(), 0);

        // The camera is moved to zoom 12, and five seconds of main-looper time let a poll run. The
        // wait passes only when the marker is a new object, and the zoom check shows the refresh
        // kept zoom 12 rather than going back to 17.
        map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(first.getPosition(), 12));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.waitFor(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0) != first);
        assertEquals(12f, map.getCameraZoom(), 0);
    }

    @Test
    public void memberWithoutPhotoGetsTheDefaultPicture() {
        Tracking activity = track("3");
        GoogleMap map = Maps.of(activity);
        Host.waitFor(() -> map.getMarkers().size() == 1);
        assertEquals("Fort, Mumbai", Host.text(activity, R.id.text_location));
        // A member with no photo still gets a marker icon of the same height.
        assertEquals(170, map.getMarkers().get(0).getIcon().getBitmap().getHeight());
    }

    @Test
    public void mapControlsStreetViewShareNearbyAndHistory() {
        Tracking activity = track("2");
        GoogleMap map = Maps.of(activity);
        // Sharing before any location has loaded is refused with a toast; the test then waits for
        // the marker.
        activity.findViewById(R.id.share_location).performClick();
        assertEquals("Location not available", ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> map.getMarkers().size() == 1);

        // Each tap of the toggle switches between the satellite and normal map types.
        activity.findViewById(R.id.map_type_toggle).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        activity.findViewById(R.id.map_type_toggle).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        activity.findViewById(R.id.map_type_street).performClick();
        Intent street = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreetViewActivity.class.getName(), street.getComponent().getClassName());
        // The street-view screen is built from the intent that was started, and its panorama is
        // fetched to check it sits at the member's coordinates.
        StreetViewActivity streetView = Robolectric.buildActivity(StreetViewActivity.class, street).setup().get();
        StreetViewPanorama[] panorama = new StreetViewPanorama[1];
        ((SupportStreetViewPanoramaFragment) streetView.getSupportFragmentManager().findFragmentById(R.id.streetviewpanorama))
                .getStreetViewPanoramaAsync(p -> panorama[0] = p);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(28.6139, panorama[0].getPosition().latitude, 1e-9);
        assertEquals(77.209, panorama[0].getPosition().longitude, 1e-9);

        activity.findViewById(R.id.share_location).performClick();
        // The started intent carries the actual share intent in EXTRA_INTENT; its text holds the
        // coordinates.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My location: https://www.google.com/maps?q=28.6139,77.209", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.nearby_icon).performClick();
        AlertDialog places = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 in the nearby list is a hospital search. It is sent as a geo query and
        // limited by package name to the maps app.
        places.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals("geo:0,0?q=Hospital", search.getDataString());
        assertEquals("com.google.android.apps.maps", search.getPackage());

        activity.findViewById(R.id.btn_go_to_history).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(History.class.getName(), history.getComponent().getClassName());
        // History is opened for the same member id.
        assertEquals("2", history.getStringExtra("userId"));
        Host.assertOpens(activity, R.id.select_user, MyFriend.class);
    }

    @Test
    public void pollAnsweredAfterLeavingIsDropped() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("userId", "2");
        ActivityController<Tracking> controller = Robolectric.buildActivity(Tracking.class, intent).setup();
        // The assertion requires the name field to be still empty after Host.leaveBeforeAnswer, so
        // a reply that arrives after leaving must not fill the views.
        Host.leaveBeforeAnswer(controller);
        assertEquals("", Host.text(controller.get(), R.id.user_name));
    }

    @Test
    public void noUserIdFinishes() {
        // Without a userId extra the screen shows a toast and finishes during setup.
        Tracking activity = Robolectric.buildActivity(Tracking.class).setup().get();
        assertEquals("User ID not provided", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
