/*
 * Drives the AddFriend and FriendSendList screens under Robolectric against the test backend.
 * Before each test, the backend is reset and user 1 is signed in through shared preferences. Each
 * test then clicks views, runs the main looper through Host.waitFor until the network answers are
 * delivered, and checks toasts, started screens and list rows. The tests cover search by email and
 * by phone, sending, server refusals, answers that arrive after the screen is gone, an empty sent
 * list and a missing user ID.
 */
package com.garravel.eemot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * The reset must come first, because a request sent by an earlier test would otherwise change
     * counts such as the sent list's row total.
     */
    @Before
    public void signIn() throws Exception {
        Host.resetBackend();
        // Writes id "1" and phone "987651" into the Locator_App preferences that the screens read
        // as the signed-in user.
        Host.signIn("1", "Asha Verma", "asha@mail.example");
    }

    /**
     * Opens AddFriend, types the identifier and taps search. The answer is delivered later, so
     * callers wait for the result fields before checking them.
     */
    private static AddFriend search(String identifier) {
        AddFriend activity = Robolectric.setupActivity(AddFriend.class);
        ((EditText) activity.findViewById(R.id.searchInput)).setText(identifier);
        activity.findViewById(R.id.searchBtnLayout).performClick();
        return activity;
    }

    @Test
    public void searchedUserGetsARequestThatTheSentListShows() {
        // The result fields fill only after the answer is posted to the main thread, so the test
        // waits for the name before checking the phone.
        AddFriend activity = search("neha@mail.example");
        Host.waitFor(() -> Host.text(activity, R.id.resultName).equals("Neha Singh"));
        assertEquals("9876500005", Host.text(activity, R.id.resultPhone));

        activity.findViewById(R.id.send_button).performClick();
        // A successful send finishes the screen, so waiting for isFinishing marks that the answer
        // has been handled.
        Host.waitFor(() -> activity.isFinishing());
        assertEquals("Friend request sent to Neha Singh", ShadowToast.getTextOfLatestToast());
        // After a successful send, the screen opens the sent list.
        assertEquals(FriendSendList.class.getName(), Host.nextScreen(activity));

        FriendSendList list = Robolectric.setupActivity(FriendSendList.class);
        // The header's sent count reads "2" while the list holds four rows, so the two numbers are
        // checked separately.
        Host.waitFor(() -> Host.text(list, R.id.sentCountText).equals("2"));
        // User 1 starts with three seeded rows, as sentListRowsShowPhotoOrDefault shows. The new
        // request makes four, and it is the last row, at index 3.
        RecyclerView rows = Host.rows(list, R.id.friendSendRecyclerView, 4);
        TextView lastName = rows.getChildAt(3).findViewById(R.id.send_name);
        TextView lastStatus = rows.getChildAt(3).findViewById(R.id.send_status);
        assertEquals("Neha Singh", lastName.getText().toString());
        assertEquals("pending", lastStatus.getText().toString());
        TextView firstSent = rows.getChildAt(0).findViewById(R.id.send_sent_at);
        // Each row's send time is shown with a "Sent on: " prefix.
        assertEquals("Sent on: 2026-11-02 10:15:00", firstSent.getText().toString());
        assertEquals("2", Host.text(list, R.id.friendCountText));
        // The same screen shows user 1's friend count of 2 and incoming count of 1.
        assertEquals("1", Host.text(list, R.id.incomingCountText));
    }

    @Test
    public void searchChecksAndClearing() {
        // An empty identifier is rejected before any request is made, so the toast is there at
        // once without waiting.
        AddFriend activity = search("");
        assertEquals("Enter email or phone number", ShadowToast.getTextOfLatestToast());

        // Sending before any user is found is refused locally with a toast.
        activity.findViewById(R.id.send_button).performClick();
        assertEquals("Search user first", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.searchInput)).setText("nobody@mail.example");
        activity.findViewById(R.id.searchBtnLayout).performClick();
        // The "not found" toast comes from the server's answer, so the test waits for it.
        Host.waitFor(() -> "User not found".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) activity.findViewById(R.id.searchInput)).setText("9876500003");
        activity.findViewById(R.id.searchBtnLayout).performClick();
        Host.waitFor(() -> Host.text(activity, R.id.resultName).equals("Meena Iyer"));
        assertEquals("meena@mail.example", Host.text(activity, R.id.resultEmail));

        ((EditText) activity.findViewById(R.id.searchInput)).setText("");
        // Clearing the input resets the result at once: the name empties and the image goes back
        // to the profile drawable.
        assertEquals("", Host.text(activity, R.id.resultName));
        assertEquals(R.drawable.profile, shadowOf(((ImageView) activity.findViewById(R.id.resultImage)).getDrawable()).getCreatedFromResId());
        // Clearing also forgets the found user, so sending is refused again.
        activity.findViewById(R.id.send_button).performClick();
        assertEquals("Search user first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchAnsweredAfterLeavingIsDropped() throws Exception {
        // buildActivity keeps the controller, so the test can destroy the screen while its call is
        // still waiting.
        ActivityController<AddFriend> controller = Robolectric.buildActivity(AddFriend.class).setup();
        ((EditText) controller.get().findViewById(R.id.searchInput)).setText("ravi@mail.example");
        controller.get().findViewById(R.id.searchBtnLayout).performClick();
        // The search answer is posted after the screen is destroyed, and it must be dropped, so
        // the name stays empty.
        Host.leaveBeforeAnswer(controller);
        assertEquals("", Host.text(controller.get(), R.id.resultName));
    }

    @Test
    public void refusedRequestsShowTheServersError() {
        // The seeded data already holds a pending request from user 1 to Ravi, so the server
        // refuses a second one.
        AddFriend activity = search("ravi@mail.example");
        Host.waitFor(() -> Host.text(activity, R.id.resultName).equals("Ravi Kumar"));
        activity.findViewById(R.id.send_button).performClick();
        Host.waitFor(() -> "Friend request already sent".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) activity.findViewById(R.id.searchInput)).setText("asha@mail.example");
        activity.findViewById(R.id.searchBtnLayout).performClick();
        Host.waitFor(() -> Host.text(activity, R.id.resultName).equals("Asha Verma"));
        activity.findViewById(R.id.send_button).performClick();
        Host.waitFor(() -> "You cannot send a request to yourself".equals(ShadowToast.getTextOfLatestToast()));
        // A refused send shows the server's message and keeps the screen open.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void addFriendButtonsOpenTheirScreens() {
        AddFriend activity = Robolectric.setupActivity(AddFriend.class);
        // Each button starts its own screen, and the helper checks the class of the screen that
        // was started.
        Host.assertOpens(activity, R.id.phonebookButton, Phonebook.class);
        Host.assertOpens(activity, R.id.create_user, CreateUser.class);
        // The back image closes AddFriend.
        activity.findViewById(R.id.back_image).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sentListButtonsAndEmptyList() {
        // Signing in again as user 5 replaces the user set in @Before. User 5 has no sent requests
        // in the seeded data.
        Host.signIn("5", "Neha Singh", "neha@mail.example");
        FriendSendList activity = Robolectric.setupActivity(FriendSendList.class);
        // The empty answer shows a toast and leaves the adapter with no items.
        Host.waitFor(() -> "No sent requests found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.friendSendRecyclerView)).getAdapter().getItemCount());

        Host.assertOpens(activity, R.id.add_friend, AddFriend.class);
        Host.assertOpens(activity, R.id.my_friend, MyFriend.class);
        Host.assertOpens(activity, R.id.friend_received, FriendRequestList.class);
    }

    @Test
    public void sentListRowsShowPhotoOrDefault() {
        FriendSendList activity = Robolectric.setupActivity(FriendSendList.class);
        // User 1's seeded list has three rows before anything is sent.
        RecyclerView rows = Host.rows(activity, R.id.friendSendRecyclerView, 3);
        ImageView noPhoto = rows.getChildAt(1).findViewById(R.id.send_image);
        // A row without a photo gets the default profile drawable straight away.
        assertEquals(R.drawable.profile, shadowOf(noPhoto.getDrawable()).getCreatedFromResId());
        ImageView photo = rows.getChildAt(0).findViewById(R.id.send_image);
        // A row with a photo loads it asynchronously, so the test waits until a drawable other
        // than the default is showing.
        Host.waitFor(() -> photo.getDrawable() != null && shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.profile);
    }

    @Test
    public void sentListWithoutUserId() {
        // Stores null for id, name and email, so the screen finds no user ID.
        Host.signIn(null, null, null);
        FriendSendList activity = Robolectric.setupActivity(FriendSendList.class);
        assertEquals("User ID not found", ShadowToast.getTextOfLatestToast());
        // Without a user ID the screen shows a toast and starts no other screen.
        assertNull(Host.nextScreen(activity));
    }
}
