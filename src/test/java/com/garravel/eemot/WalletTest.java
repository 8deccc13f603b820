/*
 * Robolectric tests for the wallet screen and the transaction list. The wallet shows the signed-in
 * user's balance and recent transactions and refreshes them on a timer while resumed. The main
 * test changes the balance behind the screen with a direct purchase, checks that the refresh picks
 * it up, and checks that refreshing stops once the screen is paused. Other tests check per-row
 * formatting and colour by transaction type, and both screens' handling of a missing user.
 */
package com.garravel.eemot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Before
    public void signIn() throws Exception {
        Host.resetBackend();
        Host.signIn("1", "Asha Verma", "asha@mail.example");
    }

    /**
     * Buys a licence by SKU for user 1 straight through the backend with wallet payment, so the
     * balance changes without the screen doing anything.
     */
    private static void buyWithWallet(String sku) throws Exception {
        Host.post("/api/v1/buy-licence-by-number",
                "{\"licence_number\": \"" + sku + "\", \"user_id\": 1, \"payment_mode\": \"wallet\", \"transaction_id\": \"txn_W\"}");
    }

    @Test
    public void walletShowsBalanceAndRefreshesWhileShown() throws Exception {
        ActivityController<Wallet> controller = Robolectric.buildActivity(Wallet.class).setup();
        Wallet activity = controller.get();
        RecyclerView recent = activity.findViewById(R.id.walletTransactionRecycler);
        // The balance text and the three recent rows are awaited together, since they can be bound
        // at different times.
        Host.waitFor(() -> Host.text(activity, R.id.balanceText).equals("₹2000.00") && recent.getAdapter().getItemCount() == 3);
        assertEquals("Active", Host.text(activity, R.id.statusText));
        assertEquals("Asha Verma", Host.text(activity, R.id.holderNameText));

        buyWithWallet("LIC-1002");
        // The refresh's calls wait at a gate until idleFor has returned, so their answers cannot
        // reach the main thread while it runs.
        CountDownLatch gate = new CountDownLatch(1);
        // The screen's private OkHttp client is read by reflection and replaced by a copy, made
        // with newBuilder, with an interceptor that holds every request until the gate opens.
        Field client = Wallet.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(activity, ((OkHttpClient) client.get(activity)).newBuilder().addInterceptor(chain -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                // intercept may only throw IOException, so an interrupt while waiting is reported
                // as InterruptedIOException.
                throw new InterruptedIOException();
            }
            return chain.proceed(chain.request());
        }).build());
        // Five seconds of main-looper time let the periodic refresh fire and send its requests,
        // which then block at the gate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        gate.countDown();
        Host.answered(activity);
        // Straight after the gate opens, the list still shows the three old rows.
        assertEquals(3, recent.getAdapter().getItemCount());
        // The refresh then lands: 2000.00 − 499.00 for LIC-1002 gives 1501.00, and the purchase's
        // debit adds a fourth row.
        Host.waitFor(() -> Host.text(activity, R.id.balanceText).equals("₹1501.00") && recent.getAdapter().getItemCount() == 4);

        // After pause, a second purchase and twelve seconds of looper time would show a new
        // balance if refreshing kept going. The real half-second sleep lets any sent request
        // answer on its own thread, and the idle delivers it, so the unchanged balance shows
        // refreshing stops while paused.
        controller.pause();
        buyWithWallet("LIC-1003");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("₹1501.00", Host.text(activity, R.id.balanceText));
    }

    @Test
    public void walletWithoutAccountAndButtons() {
        Host.signIn("3", "Meena Iyer", "meena@mail.example");
        Wallet activity = Robolectric.setupActivity(Wallet.class);
        // This user has no wallet, so the screen shows Not Active and a zero balance.
        Host.waitFor(() -> Host.text(activity, R.id.statusText).equals("Not Active"));
        assertEquals("₹0.00", Host.text(activity, R.id.balanceText));

        Host.assertOpens(activity, R.id.wallet_recharge_button, WalletRecharge.class);
        // The history button and the view-all link both open the same transaction screen.
        Host.assertOpens(activity, R.id.wallet_history_button, Transaction.class);
        Host.assertOpens(activity, R.id.view_all, Transaction.class);
    }

    @Test
    public void walletWithoutUserId() {
        // Signing in with nulls leaves no user id, and the screen reports this with a toast.
        Host.signIn(null, null, null);
        Robolectric.setupActivity(Wallet.class);
        assertEquals("User ID not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transactionsAreColouredByType() {
        Transaction activity = Robolectric.setupActivity(Transaction.class);
        RecyclerView rows = Host.rows(activity, R.id.transactionRecyclerView, 3);

        // The first row's type is refund, neither debit nor credit, so its text stays black. It
        // has no transaction id and shows N/A, and its amount gets the rupee sign and two
        // decimals.
        TextView otherType = rows.getChildAt(0).findViewById(R.id.txnType);
        assertEquals("refund", otherType.getText().toString());
        assertEquals(activity.getColor(android.R.color.black), otherType.getCurrentTextColor());
        assertEquals("N/A", ((TextView) rows.getChildAt(0).findViewById(R.id.txnId)).getText().toString());
        assertEquals("₹1.00", ((TextView) rows.getChildAt(0).findViewById(R.id.txnAmount)).getText().toString());

        TextView debit = rows.getChildAt(1).findViewById(R.id.txnType);
        // A debit row is shown in dark red, and its id, type of purchase and note are filled from
        // the transaction.
        assertEquals(activity.getColor(android.R.color.holo_red_dark), debit.getCurrentTextColor());
        assertEquals("txn_A2", ((TextView) rows.getChildAt(1).findViewById(R.id.txnId)).getText().toString());
        assertEquals("licence purchase", ((TextView) rows.getChildAt(1).findViewById(R.id.txnTransactionType)).getText().toString());
        assertEquals("Licence LIC-1006", ((TextView) rows.getChildAt(1).findViewById(R.id.txnNote)).getText().toString());

        TextView credit = rows.getChildAt(2).findViewById(R.id.txnType);
        // A credit row is shown in dark green, with its date as given.
        assertEquals(activity.getColor(android.R.color.holo_green_dark), credit.getCurrentTextColor());
        assertEquals("2026-12-02 11:00:00", ((TextView) rows.getChildAt(2).findViewById(R.id.txnDate)).getText().toString());

        activity.findViewById(R.id.back_image).performClick();
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void transactionsWithoutUser() {
        Host.signIn(null, null, null);
        Transaction activity = Robolectric.setupActivity(Transaction.class);
        assertEquals("User not found", ShadowToast.getTextOfLatestToast());
        // Without a user the list is still given an adapter, but with no rows.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.transactionRecyclerView)).getAdapter().getItemCount());
    }
}
