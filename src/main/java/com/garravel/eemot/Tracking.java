/*
 * Shows one tracked user's latest reported position on a map and refreshes it from the server
 * every five seconds. The user id comes from the launching intent. onCreate wires the views and
 * buttons and requests the map, and onMapReady stores the map and starts updateRunnable, which
 * calls fetchTrackingData and then reschedules itself. Each response is parsed on the OkHttp
 * worker thread and applied on the UI thread, where the profile picture is loaded and passed to
 * createMarkerWithDot to build the marker icon. setUserMarker swaps the previous marker for a new
 * one, and onDestroy stops the polling loop.
 */
package com.garravel.eemot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tracking extends AppCompatActivity implements OnMapReadyCallback {
    // UI Components
    private TextView userName, userEmail, textLocation, textLatLng, textTime, textTimeAgo;
    private CircleImageView profileImage;
    /**
     * Read from the "userId" intent extra, required for the endpoint, and passed on unchanged to
     * the history screen.
     */
    private String userId;
    /**
     * Built once in onCreate, before the map is requested, so it is set by the time polling starts
     * from onMapReady.
     */
    private String API_URL;
    /**
     * Lets the camera jump to the user only on the first marker, so later polls move the marker
     * without resetting the user's own panning or zoom.
     */
    private boolean firstLocationSet = false;
    /**
     * Null until onMapReady runs, which is why the map-type toggle checks it before use.
     */
    private GoogleMap mMap;

    // Networking & Handlers
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Built during field initialisation on the main thread, so updateRunnable and its rescheduled
     * posts run on the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Delay in milliseconds between the start of one poll and the start of the next.
     */
    private final int REFRESH_INTERVAL = 5000; // 5 seconds

    /**
     * Marker currently on the map, or null before the first location is drawn; the street view and
     * share buttons read its position instead of fetching again.
     */
    private Marker userMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracking);


        // Get userId from Intent
        userId = getIntent().getStringExtra("userId");
        // Without an id there is no endpoint, so the screen closes, and returning here means the
        // map is never requested and polling never starts.
        if (userId == null || userId.isEmpty()) {
            Toast.makeText(this, "User ID not provided", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }


        // API endpoint
        API_URL = "https://tracker.example/api/v1/track-member/all/" + userId;



        RelativeLayout mainLayout = findViewById(R.id.main);
        // Pads the root layout by the status bar height at the top and the navigation bar height
        // at the bottom, then consumes the insets so child views do not add the same padding
        // again.
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (v, insets) -> {
            int statusBarHeight = insets.getSystemWindowInsetTop();
            int navBarHeight = insets.getSystemWindowInsetBottom();
            v.setPadding(0, statusBarHeight, 0, navBarHeight);
            return insets.consumeSystemWindowInsets();
        });

        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ColorWhite));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.ColorWhite));

        // Set status bar icons to dark
        View decor = window.getDecorView();
        // Light bar flags make the system icons dark so they stay visible on the white bars set
        // above.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        // UI Binding
        profileImage = findViewById(R.id.profile_image);
        userName = findViewById(R.id.user_name);
        userEmail = findViewById(R.id.user_email);
        textLocation = findViewById(R.id.text_location);
        textLatLng = findViewById(R.id.text_latlng);
        textTime = findViewById(R.id.text_time);
        textTimeAgo = findViewById(R.id.text_time_ago);

        // Load map
        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        // If the fragment is missing, onMapReady is never called, so no polling happens on this
        // screen.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        findViewById(R.id.map_type_toggle).setOnClickListener(v -> {
            if (mMap != null) {
                // Flips between normal and satellite; any type other than normal, satellite
                // included, switches back to normal.
                int type = mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL ?
                        GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL;
                mMap.setMapType(type);
            }
        });

        ImageView streetView = findViewById(R.id.map_type_street);
        streetView.setOnClickListener(v -> {
            // Uses the last drawn position, so street view opens where the marker is, even if a
            // newer poll is still in flight.
            if (userMarker != null) {
                LatLng pos = userMarker.getPosition();
                Intent streetViewIntent = new Intent(Tracking.this, StreetViewActivity.class);
                streetViewIntent.putExtra("lat", pos.latitude);
                streetViewIntent.putExtra("lng", pos.longitude);
                startActivity(streetViewIntent);
            } else {
                Toast.makeText(Tracking.this, "Location not available", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.share_location).setOnClickListener(v -> {
            if (userMarker != null) {
                LatLng pos = userMarker.getPosition();
                // The coordinates are joined as "lat,lng" in a maps query link that is shared as
                // plain text through the system chooser.
                String locationUrl = "https://www.google.com/maps?q=" + pos.latitude + "," + pos.longitude;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "My location: " + locationUrl);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            } else {
                Toast.makeText(Tracking.this, "Location not available", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.nearby_icon).setOnClickListener(v -> {
            final String[] nearbyPlaces = {
                    "ATM", "Hospital", "School", "Police Station", "Hotel", "Restaurant",
                    "Petrol Pump", "CNG", "Bank"
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(Tracking.this);
            builder.setTitle("Nearby Place");
            builder.setItems(nearbyPlaces, (dialog, which) -> {
                String selected = nearbyPlaces[which];
                // which is the index of the tapped row in nearbyPlaces; a geo URI with 0,0 and a q
                // term asks the maps app to search near the device, and Uri.encode turns spaces
                // such as in "Police Station" into %20.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(selected));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Restricts the intent to that one maps package instead of offering an app
                // chooser.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            });
            builder.show();
        });

        findViewById(R.id.btn_go_to_history).setOnClickListener(v -> {
            Intent intent = new Intent(Tracking.this, History.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
        });

        findViewById(R.id.select_user).setOnClickListener(v -> {
            Intent intent = new Intent(Tracking.this, MyFriend.class);
            startActivity(intent);
        });

    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // Posting with no delay makes the first fetch run at once instead of after
        // REFRESH_INTERVAL.
        mMap = googleMap;
        // Trigger data fetch
        handler.post(updateRunnable);
    }

    /**
     * Runs the fetch and then schedules itself again; the fetch is asynchronous, so the interval
     * counts from when each request is sent, not from when its response arrives.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            fetchTrackingData();
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending repost so the loop ends; a request already sent can still answer,
        // which the isDestroyed check in the response handler covers.
        handler.removeCallbacks(updateRunnable); // Stop API polling
    }

    private void fetchTrackingData() {
        Request request = new Request.Builder().url(API_URL).build();
        Call call = client.newCall(request);
        // Enqueues through the Firebase Performance wrapper so the call is recorded; both
        // callbacks run on an OkHttp worker thread, not the UI thread.
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e("TRACKING", "API error", e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // On a non-2xx status the screen keeps the values from the last good poll and the
                // next poll tries again.
                if (!response.isSuccessful()) {
                    Log.e("TRACKING", "Unexpected response");
                    response.close();
                    return;
                }

                try {
                    // A missing "user" or "locations" key, or a missing name or email, throws
                    // JSONException, which is caught below and logged, leaving the screen
                    // unchanged.
                    JSONObject json = new JSONObject(response.body().string());
                    JSONObject user = json.getJSONObject("user");
                    JSONArray locations = json.getJSONArray("locations");

                    String name = user.getString("name");
                    String email = user.getString("email");
                    String profileUrl = user.optString("profile_image", null);
                    // With an empty array the method returns before any UI update, so even the
                    // name and email stay as they were.
                    if (locations.length() == 0) return;

                    // Only the first entry of the array is shown.
                    JSONObject loc = locations.getJSONObject(0);
                    double lat = loc.getDouble("latitude");
                    double lng = loc.getDouble("longitude");
                    String locationName = loc.optString("location", "Unknown");
                    String createdAt = loc.optString("created_at", "");

                    LatLng latLng = new LatLng(lat, lng);

                    // All values are captured as finals above so this lambda can touch the views
                    // on the UI thread.
                    runOnUiThread(() -> {
                        // A poll answered after onDestroy is dropped; Glide refuses a destroyed
                        // activity.
                        if (isDestroyed()) return;
                        userName.setText(name);
                        userEmail.setText(email);
                        textLocation.setText(locationName);
                        textLatLng.setText("Lat: " + lat + ", Lng: " + lng);
                        textTime.setText("Last Location At: " + createdAt);

                        String timeAgo = getTimeAgo(createdAt);
                        textTimeAgo.setText(timeAgo);

                        // Load profile image
                        if (profileUrl != null && !profileUrl.isEmpty()) {
                            // The same URL is loaded twice: once into the header image with a
                            // placeholder, and once as a 100 by 100 circle-cropped bitmap for the
                            // marker icon.
                            Glide.with(Tracking.this)
                                    .load(profileUrl)
                                    .placeholder(R.drawable.profile)
                                    .into(profileImage);

                            Glide.with(Tracking.this)
                                    .asBitmap()
                                    .load(profileUrl)
                                    .circleCrop()
                                    .into(new CustomTarget<Bitmap>(100, 100) {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                            // The marker is redrawn only from this callback, so it
                                            // updates once the picture has loaded.
                                            setUserMarker(latLng, resource);
                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {}
                                    });
                        } else {
                            // Without a profile URL the bundled profile drawable is used, so the
                            // marker is drawn at once with no network load.
                            Bitmap defaultBmp = BitmapFactory.decodeResource(getResources(), R.drawable.profile);
                            setUserMarker(latLng, defaultBmp);
                        }
                    });

                } catch (JSONException e) {
                    Log.e("TRACKING", "JSON parsing error", e);
                }
            }
        });
    }

    /**
     * Both callers run on the UI thread, and mMap is set because polling starts only after
     * onMapReady; a new marker replaces the old one on every successful poll.
     */
    private void setUserMarker(LatLng latLng, Bitmap profilePic) {
        Bitmap markerBitmap = createMarkerWithDot(profilePic);

        if (userMarker != null) {
            userMarker.remove(); // Remove old marker
        }

        userMarker = mMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                .anchor(0.5f, 1.0f));

        if (!firstLocationSet) {
            // Zoom 17 is applied only on the first fix, then the flag blocks further camera moves.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            firstLocationSet = true;
        }
    }

    /**
     * Composes a 130 by 170 bitmap: a 130 pixel white disc on top with the picture inside it, and
     * a 40 pixel strip below holding the location dot.
     */
    private Bitmap createMarkerWithDot(Bitmap profileBitmap) {
        int markerSize = 130;
        int dotHeight = 40;

        Bitmap markerBitmap = Bitmap.createBitmap(markerSize, markerSize + dotHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markerBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Background circle
        paint.setColor(Color.WHITE);
        canvas.drawCircle(markerSize / 2f, markerSize / 2f, markerSize / 2f, paint);

        // Profile image
        Bitmap scaledProfile = Bitmap.createScaledBitmap(profileBitmap, 110, 110, false);
        Bitmap circularProfile = Bitmap.createBitmap(scaledProfile.getWidth(), scaledProfile.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas profileCanvas = new Canvas(circularProfile);
        Path path = new Path();
        path.addCircle(scaledProfile.getWidth() / 2f, scaledProfile.getHeight() / 2f, scaledProfile.getWidth() / 2f, Path.Direction.CCW);
        // Clipping to a circle of radius 55 makes the corners of the square picture transparent
        // before it is drawn onto the marker.
        profileCanvas.clipPath(path);
        profileCanvas.drawBitmap(scaledProfile, 0, 0, null);
        canvas.drawBitmap(circularProfile, (markerSize - scaledProfile.getWidth()) / 2f, (markerSize - scaledProfile.getHeight()) / 2f, null);

        // Below circle: dot with white ring and blue center
        float dotCenterY = markerSize + dotHeight / 2;

        // White ring
        paint.setColor(Color.WHITE);
        // Radius 20 around y = 150 spans y 130 to 170, filling the strip from the disc's bottom
        // edge to the bitmap's last row.
        canvas.drawCircle(markerSize / 2f, dotCenterY, 20, paint);

        // Blue center
        paint.setColor(Color.BLUE);
        // A 14 pixel blue centre inside the 20 pixel white circle leaves a 6 pixel white ring.
        canvas.drawCircle(markerSize / 2f, dotCenterY, 14, paint);

        return markerBitmap;
    }

    /**
     * Parses the timestamp with the device's default time zone and reduces the age to one unit;
     * for example 3,700,000 ms gives 3700 s, 61 min and 1 hr, so the result is "1 hr ago".
     */
    private String getTimeAgo(String locationTimeStr) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date locationDate = format.parse(locationTimeStr);

            long timeDiffMillis = System.currentTimeMillis() - locationDate.getTime();
            // A timestamp ahead of the device clock is shown as "0 sec ago" instead of a negative
            // age.
            if (timeDiffMillis < 0) timeDiffMillis = 0;

            long seconds = timeDiffMillis / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long days = hours / 24;

            if (seconds < 60) return seconds + " sec ago";
            if (minutes < 60) return minutes + " min ago";
            if (hours < 24) return hours + " hr ago";
            // Days get a plural only above one, so 1 gives "1 day ago" and 3 gives "3 days ago".
            return days + " day" + (days > 1 ? "s" : "") + " ago";

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
