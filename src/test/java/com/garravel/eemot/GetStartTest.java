package com.garravel.eemot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetStartTest {

    @Test
    public void tickedTermsWithPermissionAndProviderOpenLogin() {
        GetStart activity = Robolectric.setupActivity(GetStart.class);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) activity.getSystemService(GetStart.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ((CheckBox) activity.findViewById(R.id.checkbox_terms)).setChecked(true);
        activity.findViewById(R.id.btn_get_started).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(((ViewFlipper) activity.findViewById(R.id.text_flipper)).isFlipping());
    }

    @Test
    public void untickedTermsToast() {
        GetStart activity = Robolectric.setupActivity(GetStart.class);
        activity.findViewById(R.id.btn_get_started).performClick();
        assertEquals("Please accept Terms & Conditions and Privacy Policy", ShadowToast.getTextOfLatestToast());
    }
}
