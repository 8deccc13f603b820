/*
 * Shows the signed-in user's wallet balance, status and recent transactions, refreshing them every
 * five seconds while the screen is in the foreground. onCreate reads the user id and name from
 * preferences, wires the transaction list to TransactionAdapter, and builds a runnable that starts
 * both fetches and reschedules itself. onResume starts that cycle and onPause removes it. Both
 * requests share one client, and each callback moves its results onto the UI thread before
 * touching views or the adapter's list.
 */
package com.garravel.eemot;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Wallet extends AppCompatActivity {

    private TextView balanceText, statusText, holderNameText;
    /**
     * The handler is created while the activity is constructed on the main thread, so the refresh
     * runnable and its rescheduling run on the UI thread.
     */
    private Handler handler = new Handler();
    private Runnable refreshRunnable;
    /**
     * One client is reused for every refresh, so repeated polling shares its connection pool.
     */
    private OkHttpClient client = new OkHttpClient();
    private String userId, userName;
    private RecyclerView walletTransactionRecycler;
    private TransactionAdapter walletAdapter;
    /**
     * The backing list is shared with walletAdapter. It is changed in place and never replaced, so
     * the adapter always reads this same list.
     */
    private ArrayList<JSONObject> walletTransactions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet);

        RelativeLayout mainLayout = findViewById(R.id.main);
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

        SharedPreferences prefs = getSharedPreferences("Locator_App", MODE_PRIVATE);
        // There is no default here, so a missing id is null; that stops setup below before the
        // refresh is created.
        userId = prefs.getString("id", null);
        userName = prefs.getString("name", "Unknown");

        balanceText = findViewById(R.id.balanceText);
        statusText = findViewById(R.id.statusText);
        holderNameText = findViewById(R.id.holderNameText);

        walletTransactionRecycler = findViewById(R.id.walletTransactionRecycler);
        walletTransactionRecycler.setLayoutManager(new LinearLayoutManager(this));
        walletAdapter = new TransactionAdapter(this, walletTransactions);
        walletTransactionRecycler.setAdapter(walletAdapter);


        // No request can be built without an id, so setup stops after the toast.
        if (userId == null) {
            Toast.makeText(this, "User ID not found", Toast.LENGTH_SHORT).show();
            return;
        }

        holderNameText.setText(userName);

        // Auto-refresh every 5 seconds
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                fetchWalletBalance();
                fetchWalletTransactions();
                handler.postDelayed(this, 5000);
            }
        };

        findViewById(R.id.back_image).setOnClickListener(v -> finish());

        // Buttons
        findViewById(R.id.wallet_recharge_button).setOnClickListener(v ->
                startActivity(new Intent(Wallet.this, WalletRecharge.class)));

        findViewById(R.id.wallet_history_button).setOnClickListener(v ->
                startActivity(new Intent(Wallet.this, Transaction.class)));

        findViewById(R.id.view_all).setOnClickListener(v ->
                startActivity(new Intent(Wallet.this, Transaction.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting with no delay loads the data as soon as the screen shows, and the runnable then
        // keeps the 5-second cycle going.
        handler.post(refreshRunnable); // start auto-refresh
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending callbacks stops the cycle while the screen is hidden. A request
        // already in flight still completes and updates the views.
        handler.removeCallbacks(refreshRunnable); // stop auto-refresh
    }

    /**
     * On success, shows the balance with a rupee sign and "Active". A failure whose message
     * contains "not found" shows ₹0.00 and "Not Active", and any other failure toasts "Unexpected
     * error". Network and parse errors are only logged, so the last shown values stay.
     */
    private void fetchWalletBalance() {
        String url = "https://api.device-portal.example/api/v1/wallet/balance/" + userId;

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("WalletAPI", "Error: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                try {
                    JSONObject json = new JSONObject(res);
                    // getBoolean throws when "success" is missing; that lands in the catch below
                    // and is only logged.
                    boolean success = json.getBoolean("success");
                    String message = json.optString("message", "");

                    runOnUiThread(() -> {
                        if (success) {
                            // The balance is read as a string, so it is shown in the server's own
                            // formatting, with "0.00" used when it is absent.
                            String balance = json.optString("balance", "0.00");
                            balanceText.setText("₹" + balance);
                            statusText.setText("Active");
                        } else if (message.contains("not found")) {
                            balanceText.setText("₹0.00");
                            statusText.setText("Not Active");
                        } else {
                            Toast.makeText(Wallet.this, "Unexpected error", Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception e) {
                    Log.e("WalletAPI", "Parse error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Parses the transactions into a fresh list off the UI thread, then swaps the shared list's
     * contents and notifies the adapter on the UI thread. A non-2xx reply, a network error or a
     * missing "transactions" array leaves the previous list showing.
     */
    private void fetchWalletTransactions() {
        String url = "https://api.device-portal.example/api/v1/wallet/transactions-by-user/" + userId;

        Request request = new Request.Builder()
                .url(url)
                .build();

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("WalletTxn", "Failed to fetch transactions: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        JSONArray transactions = json.getJSONArray("transactions");

                        // Building into a local list keeps the adapter's list unchanged while
                        // parsing runs in the background.
                        ArrayList<JSONObject> loaded = new ArrayList<>();
                        for (int i = 0; i < transactions.length(); i++) {
                            loaded.add(transactions.getJSONObject(i));
                        }

                        // The adapter's list changes on the UI thread, where the list reads it.
                        runOnUiThread(() -> {
                            walletTransactions.clear();
                            walletTransactions.addAll(loaded);
                            walletAdapter.notifyDataSetChanged();
                        });

                    } catch (Exception e) {
                        Log.e("WalletTxn", "Parsing error: " + e.getMessage());
                    }
                } else {
                    response.close();
                }
            }
        });
    }
}
