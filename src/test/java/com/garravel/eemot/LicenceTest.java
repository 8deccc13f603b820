/*
 * Robolectric tests for the licence screens: the current-licence view, buying licences with the
 * wallet or by online payment, and transferring licences to another user. Before each test the
 * backend is reset and a user is signed in. Each test then drives the screens by clicking views
 * and dialog buttons. It checks the on-screen text and the backend's state, which it reads back
 * through Host.get. The shared helpers handle the repeated steps: choose fills the multi-select
 * licence dialog, waitForDialog and press handle alert dialogs, decode reads a QR bitmap, and
 * notUsed counts licences still marked not-use.
 */
package com.garravel.eemot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * Runs before every test, so each one starts from the same backend data and the same signed-in
     * user; tests that need someone else sign in again themselves.
     */
    @Before
    public void signIn() throws Exception {
        Host.resetBackend();
        Host.signIn("1", "Asha Verma", "asha@mail.example");
    }

    private static AlertDialog waitForDialog(String title) {
        // The title is checked as well as isShowing, because an earlier dialog stays the latest
        // one until the new one is shown.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the tasks the click posted to the main thread, so the
        // caller's next assertion sees their effects.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // getPixels fills the array row by row with a stride equal to the width, which is the
        // packed ARGB layout RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // QRCodeReader.decode throws when it finds no readable code, which fails the calling test;
        // getText gives the encoded string.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Opens the multi-choice dialog, asking again while BuyLicence's list has not arrived (TransferLicence
     * fetches on each tap), ticks the given rows and presses OK.
     */
    private static AlertDialog choose(Activity activity, int field, int... rows) {
        // Old toasts are cleared first because the condition below taps again whenever the latest
        // toast is the empty-list message, and a stale one would cause a needless tap.
        ShadowToast.reset();
        activity.findViewById(field).performClick();
        // A tap made before the list has loaded gets the empty-list toast instead of the dialog;
        // clearing that toast and tapping again lets a later check find the dialog.
        Host.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && "Select Licences".equals(shadowOf(dialog).getTitle().toString())) {
                return true;
            }
            if ("No licences available".equals(ShadowToast.getTextOfLatestToast())) {
                ShadowToast.reset();
                activity.findViewById(field).performClick();
            }
            return false;
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Rows are zero-based positions in the dialog's list.
        for (int row : rows) shadowOf(dialog).clickOnItem(row);
        // OK applies the ticked rows to the screen; the dialog is returned so callers can inspect
        // its items.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        return dialog;
    }

    private static int notUsed() throws Exception {
        // getJSONArray throws JSONException if the reply has no data array, which fails the test
        // rather than counting zero.
        JSONArray stocks = Host.get("/api/v1/filtered-current-stocks").getJSONArray("data");
        int count = 0;
        for (int i = 0; i < stocks.length(); i++) {
            if (stocks.getJSONObject(i).getString("licence_status").equals("not-use")) count++;
        }
        return count;
    }

    @Test
    public void currentLicenceWithItsQrCode() throws Exception {
        // setupActivity takes the screen through create, start and resume, so loading begins here.
        Licence activity = Robolectric.setupActivity(Licence.class);
        // The licence number is awaited as the sign that the reply has been bound; the other
        // fields are then read without waiting.
        Host.waitFor(() -> Host.text(activity, R.id.tvLicenceNumber).equals("LIC-1001"));
        assertEquals("Tracker Basic", Host.text(activity, R.id.tvTitle));
        assertEquals("active", Host.text(activity, R.id.tvStatus));
        assertEquals("2026-06-01", Host.text(activity, R.id.tvActivationDate));
        assertEquals("2026-12-01", Host.text(activity, R.id.tvExpiryDate));
        // The QR view must hold a BitmapDrawable; decoding it shows the code encodes the licence
        // number itself.
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgQrCode)).getDrawable()).getBitmap();
        assertEquals("LIC-1001", decode(qr));
    }

    @Test
    public void licenceReloadsOnResumeAndShowsNaForMissingDates() {
        ActivityController<Licence> controller = Robolectric.buildActivity(Licence.class).setup();
        Licence activity = controller.get();
        Host.waitFor(() -> Host.text(activity, R.id.tvLicenceNumber).equals("LIC-1001"));

        // Switching the signed-in user and then pausing and resuming, without recreating the
        // activity, shows that the screen reloads in onResume.
        Host.signIn("2", "Ravi Kumar", "ravi@mail.example");
        controller.pause().resume();
        Host.waitFor(() -> Host.text(activity, R.id.tvLicenceNumber).equals("LIC-1004"));
        // The second user's licence has no activation or expiry date, and the screen writes N/A
        // for each.
        assertEquals("N/A", Host.text(activity, R.id.tvActivationDate));
        assertEquals("N/A", Host.text(activity, R.id.tvExpiryDate));
    }

    @Test
    public void noLicencePopupAndButtons() {
        // This user has no activation, so the screen pops up a dialog whose positive button leads
        // to the buy screen.
        Host.signIn("3", "Meena Iyer", "meena@mail.example");
        Licence activity = Robolectric.setupActivity(Licence.class);
        AlertDialog popup = waitForDialog("No Licence Found");
        press(popup, DialogInterface.BUTTON_POSITIVE);
        assertEquals(BuyLicence.class.getName(), Host.nextScreen(activity));

        Host.assertOpens(activity, R.id.scan_button, ScanLicence.class);
        Host.assertOpens(activity, R.id.buy_button, BuyLicence.class);
        Host.assertOpens(activity, R.id.stock_button, LicenceHistory.class);
        Host.assertOpens(activity, R.id.upgrade_button, ActivateLicence.class);
    }

    @Test
    public void walletPurchaseBuysEachChosenLicence() throws Exception {
        BuyLicence activity = Robolectric.setupActivity(BuyLicence.class);
        // Rows 0 and 1 are ticked out of the three licences offered.
        AlertDialog list = choose(activity, R.id.selectedTitle, 0, 1);
        assertEquals(3, shadowOf(list).getItems().length);
        assertEquals("Tracker Basic | Sku: LIC-1002 | ₹499.00 | Valid: 6M", shadowOf(list).getItems()[0].toString());
        // The total is the sum of the chosen prices: 499.00 for row 0 plus 899.00 for row 1 gives
        // 1398.0, printed without two-decimal formatting.
        assertEquals("Total: ₹1398.0", Host.text(activity, R.id.totalAmountText));
        assertEquals("2 licence(s) selected", Host.text(activity, R.id.selectedTitle));

        // The submit tap offers payment methods: item 1 is the wallet, which asks for
        // confirmation, and item 0 is online payment, used in the next test.
        activity.findViewById(R.id.submitLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        press(waitForDialog("Confirm Wallet Payment"), DialogInterface.BUTTON_POSITIVE);
        // After the purchase the screen finishes and opens the licence history.
        Host.waitFor(activity::isFinishing);
        assertEquals(LicenceHistory.class.getName(), Host.nextScreen(activity));

        // The wallet starts at 2000.00 after a reset, as WalletTest shows, and 2000.00 − 1398.00 =
        // 602.00.
        assertEquals("602.00", Host.get("/api/v1/wallet/balance/1").getString("balance"));
        // Three licences were offered and two were bought, so one stays not-use.
        assertEquals(1, notUsed());
        // Four stock rows means the user already held two before these two purchases.
        assertEquals(4, Host.get("/api/v1/stock-by-user/1").getJSONArray("data").length());
    }

    @Test
    public void onlinePaymentBuysOnlyWhenThePaymentServiceReportsSuccess() throws Exception {
        BuyLicence activity = Robolectric.setupActivity(BuyLicence.class);
        choose(activity, R.id.selectedTitle, 2);
        activity.findViewById(R.id.submitLayout).performClick();
        // The online payment attempt fails here with the toast below, and the unchanged count of
        // three shows nothing was bought.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Payment Failed: Payment service not available", ShadowToast.getTextOfLatestToast());
        assertEquals(3, notUsed());

        // onPaymentSuccess is called directly with a payment id; only then does the screen buy the
        // chosen licence and finish.
        activity.onPaymentSuccess("pay_T1");
        Host.waitFor(activity::isFinishing);
        assertEquals(2, notUsed());
        // Online payment leaves the wallet at its starting 2000.00.
        assertEquals("2000.00", Host.get("/api/v1/wallet/balance/1").getString("balance"));
    }

    @Test
    public void buyChecks() {
        Host.signIn("2", "Ravi Kumar", "ravi@mail.example");
        BuyLicence activity = Robolectric.setupActivity(BuyLicence.class);
        // With nothing selected, submitting is refused with a toast before any payment choice is
        // offered.
        activity.findViewById(R.id.submitLayout).performClick();
        assertEquals("Please select licences to buy", ShadowToast.getTextOfLatestToast());
        Host.assertOpens(activity, R.id.status_btn, LicenceHistory.class);

        // This user's wallet cannot cover row 2's price, so wallet payment (item 1) shows a dialog
        // whose positive button opens the wallet screen.
        choose(activity, R.id.selectedTitle, 2);
        activity.findViewById(R.id.submitLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        press(waitForDialog("Insufficient Wallet Balance"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Wallet.class.getName(), Host.nextScreen(activity));
    }

    /**
     * Drives a transfer up to its final confirmation: ticks rows 0 and 1, looks up the receiver,
     * accepts the Confirm User popup and confirms. It returns without waiting for the outcome, so
     * callers wait for the toast or for the screen to finish.
     */
    private static TransferLicence transferScreenWithUser(String identifier, String name) {
        TransferLicence activity = Robolectric.setupActivity(TransferLicence.class);
        choose(activity, R.id.licenceIdInput, 0, 1);
        // The licence field shows how many rows are ticked, not which ones.
        assertEquals("2 selected", Host.text(activity, R.id.licenceIdInput));
        ((EditText) activity.findViewById(R.id.newUserIdInput)).setText(identifier);
        activity.findViewById(R.id.searchUserBtn).performClick();
        AlertDialog popup = waitForDialog("Confirm User");
        assertEquals(name, ((TextView) popup.findViewById(R.id.popupName)).getText().toString());
        press(popup, DialogInterface.BUTTON_POSITIVE);
        // Accepting the popup replaces the typed identifier with the found user's name.
        assertEquals(name, Host.text(activity, R.id.newUserIdInput));
        activity.findViewById(R.id.transferButtonLayout).performClick();
        press(waitForDialog("Are you sure?"), DialogInterface.BUTTON_POSITIVE);
        return activity;
    }

    @Test
    public void transferMovesTheChosenLicencesToTheFoundUser() throws Exception {
        // Here the receiver is looked up by phone number rather than by email.
        TransferLicence activity = transferScreenWithUser("9876500002", "Ravi Kumar");
        Host.waitFor(activity::isFinishing);
        assertEquals("Licences transferred successfully", ShadowToast.getTextOfLatestToast());
        // Both licences leave the sender's stock and now belong to the receiver.
        assertEquals(0, Host.get("/api/v1/stock-by-user/1").getJSONArray("data").length());
        assertEquals(2, Host.get("/api/v1/stock-by-user/2").getJSONArray("data").length());
    }

    @Test
    public void transferReportsSomeOrNoneTransferred() throws Exception {
        // Transferring to the signed-in user's own account makes every transfer fail, and the
        // screen then stays open.
        TransferLicence none = transferScreenWithUser("asha@mail.example", "Asha Verma");
        Host.waitFor(() -> "All transfers failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!none.isFinishing());

        TransferLicence some = Robolectric.setupActivity(TransferLicence.class);
        choose(some, R.id.licenceIdInput, 0, 1);
        ((EditText) some.findViewById(R.id.newUserIdInput)).setText("karan@mail.example");
        some.findViewById(R.id.searchUserBtn).performClick();
        press(waitForDialog("Confirm User"), DialogInterface.BUTTON_POSITIVE);
        // Posting a transfer of licence 4 straight to the backend, ahead of the screen's own
        // requests, makes one of the two chosen transfers fail, which gives the partial-success
        // toast.
        Host.post("/api/v1/transfer-licence", "{\"licence_id\": 4, \"new_user_id\": 4}");
        some.findViewById(R.id.transferButtonLayout).performClick();
        press(waitForDialog("Are you sure?"), DialogInterface.BUTTON_POSITIVE);
        Host.waitFor(() -> "1 of 2 licences transferred".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void transferChecks() {
        TransferLicence activity = Robolectric.setupActivity(TransferLicence.class);
        // With no licence and no user chosen, transfer is refused first; a search with an empty
        // field is refused before any request is sent.
        activity.findViewById(R.id.transferButtonLayout).performClick();
        assertEquals("Please select licences", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.searchUserBtn).performClick();
        assertEquals("Enter email or phone to search", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.newUserIdInput)).setText("nobody@mail.example");
        activity.findViewById(R.id.searchUserBtn).performClick();
        // An unknown identifier gets a not-found toast only once the lookup answers, hence the
        // wait.
        Host.waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));

        choose(activity, R.id.licenceIdInput, 0);
        // With a licence chosen but no user confirmed, transfer is still refused.
        activity.findViewById(R.id.transferButtonLayout).performClick();
        assertEquals("Please select a user", ShadowToast.getTextOfLatestToast());
        Host.assertOpens(activity, R.id.create_user, CreateUser.class);

        // A user who owns no licences gets a toast on tapping the licence field, and no screen is
        // started.
        Host.signIn("5", "Neha Singh", "neha@mail.example");
        TransferLicence empty = Robolectric.setupActivity(TransferLicence.class);
        empty.findViewById(R.id.licenceIdInput).performClick();
        Host.waitFor(() -> "No licence found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Host.nextScreen(empty));
    }
}
