/*
 * Lists the signed-in user's wallet transactions. The user id is read from the "Locator_App"
 * preferences; if present, fetchTransactions shows a blocking dialog and requests the list
 * asynchronously. The response is parsed on the OkHttp thread into a fresh list, and its rows are
 * then copied into the list shared with TransactionAdapter on the UI thread, which then refreshes.
 * Every response path closes the dialog through dismissLoading, which itself switches to the UI
 * thread.
 */
package com.garravel.eemot;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction extends AppCompatActivity {

    private RecyclerView transactionRecyclerView;
    /**
     * The same instance is handed to the adapter, so it must be changed in place, not reassigned,
     * for the RecyclerView to see new rows.
     */
    private ArrayList<JSONObject> transactionList = new ArrayList<>();
    private TransactionAdapter adapter;
    private OkHttpClient client = new OkHttpClient();
    private String userId;
    private ProgressDialog loadingDialog;

    private static final String TAG = "Transaction";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction);


        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ColorWhite));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.ColorWhite));

        // Set status bar icons to dark
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        findViewById(R.id.back_image).setOnClickListener(v -> finish());

        transactionRecyclerView = findViewById(R.id.transactionRecyclerView);
        transactionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TransactionAdapter(this, transactionList);
        transactionRecyclerView.setAdapter(adapter);

        SharedPreferences sharedPref = getSharedPreferences("Locator_App", MODE_PRIVATE);
        // With no stored id nothing is fetched, and the list stays empty after the toast.
        userId = sharedPref.getString("id", null);
        if (userId != null) {
            fetchTransactions();
        } else {
            Toast.makeText(this, "User not found", Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchTransactions() {
        // The dialog is shown on the UI thread before the request goes out and is closed from
        // whichever callback answers.
        showLoading();
        String url = "https://tracker.example/api/v1/wallet/transactions-by-user/" + userId;
        Request request = new Request.Builder().url(url).build();

        Call call = client.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // dismissLoading posts to the UI thread itself, so it can be called directly from
                // this worker thread.
                dismissLoading();
                runOnUiThread(() -> Toast.makeText(Transaction.this, "Failed to load transactions", Toast.LENGTH_SHORT).show());
                Log.e(TAG, "API Error: " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A non-successful status only closes the dialog and the response; no message is
                // shown and the list keeps its previous rows.
                dismissLoading();
                if (response.isSuccessful()) {
                    try {
                        String jsonString = response.body().string();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // A missing "transactions" key or a bad row throws JSONException; the
                        // dialog is already closed and the list keeps its previous contents.
                        JSONArray transactions = jsonObject.getJSONArray("transactions");

                        // Rows are collected off-thread into a separate list so the adapter's list
                        // is touched only on the UI thread.
                        ArrayList<JSONObject> loaded = new ArrayList<>();
                        for (int i = 0; i < transactions.length(); i++) {
                            loaded.add(transactions.getJSONObject(i));
                        }

                        // The callback runs on an OkHttp worker thread, so the adapter's list is
                        // replaced, not appended to, and notified on the UI thread.
                        runOnUiThread(() -> {
                            transactionList.clear();
                            transactionList.addAll(loaded);
                            adapter.notifyDataSetChanged();
                        });

                    } catch (JSONException e) {
                        Log.e(TAG, "Parsing error: " + e.getMessage());
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    private void showLoading() {
        // Each call builds a new dialog and overwrites the field; this screen calls it once per
        // fetch.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        // Not cancelable, so back presses do not close it; only dismissLoading does.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void dismissLoading() {
        runOnUiThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }
}
