/*
 * Exercises the History screen for user 2 against the test backend. Choosing a day draws that
 * day's route on the map and plays it back, and the share button sends a directions link. The
 * report dialog writes a PDF for a range of days and shares it through the file provider. Setup
 * resets the backend, opens the screen with a userId extra, gets its map through Maps.of, and
 * waits for the opening load's no-data toast. The last tests cover answers that arrive after the
 * screen is destroyed, and a screen opened without a userId.
 */
package com.garravel.eemot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;

import com.google.android.gms.maps.GoogleMap;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Set before each test and shared by the helpers.
     */
    private History activity;
    private GoogleMap map;

    @Before
    public void openRavisHistory() throws Exception {
        Host.resetBackend();
        // The userId extra "2" selects whose history is loaded. Without it the screen finishes at
        // once, as the last test shows.
        activity = Robolectric.buildActivity(History.class, new Intent().putExtra("userId", "2")).setup().get();
        map = Maps.of(activity);
        // The opening load finds no records, and this toast marks that its answer has been
        // handled.
        Host.waitFor(() -> "No data on this date".equals(ShadowToast.getTextOfLatestToast()));
    }

    private String text(int id) {
        return Host.text(activity, id);
    }

    /** Picks a day in the date picker that the view opens, and presses its OK. */
    private DatePickerDialog pick(int viewId, int year, int month, int day) {
        // The view opens a DatePickerDialog, which ShadowDialog then returns as the latest dialog.
        activity.findViewById(viewId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is a zero-based Calendar constant.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the date-set callback, which starts the fetch for the chosen day.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    @Test
    public void chosenDayIsDrawnAndPlayedBack() {
        // The user's name comes from the first answer.
        assertEquals("Ravi Kumar", text(R.id.user_name));
        DatePickerDialog picker = pick(R.id.calendar_icon, 2026, Calendar.DECEMBER, 10);
        Calendar min = Calendar.getInstance();
        // Reads the earliest date that the picker allows and checks it by day of month.
        min.setTimeInMillis(picker.getDatePicker().getMinDate());
        assertEquals(8, min.get(Calendar.DAY_OF_MONTH));

        // Five markers appear: three route points first, then Start at index 3 and End at index 4.
        Host.waitFor(() -> map.getMarkers().size() == 5);
        assertEquals(28.61291, map.getMarkers().get(1).getPosition().latitude, 1e-9);
        assertEquals("Start", map.getMarkers().get(3).getTitle());
        assertEquals(28.6562, map.getMarkers().get(3).getPosition().latitude, 1e-9);
        assertEquals("End", map.getMarkers().get(4).getTitle());
        assertEquals(28.6139, map.getMarkers().get(4).getPosition().latitude, 1e-9);
        // The camera is centred on the Start point at zoom 16.
        assertEquals(28.6562, map.getCameraTarget().latitude, 1e-9);
        assertEquals(16f, map.getCameraZoom(), 0);

        // Play is tapped again on each pass until the button reads "Stop", because a tap before
        // the route is playable shows a toast instead of playing.
        Host.waitFor(() -> {
            activity.findViewById(R.id.play_button).performClick();
            return text(R.id.play_button_text).equals("Stop");
        });
        SeekBar seekBar = activity.findViewById(R.id.playback_seekbar);
        // Three points give a seekbar maximum of 2.
        assertEquals(2, seekBar.getMax());
        Host.waitFor(() -> text(R.id.play_button_text).equals("Play"));
        // Playback runs to the end on its own, leaving progress at 2 and the button back at
        // "Play".
        assertEquals(2, seekBar.getProgress());
        assertEquals("Time: 2026-12-10 16:30:00", text(R.id.play_time_text));
        // The last step's coordinates are printed with six decimals. This step is the Start point,
        // 28.6562.
        assertEquals("Lat: 28.656200, Lng: 77.241000", text(R.id.play_latlng_text));
        // When no address is found, the text falls back to "Address not found".
        assertEquals("Address: Address not found", text(R.id.play_location_text));
        // Playback adds one marker, so the map now holds six.
        assertEquals(6, map.getMarkers().size());
    }

    @Test
    public void stopEndsPlaybackAndDaysWithoutDataSaySo() {
        // With no day's route loaded yet, both play and share only show toasts.
        activity.findViewById(R.id.play_button).performClick();
        assertEquals("No data to play", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.share_location).performClick();
        assertEquals("Route data not available", ShadowToast.getTextOfLatestToast());

        pick(R.id.calendar_icon, 2026, Calendar.DECEMBER, 10);
        Host.waitFor(() -> map.getMarkers().size() == 5);
        activity.findViewById(R.id.share_location).performClick();
        // Sharing starts a chooser, and the text travels in the inner intent under EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The link runs from Start (28.6562,77.241) to End (28.6139,77.209). The doubles are
        // printed without trailing zeros.
        assertEquals("Check my tracked route: https://www.google.com/maps/dir/28.6562,77.241/28.6139,77.209",
                share.getStringExtra(Intent.EXTRA_TEXT));

        Host.waitFor(() -> {
            activity.findViewById(R.id.play_button).performClick();
            return text(R.id.play_button_text).equals("Stop");
        });
        // A second tap during playback stops it.
        activity.findViewById(R.id.play_button).performClick();
        Host.waitFor(() -> text(R.id.play_button_text).equals("Play"));
        // Stopping early leaves progress short of the last index, 2.
        assertTrue(((SeekBar) activity.findViewById(R.id.playback_seekbar)).getProgress() < 2);

        pick(R.id.calendar_icon, 2026, Calendar.DECEMBER, 9);
        assertEquals("No data on this date", ShadowToast.getTextOfLatestToast());
        // The toggle switches the map from its starting type to satellite.
        activity.findViewById(R.id.map_type_toggle).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }

    private AlertDialog reportDialog() {
        // The download_pdf view opens the range dialog, which is returned as the latest
        // AlertDialog.
        activity.findViewById(R.id.download_pdf).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Sets a day of the same month in the dialog's from or to field, then idles the looper so the
     * field updates.
     */
    private void pickIn(AlertDialog dialog, int field, int day) {
        dialog.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.DECEMBER, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pdfReportForARangeIsSavedAndShared() throws Exception {
        AlertDialog dialog = reportDialog();
        pickIn(dialog, R.id.from_date, 9);
        pickIn(dialog, R.id.to_date, 10);
        // The tap writes the PDF and then shows a toast that starts with "PDF saved: ", so the
        // test waits for that toast.
        dialog.findViewById(R.id.download_pdf_btn).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("PDF saved: "));

        // The file is placed under Reports in the app's external files directory, and its name is
        // built from the from and to dates.
        File pdf = new File(activity.getExternalFilesDir(null), "Reports/Location_History_2026-12-09_to_2026-12-10.pdf");
        PdfReader reader = new PdfReader(pdf.getPath());
        String page = PdfTextExtractor.getTextFromPage(reader, 1);
        assertTrue(page.contains("User Name: Ravi Kumar"));
        assertTrue(!page.contains("Qutub Minar"));
        // The records of both days appear in ascending order of time.
        int first = page.indexOf("16:30:00"), second = page.indexOf("17:44:00"), third = page.indexOf("17:45:00");
        assertTrue(0 < first && first < second && second < third && third < page.indexOf("18:20:00"));
        // A "Do" operator in the page content paints an external object, such as an image.
        assertTrue(reader.getPdfObject(1) != null && new String(reader.getPageContent(1)).contains("Do"));

        // After saving, the file is shared through a chooser with a FileProvider content URI and
        // the PDF MIME type.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.garravel.eemot.fileprovider", uri.getAuthority());
        assertEquals("application/pdf", share.getType());
    }

    @Test
    public void pdfReportNeedsBothDatesAndRecordsInRange() {
        AlertDialog dialog = reportDialog();
        // With only the from date picked, the check fails locally, so the toast is there without
        // waiting.
        pickIn(dialog, R.id.from_date, 1);
        dialog.findViewById(R.id.download_pdf_btn).performClick();
        assertEquals("Select both dates", ShadowToast.getTextOfLatestToast());

        // Once both dates are set, the range is sent to the server. It holds no records, so the
        // test waits for that answer's toast.
        pickIn(dialog, R.id.to_date, 2);
        dialog.findViewById(R.id.download_pdf_btn).performClick();
        Host.waitFor(() -> "No data in selected range".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void historyAnsweredAfterLeavingIsDropped() throws Exception {
        // Opens a second History screen and destroys it after its calls are answered but before
        // the main thread handles them, so the user name stays empty.
        ActivityController<History> left = Robolectric.buildActivity(History.class, new Intent().putExtra("userId", "2")).setup();
        Host.leaveBeforeAnswer(left);
        assertEquals("", Host.text(left.get(), R.id.user_name));
    }

    @Test
    public void noUserIdFinishesBeforeTheMapFetches() {
        // Opened without any extras, so the screen has no userId.
        History alone = Robolectric.buildActivity(History.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("User ID not provided", ShadowToast.getTextOfLatestToast());
        // The screen shows a toast and finishes at once.
        assertTrue(alone.isFinishing());
    }
}
