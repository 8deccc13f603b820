package com.garravel.eemot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/** What the tests share: the signed-in state, the backend stand-in's reset, and waiting for answers. */
final class Host {

    private Host() {}

    static void signIn(String id, String name, String email) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("Locator_App", Context.MODE_PRIVATE).edit()
                .putString("id", id).putString("name", name).putString("email", email)
                .putString("phone_number", "98765" + id).commit();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The class name of the screen that the activity started last, or null. */
    static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Taps the view and checks that it started the given screen. */
    static void assertOpens(Activity activity, int viewId, Class<? extends Activity> screen) {
        activity.findViewById(viewId).performClick();
        assertEquals(screen.getName(), nextScreen(activity));
    }

    /** Waits until the list holds the rows, then lays it out so that the rows' views exist. */
    static RecyclerView rows(Activity activity, int id, int count) {
        RecyclerView rows = activity.findViewById(id);
        waitFor(() -> rows.getAdapter().getItemCount() == count);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        return rows;
    }

    /** Puts the backend stand-in back to its seeded state. */
    static void resetBackend() throws Exception {
        Request request = new Request.Builder().url("https://api.example/stub/reset")
                .post(RequestBody.create(new byte[0])).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) fail("backend reset failed");
        }
    }

    /** Reads the backend stand-in's current answer for a path, as the app's next call would. */
    static JSONObject get(String path) throws Exception {
        Request request = new Request.Builder().url("https://api.example" + path).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Changes the backend stand-in's state behind a screen's back, as another device would. */
    static void post(String path, String json) throws Exception {
        Request request = new Request.Builder().url("https://api.example" + path)
                .post(RequestBody.create(json, okhttp3.MediaType.parse("application/json"))).build();
        new OkHttpClient().newCall(request).execute().close();
    }

    /**
     * Waits, without running the main looper, until every call of the screen's client is answered:
     * its callbacks have run on OkHttp's threads, and what they post waits for the main thread.
     */
    static void answered(Activity activity) throws Exception {
        Field client = activity.getClass().getDeclaredField("client");
        client.setAccessible(true);
        Dispatcher dispatcher = ((OkHttpClient) client.get(activity)).dispatcher();
        long end = System.currentTimeMillis() + 15000;
        while (dispatcher.runningCallsCount() > 0) {
            if (System.currentTimeMillis() > end) fail("calls not answered in time");
            Thread.sleep(20);
        }
    }

    /** Leaves the screen while its answers wait for the main thread, then lets the main thread take them. */
    static void leaveBeforeAnswer(ActivityController<? extends Activity> controller) throws Exception {
        answered(controller.get());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as answers arrive on OkHttp's threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }
}
