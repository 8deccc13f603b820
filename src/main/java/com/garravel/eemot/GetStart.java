/*
 * Onboarding screen where the user accepts the terms and is then walked through location checks
 * before reaching Login. The button first requires the checkbox. checkLocationPermissionAndEnable
 * then either requests fine location, whose answer arrives in onRequestPermissionsResult, or goes
 * straight to checkIfLocationEnabled. That method moves to Login only when GPS or network location
 * is on.
 */
package com.garravel.eemot;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;

public class GetStart extends AppCompatActivity {
    CheckBox checkboxTerms;
    LinearLayout getStartedButton;

    /**
     * This value ties the permission request to the check in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_start);

        RelativeLayout parent = findViewById(R.id.main);

        // Apply system bar insets as padding
        ViewCompat.setOnApplyWindowInsetsListener(parent, (v, insets) -> {
            // The system bar insets become top and bottom padding, and consuming them keeps
            // children from applying them twice.
            v.setPadding(0, insets.getSystemWindowInsetTop(), 0, insets.getSystemWindowInsetBottom());
            return insets.consumeSystemWindowInsets();
        });

        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(GetStart.this, R.color.ColorWhite));
        window.setNavigationBarColor(ContextCompat.getColor(GetStart.this, R.color.ColorWhite));

        // Dark status and navigation bar icons on the white bars
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        checkboxTerms = findViewById(R.id.checkbox_terms);
        getStartedButton = findViewById(R.id.btn_get_started);

        // The span bounds below are found by searching this text, so a new wording must still
        // contain "Terms", " and" and "Privacy". Otherwise indexOf returns -1 and the span bounds
        // become invalid.
        String fullText = "I agree to the Terms and Privacy";
        SpannableString spannable = new SpannableString(fullText);

        ClickableSpan termsClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-service.example/privacy-policy"));
                startActivity(intent);
            }
        };

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-service.example/privacy-policy"));
                startActivity(intent);
            }
        };

        // "Terms" starts at index 15 and " and" at 20, so this span covers indices 15 to 19, the
        // word Terms.
        spannable.setSpan(termsClick, fullText.indexOf("Terms"), fullText.indexOf(" and"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // "Privacy" starts at index 25 and the text length is 32, so this span covers 25 to 31,
        // the last word.
        spannable.setSpan(privacyClick, fullText.indexOf("Privacy"), fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        checkboxTerms.setText(spannable);
        // Without LinkMovementMethod, taps on the text would not reach the ClickableSpan handlers.
        checkboxTerms.setMovementMethod(LinkMovementMethod.getInstance());

        // Button click listener
        getStartedButton.setOnClickListener(view -> {
            // The location checks only start once the box is ticked.
            if (!checkboxTerms.isChecked()) {
                Toast.makeText(GetStart.this, "Please accept Terms & Conditions and Privacy Policy", Toast.LENGTH_SHORT).show();
            } else {
                checkLocationPermissionAndEnable();
            }
        });

        ViewFlipper viewFlipper = findViewById(R.id.text_flipper);
        // Starts cycling the flipper's child views automatically.
        viewFlipper.startFlipping();

        ImageView topAnimation = findViewById(R.id.top_animation);

        // asGif makes Glide decode the drawable as an animated GIF rather than a still image.
        Glide.with(this)
                .asGif()
                .load(R.drawable.vehicle_06)
                .into(topAnimation);

    }

    private void goToLogin() {
        startActivity(new Intent(GetStart.this, Login.class));
        // Finishing removes this screen, so Back from Login does not return to onboarding.
        finish();
    }

    private void checkLocationPermissionAndEnable() {
        // When the permission is already granted, the request is skipped and the flow goes
        // straight to the provider check.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            checkIfLocationEnabled();
        }
    }

    private void checkIfLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Either provider is enough to continue. The dialog appears only when GPS and network
        // location are both off.
        boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!gpsEnabled && !networkEnabled) {
            // The dialog cannot be cancelled by tapping outside it. Turn On only opens the
            // settings screen, so after enabling location the user must tap the button again to
            // reach Login.
            new AlertDialog.Builder(this)
                    .setTitle("Enable Location")
                    .setMessage("Location is turned off. Please enable GPS to continue.")
                    .setCancelable(false)
                    .setPositiveButton("Turn On", (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        } else {
            // Permission granted and GPS is ON, proceed
            goToLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other request codes are ignored here.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // An empty results array, which Android can deliver when the request is interrupted,
            // is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkIfLocationEnabled();
            } else {
                Toast.makeText(this, "Location permission is required", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
