/*
 * Lets the signed-in user move licences from their own stock to another user. Tapping the licence
 * field fetches the user's stock and opens a multi-choice dialog, whose ticks build up in
 * selectedLicences. Searching by email or phone fetches a user, and confirming that user stores
 * their id in selectedUserId. The transfer button needs both to be set and asks for confirmation.
 * It then sends one JSON POST per selected licence and counts the asynchronous replies on the UI
 * thread until checkTransferCompletion sees every request finished and reports the result.
 */
package com.garravel.eemot;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferLicence extends AppCompatActivity {

    private static final String TAG = "TransferLicence";

    private EditText licenceIdInput, newUserIdInput;
    private LinearLayout transferButtonLayout;
    private ImageView gifImage;
    /**
     * userId is the signed-in user's id, read from preferences in onCreate. selectedUserId stays 0
     * until a looked-up user is confirmed, and transferLicences treats 0 as no recipient chosen.
     */
    private int userId,selectedUserId = 0;

    /**
     * Holds the stock rows from the last successful fetch. Position i in the picker dialog indexes
     * straight into this list, so the list is replaced in full just before each new dialog is
     * built.
     */
    private ArrayList<JSONObject> availableLicences = new ArrayList<>();
    /**
     * Licences ticked so far. Entries are matched by their "id" field rather than by object
     * identity, so ticks survive a refetch that produces new JSONObject instances.
     */
    private ArrayList<JSONObject> selectedLicences = new ArrayList<>();
    private static final String BASE_API = "https://api.device-portal.example/api/v1";
    /**
     * The signed-in user's id is appended as the last path segment.
     */
    private static final String STOCK_API = BASE_API + "/stock-by-user/";
    private static final String TRANSFER_API = BASE_API + "/transfer-licence";

    private ImageView searchUserBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_licence);

        // Pads the root by the system bar insets so content sits between the status and navigation
        // bars. The insets are then consumed so child views do not apply them again.
        RelativeLayout mainLayout = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (v, insets) -> {
            v.setPadding(0, insets.getSystemWindowInsetTop(), 0, insets.getSystemWindowInsetBottom());
            return insets.consumeSystemWindowInsets();
        });

        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ColorWhite));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.ColorWhite));
        // The light-bar flags make the bar icons dark so they stay visible on the white bars set
        // just above.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        );

        findViewById(R.id.back_image).setOnClickListener(v -> finish());

        findViewById(R.id.create_user).setOnClickListener(v ->
                startActivity(new Intent(this, CreateUser.class)));


        gifImage = findViewById(R.id.gifImage);
        Glide.with(this)
                .asGif()
                .load(R.drawable.card_animation)
                .into(gifImage);

        licenceIdInput = findViewById(R.id.licenceIdInput);
        newUserIdInput = findViewById(R.id.newUserIdInput);
        transferButtonLayout = findViewById(R.id.transferButtonLayout);

        // The user id is stored as a string under "id". When it is absent, the default "0" parses
        // to 0, and that value is what goes into the stock URL.
        SharedPreferences prefs = getSharedPreferences("Locator_App", MODE_PRIVATE);
        String idStr = prefs.getString("id", "0");
        userId = Integer.parseInt(idStr);

        // The field is not focusable, so tapping it opens the licence picker instead of the
        // keyboard. Its text is set only by the picker's OK button.
        licenceIdInput.setFocusable(false);
        licenceIdInput.setOnClickListener(v -> fetchAndShowLicences());
        transferButtonLayout.setOnClickListener(v -> transferLicences());
        searchUserBtn = findViewById(R.id.searchUserBtn);

        // The trimmed input is sent as an email or phone identifier. An empty field only shows a
        // hint and makes no request.
        searchUserBtn.setOnClickListener(v -> {
            String input = newUserIdInput.getText().toString().trim();
            if (!input.isEmpty()) {
                fetchUser(input);
            } else {
                Toast.makeText(TransferLicence.this, "Enter email or phone to search", Toast.LENGTH_SHORT).show();
            }
        });



    }

    /**
     * Fetches the signed-in user's stock asynchronously. The callback runs off the UI thread, so
     * every toast and the dialog are posted through runOnUiThread. A non-empty "data" array
     * replaces availableLicences and opens the picker. A missing or empty array, a parse error or
     * a non-2xx status each end in a toast instead.
     */
    private void fetchAndShowLicences() {
        OkHttpClient client = new OkHttpClient();
        String url = STOCK_API + userId;

        Request request = new Request.Builder().url(url).build();
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(TransferLicence.this, "Failed to fetch licences", Toast.LENGTH_SHORT).show());
                Log.e(TAG, "API Error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        JSONArray data = json.optJSONArray("data");

                        // optJSONArray returns null when "data" is absent or is not an array. That
                        // case is handled like an empty list, so the previous availableLicences
                        // stay untouched.
                        if (data != null && data.length() != 0) {
                            availableLicences.clear();

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject licence = data.getJSONObject(i);
                                availableLicences.add(licence);
                            }

                            runOnUiThread(() -> showLicencePopup());

                        } else {
                            runOnUiThread(() -> Toast.makeText(TransferLicence.this, "No licence found", Toast.LENGTH_SHORT).show());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(TransferLicence.this, "Parsing error", Toast.LENGTH_SHORT).show());
                    }
                } else {
                    // This path never reads the body, so it is closed here; the status code is
                    // still shown in the toast.
                    response.close();
                    runOnUiThread(() -> Toast.makeText(TransferLicence.this, "Failed to load data: " + response.code(), Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    /**
     * Builds a multi-choice dialog from availableLicences, where item i matches list index i.
     * Items whose "id" already appears in selectedLicences start ticked, so reopening the picker
     * shows earlier choices.
     */
    private void showLicencePopup() {
        if (availableLicences.isEmpty()) {
            Toast.makeText(TransferLicence.this, "No licences found", Toast.LENGTH_SHORT).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(TransferLicence.this);
        builder.setTitle("Select Licences");
        String[] licenceList = new String[availableLicences.size()];
        boolean[] checkedList = new boolean[availableLicences.size()];

        for (int i = 0; i < availableLicences.size(); i++) {
            JSONObject licenceContainer = availableLicences.get(i);
            // Each stock row nests its details two levels down, under licence then licence again.
            // If either level is missing, the label falls back to the row's licence_id.
            JSONObject innerLicence = licenceContainer.optJSONObject("licence");

            if (innerLicence != null) {
                JSONObject licence = innerLicence.optJSONObject("licence");
                if (licence != null) {
                    String licenceNumber = licence.optString("licence_number");
                    String title = licence.optString("title");
                    String validity = licence.optString("validity");

                    // Example: licence_number "A12", title "Basic" and validity "12" give the
                    // label "A12 | Basic | 12M".
                    licenceList[i] = licenceNumber + " | " + title + " | " + validity + "M";

                    for (JSONObject selected : selectedLicences) {
                        if (selected.optInt("id") == licenceContainer.optInt("id")) {
                            checkedList[i] = true;
                            break;
                        }
                    }
                } else {
                    licenceList[i] = "Licence ID: " + licenceContainer.optInt("licence_id");
                }
            } else {
                licenceList[i] = "Licence ID: " + licenceContainer.optInt("licence_id");
            }
        }

        // Updates selectedLicences as each box changes, so Cancel does not undo ticks made in this
        // dialog. An id already present is not added twice, and unticking removes the stored entry
        // with that id.
        builder.setMultiChoiceItems(licenceList, checkedList, (dialog, which, isChecked) -> {
            JSONObject selectedItem = availableLicences.get(which);
            try {
                boolean found = false;
                for (JSONObject licence : selectedLicences) {
                    if (licence.getInt("id") == selectedItem.getInt("id")) {
                        found = true;
                        if (!isChecked) {
                            // The break that follows at once stops the for-each iterator from
                            // advancing over a list that has just changed.
                            selectedLicences.remove(licence);
                        }
                        break;
                    }
                }
                if (isChecked && !found) {
                    selectedLicences.add(selectedItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        // Only the count is shown, e.g. "2 selected". The chosen rows stay in selectedLicences for
        // the transfer.
        builder.setPositiveButton("OK", (dialog, which) -> {
            licenceIdInput.setText(selectedLicences.size() + " selected");
        });

        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * POSTs the identifier as a form field. When the reply carries success true, the user's
     * details are extracted and the confirmation popup opens on the UI thread. A missing name,
     * email or phone shows "N/A". A missing or null profile_photo leaves the image URL empty.
     */
    private void fetchUser(String identifier) {
        OkHttpClient client = new OkHttpClient();
        String url = BASE_API + "/user-by-identifier";

        RequestBody formBody = new FormBody.Builder()
                .add("identifier", identifier)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(TransferLicence.this, "Network error", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked; the outcome rests only on the body's success
                // flag. A body that is not JSON ends in the "Parsing error" toast.
                String res = response.body().string();
                try {
                    JSONObject json = new JSONObject(res);
                    if (json.optBoolean("success", false)) {
                        JSONObject userData = json.getJSONObject("data");
                        String name = userData.optString("name", "N/A");
                        String email = userData.optString("email", "N/A");
                        String phone = userData.optString("phone_number", "N/A");
                        // optInt gives 0 when "id" is absent, and 0 is the value transferLicences
                        // reads as no user chosen.
                        int foundUserId = userData.optInt("id");
                        String imageUrl = "";

                        if (userData.has("profile_photo") && !userData.isNull("profile_photo")) {
                            JSONObject profilePhoto = userData.getJSONObject("profile_photo");
                            imageUrl = profilePhoto.optString("url", "");
                        }

                        // Copied into an effectively final local so the lambda can capture it,
                        // because imageUrl is reassigned above.
                        String finalImageUrl = imageUrl;
                        runOnUiThread(() -> {
                            // Dropped when the screen is gone; Glide refuses a destroyed activity.
                            if (isDestroyed()) return;
                            showUserPopup(foundUserId,name, email, phone, finalImageUrl);

                        });
                    } else {
                        runOnUiThread(() -> Toast.makeText(TransferLicence.this, "User not found", Toast.LENGTH_SHORT).show());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(TransferLicence.this, "Parsing error", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    /**
     * Shows the found user's name, email, phone and photo for confirmation. Only "Correct" commits
     * the choice, by setting selectedUserId and writing the name into the recipient field. Cancel
     * leaves any earlier choice in place.
     */
    private void showUserPopup(int foundUserId,String name, String email, String phone, String imageUrl) {

        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.user_popup, null);

        TextView nameText = popupView.findViewById(R.id.popupName);
        TextView emailText = popupView.findViewById(R.id.popupEmail);
        TextView phoneText = popupView.findViewById(R.id.popupPhone);
        ImageView popupImage = popupView.findViewById(R.id.popupImage);

        nameText.setText(name);
        emailText.setText(email);
        phoneText.setText(phone);


        Glide.with(this).load(imageUrl).placeholder(R.drawable.profile).into(popupImage);

        new AlertDialog.Builder(this)
                .setTitle("Confirm User")
                .setView(popupView)
                .setPositiveButton("Correct", (dialog, which) -> {
                    selectedUserId = foundUserId;
                    newUserIdInput.setText(name);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * The guards run in order, licences first and then recipient, and each stops with a toast.
     * Nothing is sent until the user confirms the irreversible move, which then calls
     * proceedWithTransfer.
     */
    private void transferLicences() {
        if (selectedLicences.isEmpty()) {
            Toast.makeText(TransferLicence.this, "Please select licences", Toast.LENGTH_SHORT).show();
            return;
        }

        if (selectedUserId == 0) {
            Toast.makeText(TransferLicence.this, "Please select a user", Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(TransferLicence.this)
                .setTitle("Are you sure?")
                .setMessage("The selected licences will be permanently moved from your stock to the selected user's stock. This action cannot be undone.")
                .setPositiveButton("Transfer", (dialog, which) -> {
                    proceedWithTransfer();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Sends one request per selected licence on a shared client. The counters are one-element
     * arrays so the callbacks can change them, and every update runs on the UI thread so
     * increments cannot race. Each licence counts as completed exactly once, whether it is
     * skipped, fails to build, fails on the network or gets a response. That way completedCount
     * reaches totalCount and the summary is reported once.
     */
    private void proceedWithTransfer() {
        OkHttpClient client = new OkHttpClient();
        int totalCount = selectedLicences.size();
        final int[] completedCount = {0};
        final int[] successCount = {0};

        for (JSONObject licence : selectedLicences) {
            try {
                // A row lacking licence_id gets a toast instead of a request.
                if (!licence.has("licence_id")) {
                    Toast.makeText(TransferLicence.this, "Licence ID missing", Toast.LENGTH_SHORT).show();
                    // Counted as finished, so the outcome is still reported.
                    checkTransferCompletion(++completedCount[0], successCount[0], totalCount);
                    continue;
                }

                int licenceId = licence.getInt("licence_id");

                JSONObject postData = new JSONObject();
                // The JSON body pairs the stock row's licence_id with the confirmed recipient's
                // id.
                postData.put("licence_id", licenceId);
                postData.put("new_user_id", selectedUserId);

                RequestBody body = RequestBody.create(
                        postData.toString(),
                        MediaType.parse("application/json")
                );

                Request request = new Request.Builder()
                        .url(TRANSFER_API)
                        .post(body)
                        .build();

                FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(() -> {
                            completedCount[0]++;
                            Toast.makeText(TransferLicence.this,
                                    "Transfer failed: " + e.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                            checkTransferCompletion(completedCount[0], successCount[0], totalCount);
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The body is never read, so the response is closed at once; success is
                        // decided from the status code alone.
                        response.close();
                        runOnUiThread(() -> {
                            completedCount[0]++;

                            // Any 2xx status counts as success.
                            if (response.isSuccessful()) {
                                successCount[0]++;
                            }

                            checkTransferCompletion(completedCount[0], successCount[0], totalCount);
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(TransferLicence.this, "Invalid data", Toast.LENGTH_SHORT).show();
                checkTransferCompletion(++completedCount[0], successCount[0], totalCount);
            }
        }
    }

    // Reports the overall result once every transfer request has finished
    private void checkTransferCompletion(int completed, int successful, int total) {
        // Runs after each finished request with the running counts and acts only when completed
        // equals total. Example: 3 licences with 2 successes show "2 of 3 licences transferred"
        // and the screen stays open. Only a full success closes the screen with finish().
        if (completed == total) {
            if (successful == total) {
                Toast.makeText(TransferLicence.this, "Licences transferred successfully", Toast.LENGTH_LONG).show();
                finish();
            } else if (successful == 0) {
                Toast.makeText(TransferLicence.this, "All transfers failed", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(TransferLicence.this,
                        successful + " of " + total + " licences transferred",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
