/*
 * Covers the path from a new user's first launch to a picked city, with KemenagServer answering
 * the requests. Each test goes through AppTest's firstLaunch, search and pick helpers, then checks
 * what ended up in PrayerDatabase, in SimpleData or on screen. The failure tests stop
 * KemenagServer before the request and expect the "Update gagal" toast, with nothing stored.
 */
package com.peltarel.prayer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.peltarel.prayer.activity.CityActivity;
import com.peltarel.prayer.activity.MainActivity;
import com.peltarel.prayer.database.PrayerDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubs.KemenagServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First launch, the city list, search, picking a city and analytics. */
public class CityTest extends AppTest {

    @Test
    public void firstLaunchOpensCityScreenAndStoresTheList() throws Exception {
        firstLaunch();
        // An empty search text returns the whole stored list, and its first row must be the first
        // city in the list.
        Cursor kota = new PrayerDatabase(context).searchCity("");
        assertEquals(KemenagServer.cities().size(), kota.getCount());
        assertEquals("301", kota.getString(kota.getColumnIndexOrThrow(PrayerDatabase.ID_KOTA)));
        assertEquals("banda aceh", kota.getString(kota.getColumnIndexOrThrow(PrayerDatabase.NAMA_KOTA)));
    }

    @Test
    public void failedListDownloadToastsAndTriesAgainNextTime() throws Exception {
        KemenagServer.stop();
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        follow(main, CityActivity.class);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // No list is stored, so isNeedUpdateCity stays true and the next launch downloads the list
        // again.
        assertEquals("Update gagal", ShadowToast.getTextOfLatestToast());
        assertTrue(data.isNeedUpdateCity());
    }

    @Test
    public void searchListsMatchingCitiesAndClears() throws Exception {
        CityActivity city = firstLaunch();
        RecyclerView list = search(city, "band");
        // Two cities match "band"; each is shown with a capital first letter, although names are
        // stored in lower case.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Banda aceh", ((TextView) list.getChildAt(0).findViewById(R.id.city_name)).getText());
        assertEquals("Bandung", ((TextView) list.getChildAt(1).findViewById(R.id.city_name)).getText());

        EditText field = city.findViewById(R.id.search_city);
        field.requestFocus();
        shadowOf(city).setCurrentFocus(field);
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(field, 0);
        // Pressing Done on the keyboard must hide the soft input; focus is set on the shadow as
        // well, so the activity has a focused view for the hide call.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        View clear = city.findViewById(R.id.clear_button);
        // The clear button shows while the field has text and is gone once clicked.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void pickingACityStoresItsMonthAndOpensMainScreen() throws Exception {
        pick(firstLaunch(), "surabaya");

        Calendar today = Calendar.getInstance();
        assertEquals("surabaya", data.getCity());
        assertEquals("310", data.getCityId());
        assertEquals(today.get(Calendar.MONTH), data.getCurrentMonth());
        assertFalse(data.isFirstTimeLaunch());
        int lastDay = today.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The row for the last day of this month exists, and its date starts with that day, such
        // as "31/" in a 31-day month.
        assertTrue(row(lastDay).getString(0).startsWith(lastDay + "/"));
    }

    @Test
    public void secondPickBeforeTheFirstAnswerKeepsOneRowPerDay() throws Exception {
        CityActivity city = firstLaunch();
        search(city, "bandung").getChildAt(0).findViewById(R.id.city_add).performClick();
        // Both picks are sent before either answer arrives; waiting for two started activities
        // lets both answers land.
        search(city, "surabaya").getChildAt(0).findViewById(R.id.city_add).performClick();
        for (int answer = 0; answer < 2; answer++) {
            waitFor(() -> shadowOf(city).getNextStartedActivity() != null);
        }
        int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        // No row after the month's last day means the second answer did not add a second month
        // after the first.
        assertEquals(0, row(days + 1).getCount());
    }

    @Test
    public void failedPickToastsAndStoresNothing() throws Exception {
        CityActivity city = firstLaunch();
        // The server is stopped after the list download, so only the month request fails.
        KemenagServer.stop();
        search(city, "bogor").getChildAt(0).findViewById(R.id.city_add).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Update gagal", ShadowToast.getTextOfLatestToast());
        assertNull(data.getCity());
        assertTrue(data.isFirstTimeLaunch());
    }

    @Test
    public void screenViewsReachTheAppTracker() throws Exception {
        launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // Robolectric logs each hit with the tracker's resource id in hex; the main activity's hit
        // must carry its label.
        String tracker = "tracker 0x" + Integer.toHexString(R.xml.app_tracker);
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(
                log -> log.msg.startsWith(tracker) && log.msg.contains("el=main activity")));
    }
}
