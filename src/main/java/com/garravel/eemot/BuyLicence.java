/*
 * Lets the user pick one or more unused licences from stock and pay for them, either online
 * through Razorpay Checkout or from the in-app wallet. On start it loads the stock list in the
 * background and keeps only entries marked "not-use". A multi-choice dialog fills selectedLicences
 * and updates the shown total. Submitting asks for a payment mode: online opens Checkout and waits
 * for onPaymentSuccess, while wallet fetches the balance and asks for confirmation. Both paths end
 * in buyLicences, which reads the shared razorpayPaymentID and currentPaymentMode to post one
 * purchase per selected licence, then opens LicenceHistory.
 */
package com.garravel.eemot;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentResultListener so Razorpay Checkout reports the online payment outcome back to
 * this activity.
 */
public class BuyLicence extends AppCompatActivity implements PaymentResultListener {

    private EditText titleEditText, totalAmountText;
    private LinearLayout submitLayout;
    private ImageView gifImage;

    /**
     * selectedLicences holds the same JSONObject instances as availableLicences. Entries are
     * matched by their id field, not by position.
     */
    private List<JSONObject> availableLicences = new ArrayList<>();
    private List<JSONObject> selectedLicences = new ArrayList<>();

    private static final String STOCK_API = "https://api.example/api/v1/filtered-current-stocks";
    private static final String BUY_API = "https://api.example/api/v1/buy-licence-by-number";
    /**
     * The user id is appended straight onto this path, for example id 42 gives wallet/balance/42.
     */
    private static final String WALLET_BALANCE_API = "https://api.example/api/v1/wallet/balance/";

    /**
     * Holds either the payment id Razorpay returns or a generated txn_ id for wallet payments.
     * Every purchase request sends it as transaction_id.
     */
    private String razorpayPaymentID = "";
    /**
     * Set by the payment mode dialog and sent as payment_mode with each purchase.
     */
    private String currentPaymentMode = "online";

    private int userId;
    private int createdById;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_licence);

        RelativeLayout rootView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            // Uses the older inset getters and consumes the insets, so child views receive none.
            v.setPadding(0, insets.getSystemWindowInsetTop(), 0, insets.getSystemWindowInsetBottom());
            return insets.consumeSystemWindowInsets();
        });

        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ColorWhite));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.ColorWhite));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        findViewById(R.id.back_image).setOnClickListener(v -> finish());

        findViewById(R.id.status_btn).setOnClickListener(v -> {
            startActivity(new Intent(this, LicenceHistory.class));
        });

        // Warms up Razorpay Checkout early so it is ready when online payment is chosen.
        Checkout.preload(getApplicationContext());

        titleEditText = findViewById(R.id.selectedTitle);
        submitLayout = findViewById(R.id.submitLayout);
        gifImage = findViewById(R.id.gifImage);
        totalAmountText = findViewById(R.id.totalAmountText);

        Glide.with(this).asGif().load(R.drawable.card_animation).into(gifImage);

        SharedPreferences pref = getSharedPreferences("Locator_App", MODE_PRIVATE);
        // The id is kept as a string preference and parsed here; if it is missing, 0 is used.
        userId = Integer.parseInt(pref.getString("id", "0"));
        createdById = userId;

        // Not focusable, so a tap opens the selection dialog instead of the keyboard.
        titleEditText.setFocusable(false);
        titleEditText.setOnClickListener(v -> showTitlePopup());

        // The fetch runs in the background. A tap on the title before it finishes finds the list
        // empty and shows "No licences available".
        fetchAvailableLicences();

        submitLayout.setOnClickListener(v -> {
            if (selectedLicences.isEmpty()) {
                Toast.makeText(this, "Please select licences to buy", Toast.LENGTH_SHORT).show();
                return;
            }

            showPaymentModeDialog(); // choose payment method
        });
    }

    // Show dialog to choose payment method
    private void showPaymentModeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Payment Method")
                .setItems(new CharSequence[]{"Pay Online (Razorpay)", "Pay with Wallet"}, (dialog, which) -> {
                    // Index 0 is the online entry; any other index means wallet.
                    currentPaymentMode = (which == 0) ? "online" : "wallet";
                    if (currentPaymentMode.equals("online")) {
                        startRazorpayPayment();
                    } else {
                        checkWalletBalanceBeforePurchase();
                    }
                }).show();
    }

    // Wallet balance check before purchase
    private void checkWalletBalanceBeforePurchase() {
        // Prices come as strings and are summed as doubles. For example, "499" and "299.5" give
        // 798.5. A licence without costomer_price is skipped by the catch.
        double totalAmount = 0;
        for (JSONObject licence : selectedLicences) {
            try {
                totalAmount += Double.parseDouble(licence.getString("costomer_price"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An effectively final copy, so the callback lambda can capture the total.
        double finalTotalAmount = totalAmount;

        // Call API to get wallet balance
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(WALLET_BALANCE_API + userId)
                .build();

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(BuyLicence.this, "Failed to check wallet balance", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    try {
                        JSONObject json = new JSONObject(body);
                        // A reply without balance counts as a balance of 0.
                        double walletBalance = Double.parseDouble(json.optString("balance", "0"));

                        runOnUiThread(() -> {
                            // An equal balance is enough: 798.5 against a total of 798.5 goes to
                            // the confirm dialog.
                            if (walletBalance >= finalTotalAmount) {
                                new AlertDialog.Builder(BuyLicence.this)
                                        .setTitle("Confirm Wallet Payment")
                                        .setMessage("Your wallet balance: ₹" + walletBalance + "\nTotal: ₹" + finalTotalAmount)
                                        .setPositiveButton("Confirm", (dialog, which) -> {
                                            // The generated id is stored in the shared field
                                            // before buyLicences reads it for each request.
                                            razorpayPaymentID = "txn_" + System.currentTimeMillis(); // dummy ID for wallet
                                            buyLicences();
                                        })
                                        .setNegativeButton("Cancel", null)
                                        .show();
                            } else {
                                new AlertDialog.Builder(BuyLicence.this)
                                        .setTitle("Insufficient Wallet Balance")
                                        .setMessage("You have ₹" + walletBalance + ", but ₹" + finalTotalAmount + " is required.")
                                        .setPositiveButton("Recharge Wallet", (dialog, which) -> {
                                            // Opens the wallet without finishing, so the current
                                            // selection is still there when the user comes back.
                                            startActivity(new Intent(BuyLicence.this, Wallet.class));
                                        })
                                        .setNegativeButton("Cancel", null)
                                        .show();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An unsuccessful status is closed here without any message to the user.
                    response.close();
                }
            }
        });
    }

    // Fetch licences
    private void fetchAvailableLicences() {
        // Loads the stock list once from onCreate. Only a parsed data array changes
        // availableLicences; failures leave it as it was.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(STOCK_API).build();
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(BuyLicence.this, "Failed to fetch licences", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        // The list is cleared before refilling, so a repeated fetch does not
                        // duplicate entries.
                        availableLicences.clear();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = dataArray.getJSONObject(i);
                            // Only entries whose licence_status is exactly "not-use" are offered.
                            // A missing status reads as an empty string and the entry is dropped.
                            if ("not-use".equals(obj.optString("licence_status"))) {
                                availableLicences.add(obj);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Sums the selected prices the same way the wallet path does, then opens Razorpay Checkout
     * with that amount and contact details prefilled from preferences.
     */
    private void startRazorpayPayment() {
        double totalAmount = 0;
        for (JSONObject licence : selectedLicences) {
            try {
                totalAmount += Double.parseDouble(licence.getString("costomer_price"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Checkout checkout = new Checkout();
        checkout.setKeyID("YOUR_RAZORPAY_KEY_ID");
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Trackly");
            options.put("description", "Licence Purchase");
            options.put("currency", "INR");
            // Razorpay expects the amount in the smallest currency unit, so 798.5 rupees is sent
            // as 79850.0 paise.
            options.put("amount", totalAmount * 100);

            SharedPreferences pref = getSharedPreferences("Locator_App", MODE_PRIVATE);
            // Missing preferences fall back to fixed defaults for name and email and to an empty
            // contact number.
            String name = pref.getString("name", "Customer");
            String email = pref.getString("email", "support@company.example");
            String phone = pref.getString("phone_number", "");

            JSONObject prefill = new JSONObject();
            prefill.put("name", name);
            prefill.put("email", email);
            prefill.put("contact", phone);

            options.put("prefill", prefill);
            // Checkout reports back through onPaymentSuccess or onPaymentError on this activity.
            checkout.open(this, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        // The id is stored before buyLicences runs, because each purchase request reads it from
        // this field.
        this.razorpayPaymentID = razorpayPaymentID;
        buyLicences();
    }

    @Override
    public void onPaymentError(int code, String description) {
        Toast.makeText(this, "Payment Failed: " + description, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends one JSON POST per selected licence, carrying its sku as licence_number together with
     * the user id, payment mode and transaction id. The requests run at the same time.
     * completedCalls is a one-element array so the lambdas can share and increment one counter,
     * and the increments all happen on the UI thread.
     */
    private void buyLicences() {
        OkHttpClient client = new OkHttpClient();
        int totalLicences = selectedLicences.size();
        int[] completedCalls = {0};

        for (JSONObject licence : selectedLicences) {
            try {
                String skuNumber = licence.getString("sku");

                JSONObject json = new JSONObject();
                json.put("licence_number", skuNumber);
                json.put("user_id", userId);
                json.put("payment_mode", currentPaymentMode);
                json.put("transaction_id", razorpayPaymentID);

                RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json"));
                Request request = new Request.Builder().url(BUY_API).post(body).build();

                FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(() -> Toast.makeText(BuyLicence.this, "Purchase failed", Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The body is closed right away because only the status is used. The
                        // status code stays readable after closing.
                        response.close();
                        runOnUiThread(() -> {
                            if (response.isSuccessful()) {
                                Toast.makeText(BuyLicence.this, "Licence purchased", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(BuyLicence.this, "Error: " + response.code(), Toast.LENGTH_SHORT).show();
                            }

                            completedCalls[0]++;
                            // For example, with three licences, the third answered request opens
                            // LicenceHistory and finishes this screen.
                            if (completedCalls[0] == totalLicences) {
                                Intent intent = new Intent(BuyLicence.this, LicenceHistory.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a multi-choice list from availableLicences, with rows already selected shown as
     * checked, and keeps selectedLicences and the total in step with each tick.
     */
    private void showTitlePopup() {
        if (availableLicences.isEmpty()) {
            Toast.makeText(this, "No licences available", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Licences");

        String[] items = new String[availableLicences.size()];
        boolean[] checkedItems = new boolean[availableLicences.size()];
        for (int i = 0; i < availableLicences.size(); i++) {
            JSONObject obj = availableLicences.get(i);
            // Each row joins the title, sku, price and validity; the validity is shown with an M
            // suffix.
            items[i] = obj.optString("licence_title")
                    + " | Sku: " + obj.optString("sku")
                    + " | ₹" + obj.optString("costomer_price")
                    + " | Valid: " + obj.optString("validity") + "M";

            // Rows already in selectedLicences are pre-checked by matching id, so reopening the
            // dialog keeps earlier choices.
            for (JSONObject selected : selectedLicences) {
                if (selected.optInt("id") == obj.optInt("id")) {
                    checkedItems[i] = true;
                    break;
                }
            }
        }

        // Each tick changes selectedLicences at once, so Cancel does not undo changes made in the
        // dialog; only the title text waits for OK.
        builder.setMultiChoiceItems(items, checkedItems, (dialog, which, isChecked) -> {
            JSONObject selectedObj = availableLicences.get(which);
            try {
                boolean alreadyInList = false;
                for (JSONObject sel : selectedLicences) {
                    if (sel.getInt("id") == selectedObj.getInt("id")) {
                        alreadyInList = true;
                        if (!isChecked) {
                            // The loop breaks right after removing, so iteration does not go on
                            // over the changed list.
                            selectedLicences.remove(sel);
                        }
                        break;
                    }
                }
                // Adding only when the licence is not already present keeps the same id from
                // appearing twice.
                if (isChecked && !alreadyInList) {
                    selectedLicences.add(selectedObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The total is refreshed on every tick, before OK is pressed.
            calculateTotal();
        });

        builder.setPositiveButton("OK", (dialog, which) ->
                titleEditText.setText(selectedLicences.size() + " licence(s) selected")
        );
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }

    /**
     * Uses the same summing rule as the payment paths, so the shown total matches the amount that
     * is charged.
     */
    private void calculateTotal() {
        double total = 0;
        for (JSONObject licence : selectedLicences) {
            try {
                total += Double.parseDouble(licence.getString("costomer_price"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        totalAmountText.setText("Total: ₹" + total);
    }
}
