/*
 * Shows the static user manual layout, fitted between the system bars with white light-style bars,
 * and closes when the back image is tapped.
 */
package com.garravel.eemot;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

public class UserManual extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_manual);

        RelativeLayout mainLayout = findViewById(R.id.main);
        // Padding by the top and bottom insets keeps the manual clear of the status and navigation
        // bars. Consuming the insets stops child views from applying them again.
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (v, insets) -> {
            v.setPadding(0,
                    insets.getSystemWindowInsetTop(),
                    0,
                    insets.getSystemWindowInsetBottom());
            return insets.consumeSystemWindowInsets();
        });

        // Status bar & navigation bar icon color
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ColorWhite));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.ColorWhite));
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        );

        // Back just finishes the activity, returning to whichever screen opened it.
        findViewById(R.id.back_image).setOnClickListener(v -> finish());
    }
}
