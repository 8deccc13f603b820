/*
 * Shows one tracked member's location history for a chosen day on a map, plays that day back as a
 * moving profile marker, and exports a date range as a shareable PDF report. onCreate reads the
 * member id from the launching intent, builds the history URL and requests the map; onMapReady
 * then starts the first fetch, whose response fills availableDates and the parallel
 * filteredPoints, timeList and locationList lists on the UI thread and draws the day's dots. The
 * date picker re-fetches only for days in availableDates, and the play button starts a background
 * thread that walks a reversed copy of filteredPoints. The PDF path fetches the same URL again,
 * filters by a date range, and writes and shares a file from the network thread.
 */
package com.garravel.eemot;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own map callback: onCreate passes it to getMapAsync, so nothing is fetched
 * until the map exists.
 */
public class History extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * One client serves both the history fetch and the PDF fetch; calls are enqueued, so their
     * callbacks run off the UI thread and must post any view change back with runOnUiThread.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Null until onMapReady. The map type toggle checks for null, while the fetch response uses it
     * without a check because the first fetch starts from onMapReady and later ones need dates
     * that only a response fills.
     */
    private GoogleMap mMap;

    private TextView userName, userEmail, playLocationText, playLatLngText, playTimeText;
    private CircleImageView profileImage;
    /**
     * Day whose points are drawn, as yyyy-MM-dd. It starts as today in the device zone, is
     * replaced by the date picker, and the fetch compares it as a plain string with each record's
     * Asia/Kolkata day.
     */
    private String selectedDate;
    private ImageView calendarIcon;
    /**
     * Built in onCreate from the member id and read by both fetch paths, which always request the
     * member's whole history.
     */
    private String API_URL;
    /**
     * Days that have at least one record. It stays empty until the first successful response,
     * bounds the date picker, and decides whether a picked day triggers a re-fetch.
     */
    private Set<String> availableDates = new HashSet<>();
    /**
     * Selected day's points after thinning, in response order. It is replaced, never edited, and
     * only on the UI thread; playback and route sharing read it.
     */
    private List<LatLng> filteredPoints = new ArrayList<>();
    /**
     * Set and cleared by the play button on the UI thread and read by the playback thread before
     * each step; the thread clears it again on the UI thread when its loop ends.
     */
    private boolean isPlaying = false;
    private Thread playThread;
    /**
     * The single moving marker used during playback; each playback removes the old one before
     * starting.
     */
    private Marker playbackMarker;
    /**
     * Filled only when Glide delivers the profile image; playback will not start while it is null
     * because the moving marker is drawn from it.
     */
    private Bitmap profileBitmap;
    private LinearLayout playButtonLayout;
    private TextView playButtonText;
    /**
     * Progress is driven only by playback; its maximum is the point count minus one.
     */
    private SeekBar playbackSeekBar;
    /**
     * created_at strings kept in step with filteredPoints, so index i holds the time of point i.
     */
    private List<String> timeList = new ArrayList<>();
    /**
     * Raw JSON records kept in step with filteredPoints and timeList.
     */
    private List<JSONObject> locationList = new ArrayList<>();
    /**
     * Member id from the "userId" intent extra; every request URL is built from it.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);

        RelativeLayout main = findViewById(R.id.main);
        profileImage = findViewById(R.id.profile_image);
        userName = findViewById(R.id.user_name);
        userEmail = findViewById(R.id.user_email);
        calendarIcon = findViewById(R.id.calendar_icon);
        playLocationText = findViewById(R.id.play_location_text);
        playLatLngText = findViewById(R.id.play_latlng_text);
        playTimeText = findViewById(R.id.play_time_text);
        playbackSeekBar = findViewById(R.id.playback_seekbar);


        findViewById(R.id.download_pdf).setOnClickListener(v -> {
            showDownloadPDFDialog();
        });


        // Pads the root by the status and navigation bar heights and consumes the insets, so the
        // content sits between the bars instead of under them.
        ViewCompat.setOnApplyWindowInsetsListener(main, (v, windowInsets) -> {
            v.setPadding(0, windowInsets.getSystemWindowInsetTop(), 0, windowInsets.getSystemWindowInsetBottom());
            return windowInsets.consumeSystemWindowInsets();
        });

        Window window = getWindow();
        int barColor = ContextCompat.getColor(this, R.color.ColorWhite);
        
        window.setStatusBarColor(barColor);
        window.setNavigationBarColor(barColor);
        // Light-bar flags switch the bar icons to dark, so they stay visible on the white bars set
        // just above.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);


        // Opens the member list as a new screen on top of this one; this activity is not finished.
        findViewById(R.id.select_user).setOnClickListener(v -> {
            Intent userIntent = new Intent(History.this, MyFriend.class);
            startActivity(userIntent);
        });
        // The first day shown is today in the device's zone and locale; it is replaced only by the
        // date picker.
        selectedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        userId = getIntent().getStringExtra("userId");

        // Without an id there is no URL to fetch, so the screen closes; the return also skips the
        // map request and every listener set below.
        if (userId == null || userId.isEmpty()) {
            Toast.makeText(this, "User ID not provided", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Set before the map is requested, because onMapReady fetches from it.
        API_URL = "https://api.tracker.example/api/v1/track-member/all/" + userId;

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // getMapAsync calls onMapReady later on the main thread; if the fragment is absent, no
        // fetch is ever started.
        if (mapFragment != null) mapFragment.getMapAsync(this);

        calendarIcon.setOnClickListener(v -> showDatePickerDialog());

        playButtonLayout = findViewById(R.id.play_button);
        playButtonText = findViewById(R.id.play_button_text);

        // Playback needs both points and the profile bitmap. A second press clears isPlaying and
        // interrupts the thread, which breaks out of its 800 ms sleep at once instead of finishing
        // the current wait.
        playButtonLayout.setOnClickListener(v -> {
            if (!filteredPoints.isEmpty() && profileBitmap != null) {
                if (!isPlaying) {
                    isPlaying = true;
                    playButtonText.setText("Stop");
                    playUserPath();
                } else {
                    isPlaying = false;
                    playButtonText.setText("Play");
                    if (playThread != null) playThread.interrupt();
                }
            } else {
                Toast.makeText(this, "No data to play", Toast.LENGTH_SHORT).show();
            }
        });


        ImageView mapTypeToggle = findViewById(R.id.map_type_toggle);
        mapTypeToggle.setOnClickListener(v -> {
            if (mMap != null) {
                // Flips between normal and satellite; any other current type also goes to
                // satellite only if it is normal, otherwise back to normal.
                int newType = (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL)
                        ? GoogleMap.MAP_TYPE_SATELLITE
                        : GoogleMap.MAP_TYPE_NORMAL;
                mMap.setMapType(newType);
            }
        });


        ImageView nearbyIcon = findViewById(R.id.nearby_icon);
        nearbyIcon.setOnClickListener(v -> {
            // Each choice becomes a geo URI search with coordinates 0,0, which by the geo URI
            // convention asks the maps app to search around the device's own position; the intent
            // is pinned to the maps app package.
            String[] placeTypes = {"ATM", "Hospital", "School", "Police Station",  "Hotel", "Restaurant", "Petrol Pump", "CNG","Bank"};
            AlertDialog.Builder builder = new AlertDialog.Builder(History.this);
            builder.setTitle("Nearby Place");
            builder.setItems(placeTypes, (dialog, which) -> {
                String selectedType = placeTypes[which];
                String uri = "geo:0,0?q=" + Uri.encode(selectedType);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);
            });
            builder.show();
        });
        ImageView shareLocation = findViewById(R.id.share_location);
        shareLocation.setOnClickListener(v -> {
            // A route needs two ends: the first and last kept point of the day in response order.
            // For example, points 12.9,77.5 first and 13.0,77.6 last give the path
            // dir/12.9,77.5/13.0,77.6.
            if (filteredPoints.size() < 2) {
                Toast.makeText(History.this, "Route data not available", Toast.LENGTH_SHORT).show();
                return;
            }
            LatLng origin = filteredPoints.get(0);
            LatLng destination = filteredPoints.get(filteredPoints.size() - 1);
            String uri = "https://www.google.com/maps/dir/"
                    + origin.latitude + "," + origin.longitude + "/"
                    + destination.latitude + "," + destination.longitude;

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Check my tracked route: " + uri);
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        });

    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // Stores the map before fetching, because the response handler draws on mMap without a
        // null check.
        mMap = googleMap;
        fetchLocationHistory();
    }

    /**
     * Opens on the currently selected day. A pick always replaces selectedDate, but fetches only
     * when that day has data; otherwise the map keeps the points already drawn. The month from the
     * picker is zero-based, so month 0 is written as 01.
     */
    private void showDatePickerDialog() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date currentDate = sdf.parse(selectedDate);
            Calendar calendar = Calendar.getInstance();
            if (currentDate != null) calendar.setTime(currentDate);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
                selectedDate = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
                if (!availableDates.contains(selectedDate)) {
                    Toast.makeText(this, "No data on this date", Toast.LENGTH_SHORT).show();
                } else {
                    fetchLocationHistory();
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            // yyyy-MM-dd strings sort in calendar order, so the string min and max are the
            // earliest and latest days with data. With no data yet, both bounds are now and only
            // today can be picked.
            datePickerDialog.getDatePicker().setMinDate(getMinDate());
            datePickerDialog.getDatePicker().setMaxDate(getMaxDate());
            datePickerDialog.show();

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private long getMinDate() {
        return availableDates.isEmpty() ? System.currentTimeMillis() :
                getDateFromString(Collections.min(availableDates)).getTime();
    }

    private long getMaxDate() {
        return availableDates.isEmpty() ? System.currentTimeMillis() :
                getDateFromString(Collections.max(availableDates)).getTime();
    }

    /**
     * A string that does not parse falls back to the current time, so a bad bound becomes today
     * rather than an exception.
     */
    private Date getDateFromString(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
        } catch (Exception e) {
            return new Date();
        }
    }

    /**
     * Fetches the member's whole history each time and filters it locally to selectedDate; the
     * same request is made after the map is ready and after each date pick that has data.
     */
    private void fetchLocationHistory() {
        Request request = new Request.Builder().url(API_URL).build();

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A failed request is only logged; points, dates and markers from the previous
                // response stay as they were.
                Log.e("HISTORY", "API error", e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (!response.isSuccessful()) {
                    Log.e("HISTORY", "Unexpected response");
                    // The body is never read on this path, so the response is closed here to
                    // release the connection.
                    response.close();
                    return;
                }

                try {
                    String json = response.body().string();
                    JSONObject obj = new JSONObject(json);
                    JSONObject user = obj.getJSONObject("user");
                    JSONArray locations = obj.getJSONArray("locations");

                    String name = user.getString("name");
                    String email = user.getString("email");
                    // A missing profile_image gives null, which skips the image load below and
                    // keeps any earlier profileBitmap.
                    String imgUrl = user.optString("profile_image", null);

                    // extractAvailableDates runs before anything is replaced. If it throws, the
                    // catch below leaves the previous points, times and dates in place.
                    availableDates = extractAvailableDates(locations);
                    // points, times and records are filled in step, so one index refers to the
                    // same record in all three. They replace filteredPoints, timeList and
                    // locationList together on the UI thread, which reads those lists.
                    List<LatLng> points = new ArrayList<>();
                    List<String> times = new ArrayList<>();
                    List<JSONObject> records = new ArrayList<>();

                    // Parsing and formatting share the Asia/Kolkata zone, so the computed day is
                    // the day written in the text itself: a created_at ending in 23:30:00 stays on
                    // its own day instead of moving to the next one.
                    SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    apiFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    outputFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

                    LatLng lastPoint = null;

                    for (int i = 0; i < locations.length(); i++) {
                        JSONObject loc = locations.getJSONObject(i);
                        String dateTimeStr = loc.optString("created_at", "").trim();

                        // A timestamp shorter than 10 characters cannot hold a yyyy-MM-dd day, so
                        // it is skipped, as is a longer one that does not match the pattern.
                        if (dateTimeStr.length() < 10) continue;

                        Date dateTime;
                        try {
                            dateTime = apiFormat.parse(dateTimeStr);
                        } catch (ParseException e) {
                            Log.e("HISTORY", "Invalid time: " + dateTimeStr);
                            continue;
                        }
                        // A guard; a failed parse has already been handled by the catch above.
                        if (dateTime == null) continue;

                        String logDate = outputFormat.format(dateTime);

                        // Only records on the selected day continue; dates for every day were
                        // gathered above by extractAvailableDates.
                        if (!logDate.equals(selectedDate)) continue;

                        // A missing coordinate reads as "0", so such a record becomes a point at
                        // zero latitude or longitude instead of being skipped.
                        String latStr = loc.optString("latitude", "0");
                        String lngStr = loc.optString("longitude", "0");

                        double lat, lng;
                        try {
                            lat = Double.parseDouble(latStr);
                            lng = Double.parseDouble(lngStr);
                        } catch (NumberFormatException e) {
                            Log.e("HISTORY", "Invalid lat/lng: " + latStr + "," + lngStr);
                            continue;
                        }

                        // skip points closer than 5 m to the last kept one
                        LatLng current = new LatLng(lat, lng);
                        // The first point is always kept; later ones are measured against the last
                        // kept point, not the previous record. Three records 3 m apart along a
                        // line: the second is dropped at 3 m, the third is 6 m from the first and
                        // is kept.
                        if (lastPoint == null || isFarEnough(lastPoint, current, 5f)) {
                            points.add(current);
                            times.add(dateTimeStr);
                            records.add(loc);
                            lastPoint = current;
                        }
                    }

                    runOnUiThread(() -> {
                        // An answer that arrives after the screen is gone is dropped; Glide refuses
                        // a destroyed activity.
                        if (isDestroyed()) return;
                        filteredPoints = points;
                        timeList = times;
                        locationList = records;
                        userName.setText(name);
                        userEmail.setText(email);
                        // Clears every marker on the map, including the previous day's dots, start
                        // and end pins and any playback marker.
                        mMap.clear();

                        // Glide loads asynchronously, so profileBitmap stays at its earlier value,
                        // or null, until onResourceReady runs; the placeholder shows meanwhile.
                        if (imgUrl != null && !imgUrl.isEmpty()) {
                            Glide.with(History.this)
                                    .asBitmap()
                                    .load(imgUrl)
                                    .placeholder(R.drawable.profile)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                            profileBitmap = resource;
                                            profileImage.setImageBitmap(resource);
                                        }

                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {
                                        }
                                    });
                        }

                        if (!filteredPoints.isEmpty()) {
                            // One small blue dot descriptor is built and shared by every point's
                            // marker.
                            BitmapDescriptor dot = getBitmapFromVector(R.drawable.ic_dot_blue);
                            for (LatLng pt : filteredPoints) {
                                mMap.addMarker(new MarkerOptions().position(pt).icon(dot).anchor(0.5f, 0.5f));
                            }

                            // Start and End use the default pin and are added after the dots, at
                            // the first and last kept point.
                            mMap.addMarker(new MarkerOptions().position(filteredPoints.get(0)).title("Start"));
                            mMap.addMarker(new MarkerOptions()
                                .position(filteredPoints.get(filteredPoints.size() - 1))
                                .title("End"));
                            // Centers on the day's first point at zoom level 16.
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(filteredPoints.get(0), 16));
                        } else {
                            Toast.makeText(History.this, "No data on this date", Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (JSONException e) {
                    // Missing "user" or "locations" keys, or a bad record, land here; the error is
                    // only logged and the UI lists keep their previous contents.
                    Log.e("HISTORY", "Parsing error", e);
                }
            }
        });
    }


    /**
     * Returns every yyyy-MM-dd day, in the Asia/Kolkata zone, that has at least one record. A
     * malformed timestamp of 10 or more characters gives no day.
     */
    private Set<String> extractAvailableDates(JSONArray locations) throws JSONException {
        Set<String> dates = new HashSet<>();
        SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        apiFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        outputFormat.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));

        for (int i = 0; i < locations.length(); i++) {
            JSONObject obj = locations.getJSONObject(i);
            String dateTimeStr = obj.optString("created_at", "").trim();
            // Shorter strings cannot hold a full yyyy-MM-dd day and are ignored, as in the day
            // filter of the fetch.
            if (dateTimeStr.length() >= 10) {
                try {
                    Date dt = apiFormat.parse(dateTimeStr);
                    dates.add(outputFormat.format(dt));
                } catch (ParseException e) {
                    // skipped, as it is when the day's points are drawn
                }
            }
        }
        return dates;
    }


    /**
     * distanceBetween writes the distance in meters into result[0]; the test is strict, so a point
     * exactly 5 m away counts as too close.
     */
    private boolean isFarEnough(LatLng last, LatLng current, float meters) {
        float[] result = new float[1];
        Location.distanceBetween(last.latitude, last.longitude, current.latitude, current.longitude, result);
        return result[0] > meters;
    }

    /**
     * Draws the vector into a 24 by 24 pixel bitmap. The size is in pixels, not dp, so the dot
     * looks smaller on denser screens. Returns null when the drawable cannot be loaded.
     */
    private BitmapDescriptor getBitmapFromVector(int vectorResId) {
        Drawable vectorDrawable = ContextCompat.getDrawable(this, vectorResId);
        if (vectorDrawable == null) return null;
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, 24, 24);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Builds a 110 by 138 pin: a white disc of radius 55 centered at (55, 55), the profile cropped
     * to an 80 by 80 circle drawn at (15, 15) so its center is also (55, 55), and below it a blue
     * dot of radius 8 in a white ring of radius 12 at (55, 124).
     */
    private Bitmap createMarkerWithDot(Bitmap profileBitmap) {
        int width = 110;
        int height = 138;

        Bitmap combined = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Draw white background circle
        paint.setColor(Color.WHITE);
        canvas.drawCircle(width / 2f, width / 2f, width / 2f, paint);


        // Scales without filtering, a nearest-neighbour resize of whatever size Glide delivered.
        Bitmap scaledProfile = Bitmap.createScaledBitmap(profileBitmap, 80, 80, false);
        Bitmap circularBitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        Canvas circleCanvas = new Canvas(circularBitmap);
        Path circlePath = new Path();
        circlePath.addCircle(40, 40, 40, Path.Direction.CCW);
        circleCanvas.clipPath(circlePath);
        circleCanvas.drawBitmap(scaledProfile, 0, 0, null);
        canvas.drawBitmap(circularBitmap, 15, 15, null);

        int dotX = width / 2;
        int dotY = height - 14; // just below the rounded icon

        paint.setColor(Color.WHITE);
        canvas.drawCircle(dotX, dotY, 12, paint);

        paint.setColor(Color.BLUE);
        canvas.drawCircle(dotX, dotY, 8, paint);

        return combined;
    }


    /**
     * Runs on the UI thread from the play button; it removes the previous moving marker so only
     * one is ever shown.
     */
    private void playUserPath() {
        if (playbackMarker != null) {
            playbackMarker.remove();
            playbackMarker = null;
        }

        Bitmap customMarker = createMarkerWithDot(profileBitmap);

        if (!filteredPoints.isEmpty()) {
            runOnUiThread(() -> {
                mMap.animateCamera(CameraUpdateFactory.newLatLng(filteredPoints.get(0)));
                playbackSeekBar.setProgress(0);
                // The maximum is size minus one, so the step indices 0 to size minus one span the
                // bar: five points give a maximum of 4.
                playbackSeekBar.setMax(filteredPoints.size() - 1);
            });
        }

        // Geocoder lookups are blocking, so they are made on the playback thread below rather than
        // here.
        Geocoder geocoder = new Geocoder(History.this, Locale.getDefault());

        // Playback works on copies, so a later fetch that replaces the shared lists does not
        // change the points being walked.
        List<LatLng> localPoints = new ArrayList<>(filteredPoints);
        List<String> localTimes = new ArrayList<>(timeList);

        // playback walks the points in reverse order
        Collections.reverse(localPoints);
        Collections.reverse(localTimes);

        playThread = new Thread(() -> {
            // isPlaying is checked before each step, so a stop press ends the loop at the next
            // step even if the interrupt arrives outside the sleep.
            for (int i = 0; i < localPoints.size() && isPlaying; i++) {
                LatLng point = localPoints.get(i);
                // The two copies come from lists filled in step, so this fallback gives an empty
                // time only if their sizes ever differ.
                String time = localTimes.size() > i ? localTimes.get(i) : "";
                String address = "Address not found";

                try {
                    // One reverse lookup per point, asking for a single result; an I/O failure or
                    // an empty result leaves "Address not found".
                    List<Address> addresses = geocoder.getFromLocation(point.latitude, point.longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        address = addresses.get(0).getAddressLine(0);
                    }
                } catch (IOException e) {
                    Log.e("GEOCODER", "Address fetch failed", e);
                }

                // Six decimals give about 0.1 m of precision, e.g. 12.971599.
                String latlngText = String.format("Lat: %.6f, Lng: %.6f", point.latitude, point.longitude);
                String timeText = "Time: " + time;
                // Effectively final copies so the UI lambda below can capture the values of this
                // step.
                String finalAddress = address;
                int finalIndex = i;

                runOnUiThread(() -> {
                    // The first step creates the marker; later steps only move it. The anchor
                    // places the center of the 110 by 138 pin on the point.
                    if (playbackMarker == null) {
                        playbackMarker = mMap.addMarker(new MarkerOptions()
                                .position(point)
                                .icon(BitmapDescriptorFactory.fromBitmap(customMarker))
                                .anchor(0.5f, 0.5f));
                    } else {
                        playbackMarker.setPosition(point);
                    }
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(point));
                    playLatLngText.setText(latlngText);
                    playTimeText.setText(timeText);
                    playLocationText.setText("Address: " + finalAddress);
                    // The index is into the reversed list, so progress 0 is the day's last kept
                    // point.
                    playbackSeekBar.setProgress(finalIndex);
                });

                try {
                    // Each point is shown for 800 ms plus its geocoding time: ten points take at
                    // least 8 s.
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    // An interrupt from the stop button ends the loop at once.
                    break;
                }
            }

            // Runs after every kind of exit (end of list, stop flag or interrupt), so the button
            // always returns to Play.
            runOnUiThread(() -> {
                isPlaying = false;
                playButtonText.setText("Play");
            });
        });

        playThread.start();
    }

    /**
     * Both pickers open on today. The chosen days live in one-element arrays because the lambdas
     * cannot reassign local variables; each pick also shows the day in its field.
     */
    private void showDownloadPDFDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_download_pdf, null);

        EditText fromDateInput = view.findViewById(R.id.from_date);
        EditText toDateInput = view.findViewById(R.id.to_date);
        Button downloadButton = view.findViewById(R.id.download_pdf_btn);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        final String[] fromDate = {null};
        final String[] toDate = {null};

        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(History.this)
                .setView(view)
                .create();

        fromDateInput.setOnClickListener(v -> {
            new DatePickerDialog(History.this, (view1, y, m, d) -> {
                fromDate[0] = String.format("%04d-%02d-%02d", y, m + 1, d);
                fromDateInput.setText(fromDate[0]);
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        toDateInput.setOnClickListener(v -> {
            new DatePickerDialog(History.this, (view1, y, m, d) -> {
                toDate[0] = String.format("%04d-%02d-%02d", y, m + 1, d);
                toDateInput.setText(toDate[0]);
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        downloadButton.setOnClickListener(v -> {
            // Only presence is checked. A from day after the to day passes here but matches no
            // record, which ends in the "No data in selected range" message.
            if (fromDate[0] == null || toDate[0] == null) {
                Toast.makeText(this, "Select both dates", Toast.LENGTH_SHORT).show();
                return;
            }

            dialog.dismiss();
            fetchAndGeneratePDF(fromDate[0], toDate[0]);
        });

        dialog.show();
    }

    /**
     * Fetches the full history again, keeps records whose day falls in the inclusive range, and
     * hands them to generatePDFReport on the network thread.
     */
    private void fetchAndGeneratePDF(String fromDate, String toDate) {
        if (userId == null || userId.isEmpty()) {
            Toast.makeText(this, "User ID not provided", Toast.LENGTH_SHORT).show();
            return;
        }

        // API_URL returns the member's full history, which the report filters by date.
        Request request = new Request.Builder().url(API_URL).build();

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A network failure is reported to the user; a non-success status below is closed
                // without a message.
                runOnUiThread(() -> Toast.makeText(History.this, "Failed to fetch data", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }

                try {
                    String json = response.body().string();
                    JSONObject obj = new JSONObject(json);
                    JSONObject user = obj.getJSONObject("user");
                    String name = user.optString("name", "N/A");
                    String email = user.optString("email", "N/A");
                    String imgUrl = user.optString("profile_image", "");
                    JSONArray locations = obj.getJSONArray("locations");

                    // These formats use the device's zone for both parse and format, so each
                    // record's day is the day written in its text, as on the map.
                    SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                    List<String> logs = new ArrayList<>();

                    for (int i = 0; i < locations.length(); i++) {
                        JSONObject loc = locations.getJSONObject(i);
                        String fullDate = loc.optString("created_at", "").trim();
                        // A record with an empty or malformed created_at is left out of the report.
                        Date dt;
                        try {
                            // An empty or malformed created_at throws ParseException and the
                            // record is skipped.
                            dt = apiFormat.parse(fullDate);
                        } catch (ParseException e) {
                            continue;
                        }
                        String onlyDate = outputFormat.format(dt);

                        // Plain string comparison on yyyy-MM-dd is calendar order, and both ends
                        // are inclusive, so records on the from day and the to day are both
                        // reported.
                        if (onlyDate.compareTo(fromDate) >= 0 && onlyDate.compareTo(toDate) <= 0) {
                            String log = "Time: " + fullDate + "\n"
                                    + "Latitude: " + loc.optString("latitude", "N/A") + "\n"
                                    + "Longitude: " + loc.optString("longitude", "N/A") + "\n"
                                    + "Address: " + loc.optString("location", "N/A") + "\n-------------------------";
                            // Each entry becomes one paragraph: time, coordinates, the record's
                            // stored location text, and a divider line.
                            logs.add(log);
                        }
                    }

                    if (logs.isEmpty()) {
                        runOnUiThread(() -> Toast.makeText(History.this, "No data in selected range", Toast.LENGTH_SHORT).show());
                        return;
                    }

                    // Written on this network thread, as the report fetches the profile image;
                    // its messages and the share go to the UI thread.
                    generatePDFReport(fromDate, toDate, logs, name, email, imgUrl);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Writes into a Reports folder in the app's external files directory, which needs no storage
     * permission. The file name is built from the range, so repeating a range overwrites the
     * earlier report.
     */
    private void generatePDFReport(String fromDate, String toDate, List<String> logs, String name, String email, String imageUrl) {
        try {
            File dir = new File(getExternalFilesDir(null), "Reports");
            if (!dir.exists()) dir.mkdirs();

            String fileName = "Location_History_" + fromDate + "_to_" + toDate + ".pdf";
            File file = new File(dir, fileName);
            OutputStream out = new FileOutputStream(file);

            Document document = new Document();
            PdfWriter.getInstance(document, out);
            document.open();

            document.add(new Paragraph("User Name: " + name));
            document.add(new Paragraph("Email: " + email));

            if (imageUrl != null && !imageUrl.isEmpty()) {
                try {
                    // Downloads the image from its URL synchronously, one reason this runs off the
                    // UI thread; any failure only drops the image from the report.
                    Image img = Image.getInstance(new URL(imageUrl));
                    img.scaleToFit(100f, 100f);
                    document.add(img);
                } catch (Exception e) {
                    e.printStackTrace(); // image load failed
                }
            }

            document.add(new Paragraph("Location History Report"));
            document.add(new Paragraph("Date Range: " + fromDate + " to " + toDate));
            document.add(new Paragraph("--------------------------------------------------"));

            for (String entry : logs) {
                document.add(new Paragraph(entry));
            }

            // The document is closed before the stream, because closing the document is what
            // finishes writing the PDF into the stream.
            document.close();
            out.close();

            // The toast and the share chooser need the UI thread; the path shown is the absolute
            // file location.
            runOnUiThread(() -> {
                Toast.makeText(this, "PDF saved: " + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                sharePDFFile(file);
            });

        } catch (Exception e) {
            // Any failure here, including opening the file, gives the same failure message.
            runOnUiThread(() -> Toast.makeText(this, "PDF generation failed", Toast.LENGTH_SHORT).show());
            e.printStackTrace();
        }
    }

    private void sharePDFFile(File file) {
        // getUriForFile throws unless a FileProvider with the authority package name plus
        // ".fileprovider" is declared and its configured paths cover the Reports folder.
        Uri fileUri = FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider", file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // Grants the receiving app read access to the content URI, which it cannot open otherwise.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share PDF via"));
    }
}
