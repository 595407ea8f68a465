/*
 * Checks MainActivity once a city is stored: today's times, the month refresh and a single day's
 * times. The refresh tests store a city with the month set one ahead of today's, so the launch
 * sees a stale month and fetches it again. waitFor then polls SimpleData until the month reads
 * current again, which marks the fetch as stored. The failure test stops KemenagServer so that
 * ErrorFragment is shown, and its retry button posts the update event.
 */
package com.peltarel.prayer;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.peltarel.prayer.activity.CityActivity;
import com.peltarel.prayer.activity.MainActivity;
import com.peltarel.prayer.fragments.ErrorFragment;
import com.peltarel.prayer.fragments.MainFragment;
import com.peltarel.prayer.model.EventName;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import stubs.KemenagServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Today's times, the month refresh and a day's times. */
public class MainScreenTest extends AppTest {

    /**
     * Calendar.MONTH counts from 0, the same scale as the month stored in SimpleData.
     */
    private final int thisMonth = Calendar.getInstance().get(Calendar.MONTH);

    private String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void showsTodayAndTheCityWhichOpensCityScreen() throws Exception {
        MainActivity main = pick(firstLaunch(), "bandung");
        // Today's row by day of month; column 0 holds the date shown in the header.
        Cursor today = row(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertEquals("Bandung", text(main.findViewById(R.id.city)));
        assertEquals(today.getString(0), text(main.findViewById(R.id.date)));
        assertEquals(today.getString(today.getColumnIndexOrThrow("subuh")), text(main.findViewById(R.id.subuh)));
        assertEquals(today.getString(today.getColumnIndexOrThrow("isya")), text(main.findViewById(R.id.isya)));

        main.findViewById(R.id.city).performClick();
        assertEquals(CityActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private MainActivity launchInNewMonth() {
        data.setFirstTimeLaunch(false);
        data.setCity("surabaya");
        data.setCityId("310");
        // (thisMonth + 1) % 12 turns December (11) into January (0), so the stored month never
        // equals today's.
        data.setCurrentMonth((thisMonth + 1) % 12);
        return launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    @Test
    public void newMonthFetchesTheStoredCity() throws Exception {
        MainActivity main = launchInNewMonth();
        // The month reads current once the fetched month has been stored; idle then lets the
        // fragment swap run.
        waitFor(() -> data.getCurrentMonth() == thisMonth);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment);
        int days = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        assertTrue(row(days).getCount() > 0);

        // An update event fetches the month again and keeps one row per day.
        data.setCurrentMonth((thisMonth + 1) % 12);
        EventName update = new EventName("310", null, null, "surabaya");
        update.setUpdateForCurrentMonth(true);
        EventBus.getDefault().post(update);
        waitFor(() -> data.getCurrentMonth() == thisMonth);
        // No row after the last day shows that the refetch replaced the month instead of adding to
        // it.
        assertEquals(0, row(days + 1).getCount());
    }

    @Test
    public void failedRefreshShowsErrorWhoseRetryFetchesAgain() throws Exception {
        KemenagServer.stop();
        MainActivity main = launchInNewMonth();
        // When the fetch fails, the main container holds ErrorFragment.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ErrorFragment);
        assertEquals("Update gagal", ShadowToast.getTextOfLatestToast());

        KemenagServer.start();
        // Retry reads the city id and name from SimpleData and posts a flagged EventName.
        main.findViewById(R.id.error_retry).performClick();
        waitFor(() -> data.getCurrentMonth() == thisMonth);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MainFragment);
    }

    @Test
    public void tappingADayShowsItsTimes() throws Exception {
        MainActivity main = pick(firstLaunch(), "makassar");
        ListView days = main.findViewById(R.id.day_list);
        // Position 4 is the fifth day, because MainFragment passes position + 1 to PrayerDetail;
        // so the dialog shows row 5.
        shadowOf(days).performItemClick(4);
        idle();
        Dialog detail = ShadowDialog.getLatestDialog();
        Cursor fifth = row(5);
        assertEquals(fifth.getString(0), text(detail.findViewById(R.id.detail_date)));
        assertEquals(fifth.getString(fifth.getColumnIndexOrThrow("asar")), text(detail.findViewById(R.id.detail_asar)));
    }
}
