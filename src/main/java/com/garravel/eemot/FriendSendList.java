/*
 * Lists the friend requests the user has sent, with counters for friends, sent requests and
 * incoming requests. onCreate styles the window, wires the navigation buttons, binds the adapter
 * to sendList and reads the user id from SharedPreferences. When the id is present it starts two
 * independent asynchronous GET requests: fetchSentRequests fills the list and fetchFriendCounts
 * fills the three counters. Their callbacks run off the main thread and finish in no fixed order,
 * so every view or list change is posted with runOnUiThread.
 */
package com.garravel.eemot;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendSendList extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FriendSendAdapter adapter;
    /**
     * The adapter holds this same list object, so it is only cleared or refilled inside
     * runOnUiThread and followed by notifyDataSetChanged.
     */
    private List<FriendSendModel> sendList = new ArrayList<>();
    /**
     * A single client is shared by both requests.
     */
    private final OkHttpClient client = new OkHttpClient();

    private String userId;
    private TextView friendCountText, sentCountText, incomingCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_send_list);

        // Window Insets for status/navigation bars
        RelativeLayout parent = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(parent, (v, insets) -> {
            // The top and bottom insets become padding so the content does not sit under the
            // status or navigation bar.
            v.setPadding(0, insets.getSystemWindowInsetTop(), 0, insets.getSystemWindowInsetBottom());
            // Consuming the insets stops child views from applying the same padding again.
            return insets.consumeSystemWindowInsets();
        });

        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ColorWhite));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.ColorWhite));
        // The light flags draw the bar icons dark so they stay visible on the white bars.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        // Back button
        findViewById(R.id.back_image).setOnClickListener(v -> finish());

        // Navigation buttons
        findViewById(R.id.add_friend).setOnClickListener(v -> startActivity(new Intent(this, AddFriend.class)));
        findViewById(R.id.my_friend).setOnClickListener(v -> startActivity(new Intent(this, MyFriend.class)));
        findViewById(R.id.friend_received).setOnClickListener(v -> startActivity(new Intent(this, FriendRequestList.class)));

        // RecyclerView
        recyclerView = findViewById(R.id.friendSendRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FriendSendAdapter(this, sendList);
        recyclerView.setAdapter(adapter);

        // Initialize count views
        friendCountText = findViewById(R.id.friendCountText);
        sentCountText = findViewById(R.id.sentCountText);
        incomingCountText = findViewById(R.id.incomingCountText);

        // Get User ID
        SharedPreferences prefs = getSharedPreferences("Locator_App", MODE_PRIVATE);
        // The empty default means a missing id takes the else branch below and no request is sent.
        userId = prefs.getString("id", "");

        if (!userId.isEmpty()) {
            fetchSentRequests();
            fetchFriendCounts(); // fetch counts for all categories
        } else {
            Toast.makeText(this, "User ID not found", Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchFriendCounts() {
        // The id is appended to the path as it is stored.
        String url = "https://app-service.example/api/v1/friend-count-summary/" + userId;
        Request request = new Request.Builder().url(url).get().build();

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> Toast.makeText(FriendSendList.this, "Failed to fetch friend counts", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // On a non-2xx status the body is closed and the method returns without a message,
                // so the counters keep whatever the layout shows.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }

                try {

                    // string() reads the whole body and closes it, so no separate close is needed
                    // on this path.
                    String jsonString = response.body().string();
                    JSONObject jsonObject = new JSONObject(jsonString);

                    // optInt falls back to 0 for each missing key. For example, a body of
                    // {"friend_count":3} shows 3, 0 and 0.
                    int friendCount = jsonObject.optInt("friend_count", 0);
                    int sentRequestCount = jsonObject.optInt("sent_request_count", 0);
                    int incomingRequestCount = jsonObject.optInt("incoming_request_count", 0);

                    runOnUiThread(() -> {
                        friendCountText.setText(String.valueOf(friendCount));
                        sentCountText.setText(String.valueOf(sentRequestCount));
                        incomingCountText.setText(String.valueOf(incomingRequestCount));
                    });

                } catch (JSONException e) {
                    // Only JSON errors are caught here. The counters stay unchanged and a toast is
                    // shown.
                    runOnUiThread(() -> Toast.makeText(FriendSendList.this, "Count parsing error", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    private void fetchSentRequests() {
        String url = "https://app-service.example/api/v1/friend-request/sent-list/" + userId;
        // The builder defaults to GET.
        Request request = new Request.Builder().url(url).build();

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> Toast.makeText(FriendSendList.this, "Network error", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Unlike the count request, a non-2xx status here shows a toast.
                if (!response.isSuccessful()) {
                    response.close();
                    runOnUiThread(() -> Toast.makeText(FriendSendList.this, "Server error", Toast.LENGTH_SHORT).show());
                    return;
                }

                try {
                    String jsonString = response.body().string();
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // optJSONArray returns null when sent_to is missing or is not an array, and
                    // that case goes to the empty branch below.
                    JSONArray sentToArray = jsonObject.optJSONArray("sent_to");

                    // Filled here and swapped in on the UI thread, so a repeated fetch does not
                    // duplicate rows, and an item that throws below leaves the shown rows as they
                    // were.
                    List<FriendSendModel> loaded = new ArrayList<>();

                    if (sentToArray != null && sentToArray.length() > 0) {
                        for (int i = 0; i < sentToArray.length(); i++) {
                            JSONObject item = sentToArray.getJSONObject(i);

                            JSONObject profileObj = item.optJSONObject("profile_photo");
                            // The photo URL is nested under profile_photo.url. When either level
                            // is missing it stays null, so the adapter shows the default image.
                            String profileUrl = (profileObj != null) ? profileObj.optString("url", null) : null;

                            // Only phone_number is optional, defaulting to an empty string. A
                            // missing id, name, email, status or sent_at makes getInt or getString
                            // throw JSONException and jumps to the catch.
                            FriendSendModel model = new FriendSendModel(
                                    item.getInt("id"),
                                    item.getString("name"),
                                    item.getString("email"),
                                    item.optString("phone_number", ""),
                                    profileUrl,
                                    item.getString("status"),
                                    item.getString("sent_at")
                            );

                            loaded.add(model);
                        }
                        // The old rows are replaced with the parsed rows in one step on the UI
                        // thread.
                        runOnUiThread(() -> {
                            sendList.clear();
                            sendList.addAll(loaded);
                            adapter.notifyDataSetChanged();
                        });
                    } else {
                        // An empty or missing array still clears the list, so rows from an earlier
                        // load do not linger.
                        runOnUiThread(() -> {
                            sendList.clear();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(FriendSendList.this, "No sent requests found", Toast.LENGTH_SHORT).show();
                        });
                    }

                } catch (JSONException e) {
                    // Only JSON errors reach here. The list keeps its previous rows.
                    runOnUiThread(() -> Toast.makeText(FriendSendList.this, "Parsing error", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }
}
