package com.peltarel.prayer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.peltarel.prayer.activity.CityActivity;
import com.peltarel.prayer.activity.MainActivity;
import com.peltarel.prayer.database.PrayerDatabase;
import com.peltarel.prayer.database.SimpleData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.KemenagServer;
import stubs.PlacesServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host would: the stand-ins up, activities started from the intents the app
 * sends, and destroyed after each test so that they leave the EventBus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private final List<ActivityController<?>> started = new ArrayList<>();
    protected final Application context = RuntimeEnvironment.getApplication();
    protected final SimpleData data = new SimpleData(context);

    @Before
    public void startStandIns() throws Exception {
        KemenagServer.start();
        PlacesServer.start();
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that from last asked for, as the system would. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    /** A new user's launch: MainActivity sends it to CityActivity, which downloads the cities. */
    protected CityActivity firstLaunch() throws InterruptedException {
        MainActivity main = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(main.isFinishing());
        CityActivity city = follow(main, CityActivity.class);
        waitFor(() -> !data.isNeedUpdateCity());
        return city;
    }

    protected static RecyclerView search(CityActivity city, String text) {
        ((EditText) city.findViewById(R.id.search_city)).setText(text);
        idle();
        return city.findViewById(R.id.search_recycler);
    }

    /** Picks the first city found for the text and follows CityActivity to the main screen. */
    protected MainActivity pick(CityActivity city, String text) throws InterruptedException {
        search(city, text).getChildAt(0).findViewById(R.id.city_add).performClick();
        waitFor(city::isFinishing);
        return follow(city, MainActivity.class);
    }

    /** The stored times of a day of the month, looked up as the app does. */
    protected Cursor row(int day) {
        return new PrayerDatabase(context).getPrayer(String.valueOf(day));
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; Volley answers from its own threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }
}
