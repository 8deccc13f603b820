/*
 * Checks the GetStart onboarding screen under Robolectric, with no backend. It covers the terms
 * checkbox and its two links, and the location permission and provider checks that must pass
 * before Login opens. It also checks the animated header, the text flipper, the back buttons of
 * Contact and UserManual, and the portrait scanner's manifest orientation. Permissions, location
 * providers, dialogs and the main looper are all driven through Robolectric shadows.
 */
package com.garravel.eemot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.LocationManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.time.Duration;
import java.util.List;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetStartTest {

    @Test
    public void tickedTermsWithPermissionAndProviderOpenLogin() {
        GetStart activity = Robolectric.setupActivity(GetStart.class);
        // The permission is granted and GPS is turned on before the tap, so both checks pass and
        // Login opens at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) activity.getSystemService(GetStart.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ((CheckBox) activity.findViewById(R.id.checkbox_terms)).setChecked(true);
        activity.findViewById(R.id.btn_get_started).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // Opening Login also finishes GetStart.
        assertTrue(activity.isFinishing());
        // The text flipper is already flipping after setup.
        assertTrue(((ViewFlipper) activity.findViewById(R.id.text_flipper)).isFlipping());
    }

    @Test
    public void untickedTermsToast() {
        GetStart activity = Robolectric.setupActivity(GetStart.class);
        // With the terms box unticked, the tap only shows a toast.
        activity.findViewById(R.id.btn_get_started).performClick();
        assertEquals("Please accept Terms & Conditions and Privacy Policy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsAndPrivacyLinksOpenThePrivacyPage() {
        GetStart activity = Robolectric.setupActivity(GetStart.class);
        CheckBox terms = activity.findViewById(R.id.checkbox_terms);
        // The checkbox text carries two ClickableSpans.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            // Both links open the same privacy page through ACTION_VIEW.
            link.onClick(terms);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https://app-service.example/privacy-policy", page.getDataString());
        }
        // The first span covers the word "Terms".
        assertEquals("Terms", terms.getText().subSequence(((Spanned) terms.getText()).getSpanStart(links[0]),
                ((Spanned) terms.getText()).getSpanEnd(links[0])).toString());
    }

    @Test
    public void locationPermissionIsAskedAndItsDenialToasts() {
        GetStart activity = Robolectric.setupActivity(GetStart.class);
        ((CheckBox) activity.findViewById(R.id.checkbox_terms)).setChecked(true);
        activity.findViewById(R.id.btn_get_started).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // The denial is delivered straight to the activity's callback, as the system dialog would
        // deliver it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Location permission is required", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).getNextStartedActivity(); // the permission request itself
        // After a denial, the only thing started is the permission request.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void grantedPermissionWithLocationOffAsksToTurnItOn() {
        GetStart activity = Robolectric.setupActivity(GetStart.class);
        LocationManager locations = (LocationManager) activity.getSystemService(GetStart.LOCATION_SERVICE);
        // Both the GPS and network providers are off, so no location provider is on.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ((CheckBox) activity.findViewById(R.id.checkbox_terms)).setChecked(true);
        activity.findViewById(R.id.btn_get_started).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).getNextStartedActivity(); // the permission request itself
        // The permission is granted in the shadow before the result is delivered, so any later
        // permission check agrees with the result.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // With permission granted but location off, the screen asks in a dialog to turn location
        // on.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button opens the location source settings, and the screen stays
        // open.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void onboardingGifAndFlipperRun() {
        GetStart activity = Robolectric.setupActivity(GetStart.class);
        ViewFlipper flipper = activity.findViewById(R.id.text_flipper);
        // Robolectric leaves the window's visibility at GONE; a device's window manager shows it.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // Advancing the looper clock by four seconds leaves the flipper on its second child.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, flipper.getDisplayedChild());
        ImageView gif = activity.findViewById(R.id.top_animation);
        // Glide loads the GIF into top_animation asynchronously, so the test waits for a
        // GifDrawable to appear.
        Host.waitFor(() -> gif.getDrawable() instanceof GifDrawable);
    }

    @Test
    public void contactAndUserManualOpenAndGoBack() {
        // Both screens use the back_image id, and tapping it finishes the screen.
        for (Class<? extends Activity> screen : List.of(Contact.class, UserManual.class)) {
            Activity activity = Robolectric.setupActivity(screen);
            activity.findViewById(R.id.back_image).performClick();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void portraitScannerStarts() throws Exception {
        // Reads the orientation declared for the scanner in the manifest.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), CaptureActivityPortrait.class), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, info.screenOrientation);
        // The scanner sets up without finishing itself.
        CaptureActivityPortrait scanner = Robolectric.buildActivity(CaptureActivityPortrait.class).setup().get();
        assertTrue(!scanner.isFinishing());
    }
}
