/*
 * Lets the signed-in user find another user by email or phone number and send them a friend
 * request. The search button posts the trimmed input to a lookup endpoint. A successful answer
 * fills the result card and stores the found address in receiverEmail. The send button needs that
 * address and posts it together with the sender's email, which is read from shared preferences.
 * Emptying the search box wipes the card and receiverEmail. Both calls go through one OkHttp
 * client with Firebase Performance tracing, and all view updates are posted back to the UI thread.
 */
package com.garravel.eemot;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriend extends AppCompatActivity {
    EditText searchInput;
    LinearLayout searchBtn, sendRequestBtn;
    ProgressDialog loading;

    ImageView resultImage;
    TextView resultName, resultEmail, resultPhone;

    /**
     * One client serves both the lookup and the friend request, so both calls share its connection
     * pool.
     */
    OkHttpClient client = new OkHttpClient();

    /**
     * senderEmail is loaded once in onCreate. receiverEmail starts empty, is set by a successful
     * lookup and is cleared when the search box is emptied. The send button treats an empty
     * receiverEmail as no user found yet.
     */
    String senderEmail = "";
    String receiverEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend);

        RelativeLayout rootView = findViewById(R.id.main);
        // Pads the root by the system bar heights so the content stays clear of the status and
        // navigation bars. The insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            v.setPadding(
                    0,
                    insets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
                    0,
                    insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            );
            return insets;
        });

        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ColorWhite));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.ColorWhite));
        // The light status bar flag makes the status icons dark so they show on the white bar.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        );

        searchInput = findViewById(R.id.searchInput);
        searchBtn = findViewById(R.id.searchBtnLayout);
        sendRequestBtn = findViewById(R.id.send_button);
        resultImage = findViewById(R.id.resultImage);
        resultName = findViewById(R.id.resultName);
        resultEmail = findViewById(R.id.resultEmail);
        resultPhone = findViewById(R.id.resultPhone);

        SharedPreferences pref = getSharedPreferences("Locator_App", MODE_PRIVATE);
        // If no email is stored, the sender is an empty string and is sent in the request as it
        // is.
        senderEmail = pref.getString("email", "");

        // This dialog cannot be cancelled, so it stays up until the friend request call dismisses
        // it. Only sendFriendRequest shows it.
        loading = new ProgressDialog(this);
        loading.setMessage("Please wait...");
        loading.setCancelable(false);

        findViewById(R.id.back_image).setOnClickListener(view -> finish());

        findViewById(R.id.phonebookButton).setOnClickListener(view -> {
            Intent intent = new Intent(AddFriend.this, Phonebook.class);
            startActivity(intent);
        });

        findViewById(R.id.create_user).setOnClickListener(view -> {
            Intent intent = new Intent(AddFriend.this, CreateUser.class);
            startActivity(intent);
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a blank box resets the card and the stored address. Typing a new value
                // leaves the old result on screen until the next search.
                if (s.toString().trim().isEmpty()) {
                    resultName.setText("");
                    resultEmail.setText("");
                    resultPhone.setText("");
                    resultImage.setImageResource(R.drawable.profile);
                    receiverEmail = "";
                }
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        searchBtn.setOnClickListener(view -> {
            // Input that is blank or only whitespace is rejected before any request is made.
            String identifier = searchInput.getText().toString().trim();
            if (TextUtils.isEmpty(identifier)) {
                Toast.makeText(this, "Enter email or phone number", Toast.LENGTH_SHORT).show();
                return;
            }

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard so the result card is not covered when the answer arrives.
            if (imm != null) imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

            fetchUser(identifier);
        });

        sendRequestBtn.setOnClickListener(view -> {
            // Refuses to send until a lookup has stored a receiver address.
            if (TextUtils.isEmpty(receiverEmail)) {
                Toast.makeText(this, "Search user first", Toast.LENGTH_SHORT).show();
                return;
            }
            sendFriendRequest(senderEmail, receiverEmail);
        });
    }

    /**
     * Posts the identifier as a form field named identifier and expects JSON holding a boolean
     * success and a data object. No progress dialog is shown during this call; the only feedback
     * is the filled card or a toast.
     */
    private void fetchUser(String identifier) {
        RequestBody formBody = new FormBody.Builder()
                .add("identifier", identifier)
                .build();

        Request request = new Request.Builder()
                .url("https://api.example/api/v1/user-by-identifier")
                .post(formBody)
                .build();

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(AddFriend.this, "Network error", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp runs this callback on a background thread, so every toast and view change
                // below is wrapped in runOnUiThread.
                String responseData = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // A missing success key counts as false. For example, {"success":false} and {}
                    // both show "User not found".
                    boolean success = jsonObject.optBoolean("success", false);

                    if (!success) {
                        runOnUiThread(() -> Toast.makeText(AddFriend.this, "User not found", Toast.LENGTH_SHORT).show());
                        return;
                    }

                    // getJSONObject throws when data is absent, and the catch then reports a
                    // parsing error. Missing fields inside data fall back to N/A or to an empty
                    // string instead.
                    JSONObject user = jsonObject.getJSONObject("data");

                    String name = user.optString("name", "N/A");
                    // If the reply has no email, receiverEmail becomes empty, and the send button
                    // keeps refusing even though a name is shown.
                    receiverEmail = user.optString("email", "");
                    String phone = user.optString("phone_number", "N/A");

                    JSONObject profilePhoto = user.optJSONObject("profile_photo");
                    // imageUrl stays null when there is no profile_photo object or url, and Glide
                    // then shows the profile placeholder.
                    String imageUrl = profilePhoto != null ? profilePhoto.optString("url", null) : null;

                    runOnUiThread(() -> {
                        // An answer that arrives after the screen is gone is dropped; Glide refuses
                        // a destroyed activity.
                        if (isDestroyed()) return;
                        resultName.setText(name);
                        resultEmail.setText(receiverEmail);
                        resultPhone.setText(phone);

                        Glide.with(AddFriend.this)
                                .load(imageUrl)
                                .placeholder(R.drawable.profile)
                                .into(resultImage);
                    });

                } catch (Exception e) {
                    runOnUiThread(() -> Toast.makeText(AddFriend.this, "Parsing error", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    /**
     * Shows the blocking dialog, then posts a JSON body holding sender_email and receiver_email.
     * Every path through this method and its callbacks dismisses the dialog again.
     */
    private void sendFriendRequest(String senderEmail, String receiverEmail) {
        loading.show();
        JSONObject json = new JSONObject();
        try {
            json.put("sender_email", senderEmail);
            json.put("receiver_email", receiverEmail);
        } catch (JSONException e) {
            e.printStackTrace();
            loading.dismiss();
            return;
        }

        // The body is sent as raw JSON with an application/json content type, unlike the
        // form-encoded lookup.
        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json"));

        Request request = new Request.Builder()
                .url("https://api.example/api/v1/friend-request/send-by-email")
                .post(body)
                .build();

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    loading.dismiss();
                    Toast.makeText(AddFriend.this, "Request failed", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                // The dialog is closed before parsing, so it is gone whether the reply reports
                // success, an error or cannot be parsed.
                loading.dismiss();
                try {
                    JSONObject obj = new JSONObject(responseData);
                    // The presence of a success key, not its value, marks the request as sent, and
                    // its string becomes the toast text. Any other reply shows its error string or
                    // a fixed fallback.
                    if (obj.has("success")) {
                        runOnUiThread(() -> {
                            Toast.makeText(AddFriend.this, obj.optString("success"), Toast.LENGTH_SHORT).show();

                            // FriendSendList activity पर जाएं
                            Intent intent = new Intent(AddFriend.this, FriendSendList.class);
                            startActivity(intent);
                            // Finishing removes this screen, so going back from the sent-requests
                            // list skips the search.
                            finish();
                        });
                    } else {
                        String error = obj.optString("error", "Failed to send request.");
                        runOnUiThread(() -> Toast.makeText(AddFriend.this, error, Toast.LENGTH_SHORT).show());
                    }
                } catch (Exception e) {
                    runOnUiThread(() -> Toast.makeText(AddFriend.this, "Response parsing error", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }
}
