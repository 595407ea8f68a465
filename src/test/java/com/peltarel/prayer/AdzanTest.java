/*
 * Drives the adzan sheet through MainActivity and checks the alarms it leaves in Robolectric's
 * AlarmManager shadow. Before each test the default time zone is moved so the clock reads just
 * past midnight. A test picks Jakarta through the AppTest flow, turns prayers on in the sheet and
 * closes it; scheduled() then maps alarms by their PendingIntent request code so they can be
 * compared with the times in today's stored row. Later tests fire those alarms to follow the
 * notification service, the daily fix alarm and the boot broadcast, and restoreZone puts the
 * original zone back after each test.
 */
package com.peltarel.prayer;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.peltarel.prayer.activity.MainActivity;
import com.peltarel.prayer.notification.SchedulingService;
import com.peltarel.prayer.notification.SimpleReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adzan settings, prayer notification and re-scheduling. */
public class AdzanTest extends AppTest {

    /**
     * Request code of the daily fix alarm, kept apart from the prayer codes 1 to 5.
     */
    private static final int FIX = 299;
    /**
     * Read when the test instance is built, before justPastMidnight changes the default, so
     * restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ShadowAlarmManager alarms;
    /**
     * Today's row, read when the sheet is opened; todayAt takes its times from here.
     */
    private Cursor today;

    /** The device's clock reads just past midnight, so all of today's prayers are still to come. */
    @Before
    public void justPastMidnight() {
        int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // Offset that brings local time to hour 0: at 09:xx UTC the zone becomes UTC-9, and at
        // 15:xx UTC it becomes UTC+9 (15 + 9 = 24, which is hour 0). The offset stays within -12
        // to +11.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(hour <= 12 ? -hour : 24 - hour)));
        alarms = shadowOf((AlarmManager) context.getSystemService(context.ALARM_SERVICE));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private Cursor todayRow() {
        // Read after the zone change, so the day of month is the local one.
        return row(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    /** Picks Jakarta, turns the given switches on in the adzan sheet and closes it. */
    private void closeSheetWith(int... switches) throws Exception {
        closeSheetWith(pick(firstLaunch(), "jakarta"), switches);
    }

    /**
     * The sheet is opened from the menu and each switch is clicked once to turn it on. Closing
     * with detail_close comes last, because the tests expect closing to store the switches and
     * schedule the alarms.
     */
    private void closeSheetWith(MainActivity main, int... switches) {
        today = todayRow();
        shadowOf(main).clickMenuItem(R.id.action_adzan);
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (int id : switches) {
            sheet.findViewById(id).performClick();
        }
        sheet.findViewById(R.id.detail_close).performClick();
        idle();
    }

    /** Scheduled alarms by their request code (1 subuh ... 5 isya, 299 the daily fix). */
    private Map<Integer, ScheduledAlarm> scheduled() {
        // A later alarm with the same request code overwrites an earlier one in the map.
        Map<Integer, ScheduledAlarm> byCode = new HashMap<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            byCode.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        }
        return byCode;
    }

    private long todayAt(String column) {
        String[] time = today.getString(today.getColumnIndexOrThrow(column)).split(":");
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        // Minutes since the epoch for today at the stored HH:MM: "04:35" sets hour 4 and minute
        // 35, while seconds keep their current value and are dropped by the division, so the
        // comparison is in whole minutes like the trigger times.
        return at.getTimeInMillis() / 60000;
    }

    /**
     * Cancels every alarm except the fix alarm, using the same PendingIntent, and checks that only
     * FIX is left, so later checks can only pass if the alarms are set again.
     */
    private void cancelPrayerAlarms() {
        for (Map.Entry<Integer, ScheduledAlarm> alarm : scheduled().entrySet()) {
            if (alarm.getKey() != FIX) ((AlarmManager) context.getSystemService(context.ALARM_SERVICE))
                    .cancel(alarm.getValue().operation);
        }
        assertEquals(Set.of(FIX), scheduled().keySet());
    }

    @Test
    public void switchesAreStoredAndClosingSchedulesEnabledPrayers() throws Exception {
        // Subuh, asar and isya carry request codes 1, 3 and 5, and the fix alarm is set with them.
        closeSheetWith(R.id.adzan_subuh, R.id.adzan_asar, R.id.adzan_isya);
        assertTrue(data.getSubuh() && data.getAsar() && data.getIsya());
        assertFalse(data.getZuhur() || data.getMagrib());
        Map<Integer, ScheduledAlarm> byCode = scheduled();
        assertEquals(Set.of(1, 3, 5, FIX), byCode.keySet());
        assertEquals(todayAt("subuh"), byCode.get(1).triggerAtTime / 60000);
        assertEquals(todayAt("isya"), byCode.get(5).triggerAtTime / 60000);
    }

    @Test
    public void prayerEarlierInTheCurrentHourIsNotScheduled() throws Exception {
        MainActivity main = pick(firstLaunch(), "jakarta");
        Cursor row = todayRow();
        String[] subuh = row.getString(row.getColumnIndexOrThrow("subuh")).split(":");
        // The clock now reads halfway between subuh and the end of its hour.
        int clock = Integer.parseInt(subuh[0]) * 60 + (Integer.parseInt(subuh[1]) + 60) / 2;
        ZonedDateTime utc = ZonedDateTime.now(ZoneOffset.UTC);
        // Zone whose local time equals clock: the gap to UTC now in minutes, folded into -720 to
        // 719. Subuh at 04:45 gives clock 04:52 (292); at 23:10 UTC (1390), floorMod(292 - 1390 +
        // 720, 1440) - 720 = 1062 - 720 = 342, which is UTC+5:42, and 23:10 plus 5:42 is 04:52.
        int offset = Math.floorMod(clock - utc.getHour() * 60 - utc.getMinute() + 720, 1440) - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
        closeSheetWith(main, R.id.adzan_subuh, R.id.adzan_zuhur);
        // Subuh has passed within its own hour, so only zuhur (2) and the fix alarm are set.
        assertEquals(Set.of(2, FIX), scheduled().keySet());
    }

    @Test
    public void prayerAlarmPostsNotificationOpeningMainScreen() throws Exception {
        closeSheetWith(R.id.adzan_magrib);
        // Code 4 is magrib; firing its PendingIntent leads to SchedulingService being started.
        alarms.fireAlarm(scheduled().get(4));
        idle();
        Intent service = shadowOf(context).getNextStartedService();
        assertEquals(SchedulingService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records the service start, so the service is built and started by hand.
        Robolectric.buildService(SchedulingService.class, service).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);

        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The title names the prayer and the text is its stored time.
        assertEquals("Waktu sholat magrib", shadowOf(notification).getContentTitle());
        assertEquals(today.getString(today.getColumnIndexOrThrow("magrib")), shadowOf(notification).getContentText());
        PendingIntent open = notification.contentIntent;
        assertEquals(MainActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void fixAlarmAndBootScheduleAgain() throws Exception {
        closeSheetWith(R.id.adzan_zuhur);
        cancelPrayerAlarms();
        // The fix alarm on its own must set zuhur again at today's time.
        alarms.fireAlarm(scheduled().get(FIX));
        idle();
        assertEquals(todayAt("zuhur"), scheduled().get(2).triggerAtTime / 60000);

        cancelPrayerAlarms();
        // The receiver was enabled when the alarms were set, so the boot broadcast reaches it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, SimpleReceiver.class)));
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(todayAt("zuhur"), scheduled().get(2).triggerAtTime / 60000);
    }
}
