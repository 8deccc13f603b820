/*
 * Shows the user's current licence details along with a QR code of its number. Data is reloaded in
 * every onResume, so returning from the buy, scan, history or activate screens refreshes the view.
 * fetchLicenceData shows a blocking progress dialog and sends an asynchronous GET. On the UI
 * thread, each outcome dismisses the dialog and then either fills the views or calls
 * showNoLicencePopup. hasLicence, set in the network callback and read by the popup, decides
 * whether that popup appears.
 */
package com.garravel.eemot;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;

import net.glxn.qrgen.android.QRCode;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class Licence extends AppCompatActivity {

    RelativeLayout rootLayout;
    TextView tvLicenceNumber, tvTitle, tvStatus, tvActivationDate, tvExpiryDate;
    ImageView imgQrCode;
    private ProgressDialog progressDialog;

    /**
     * Set to true after the first successful parse and never reset in this class. After one
     * success, later failed loads show no popup and leave the earlier values on screen.
     */
    private boolean hasLicence = false; // flag to track existing licence

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.licence);

        tvActivationDate = findViewById(R.id.tvActivationDate);
        tvStatus = findViewById(R.id.tvStatus);
        tvLicenceNumber = findViewById(R.id.tvLicenceNumber);
        tvTitle = findViewById(R.id.tvTitle);
        tvExpiryDate = findViewById(R.id.tvExpiryDate);
        imgQrCode = findViewById(R.id.imgQrCode);

        // ---------------------- WINDOW INSETS ----------------------
        rootLayout = findViewById(R.id.main);

        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, (v, insets) -> {
            v.setPadding(0, insets.getSystemWindowInsetTop(), 0, insets.getSystemWindowInsetBottom());
            return insets.consumeSystemWindowInsets();
        });

        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(Licence.this, R.color.ColorWhite));
        window.setNavigationBarColor(ContextCompat.getColor(Licence.this, R.color.ColorWhite));

        // Dark status and navigation bar icons on the white bars
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        // ---------------------- BACK ----------------------
        findViewById(R.id.back_image).setOnClickListener(v -> finish());

        // ---------------------- BUTTONS ----------------------
        View buyButton = findViewById(R.id.buy_button);
        // Each button opens its screen on top of this one. Coming back triggers onResume and a
        // fresh fetch.
        buyButton.setOnClickListener(v -> startActivity(new Intent(Licence.this, BuyLicence.class)));

        View scanButton = findViewById(R.id.scan_button);
        scanButton.setOnClickListener(v -> startActivity(new Intent(Licence.this, ScanLicence.class)));

        View stockButton = findViewById(R.id.stock_button);
        stockButton.setOnClickListener(v -> startActivity(new Intent(Licence.this, LicenceHistory.class)));

        View upgradeButton = findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(v -> startActivity(new Intent(Licence.this, ActivateLicence.class)));

    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchLicenceData(); // fetch on activity resume
    }

    private void fetchLicenceData() {
        // A new non-cancellable dialog is created on each resume, and every path below dismisses
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        SharedPreferences prefs = getSharedPreferences("Locator_App", MODE_PRIVATE);
        // Only a missing key stops here. An empty stored id still goes into the request URL.
        String userId = prefs.getString("id", null);

        if (userId == null) {
            progressDialog.dismiss();
            Toast.makeText(this, "User ID not found", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = "https://app-service.example/api/v1/activations-by-user/" + userId;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    showNoLicencePopup();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The broad catch covers bad JSON, a missing success key, since getBoolean throws,
                // and an unreadable body. Each of these ends in the no-licence popup.
                try {

                    // The HTTP status is not checked, so an error body is parsed too. It reaches
                    // the popup through the else branch or the catch.
                    String data = response.body().string();
                    JSONObject obj = new JSONObject(data);

                    // A licence is shown only when success is true and data is present and not
                    // JSON null.
                    if (obj.getBoolean("success") && obj.has("data") && !obj.isNull("data")) {
                        JSONObject item = obj.getJSONObject("data");

                        // The text fields default to empty strings, so a missing licence_number
                        // produces a QR code of an empty string.
                        String licenceNumber = item.optString("licence_number", "");
                        String title = item.optString("title", "");
                        String status = item.optString("activation", "");
                        // isNull is true for both a missing key and a JSON null, and either one
                        // shows "N/A".
                        String activationDate = item.isNull("activate_date") ? "N/A" : item.getString("activate_date");
                        String expiryDate = item.isNull("expire_date") ? "N/A" : item.getString("expire_date");

                        // This is set before the UI update is posted, so a popup requested later
                        // in this activity's life is suppressed.
                        hasLicence = true;

                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            tvLicenceNumber.setText(licenceNumber);
                            tvTitle.setText(title);
                            tvStatus.setText(status);
                            tvActivationDate.setText(activationDate);
                            tvExpiryDate.setText(expiryDate);

                            // ---------------------- QR CODE ----------------------
                            Bitmap qrBitmap = QRCode.from(licenceNumber)
                                    .withSize(400, 400) // width and height in pixels
                                    .bitmap();
                            imgQrCode.setImageBitmap(qrBitmap);
                        });
                    } else {
                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                            showNoLicencePopup();
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        showNoLicencePopup();
                    });
                }
            }
        });
    }

    private void showNoLicencePopup() {
        // When a licence has been shown, this returns without any dialog.
        if (hasLicence) return;

        // The dialog cannot be dismissed by tapping outside it. Buy and Scan open their screens,
        // while Cancel only closes the dialog and leaves the fields empty.
        new AlertDialog.Builder(Licence.this)
                .setTitle("No Licence Found")
                .setMessage("You don't have any licence. Please buy or scan one to proceed.")
                .setCancelable(false)
                .setPositiveButton("Buy Licence", (dialog, which) -> startActivity(new Intent(Licence.this, BuyLicence.class)))
                .setNegativeButton("Scan Licence", (dialog, which) -> startActivity(new Intent(Licence.this, ScanLicence.class)))
                .setNeutralButton("Cancel", null)
                .show();
    }
}
