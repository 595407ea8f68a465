/*
 * Decides on each launch which path to take, using values CityActivity stores in preferences. On
 * the first launch it opens CityActivity and finishes itself. If the stored zero-based month
 * differs from the current one, it downloads this month's schedule for the stored city id, saves
 * it and the month, then shows MainFragment. Otherwise it shows MainFragment directly. An
 * EventName flagged for the current month triggers the same download, and a failed download shows
 * ErrorFragment.
 */
package com.peltarel.prayer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltarel.prayer.R;
import com.peltarel.prayer.database.PrayerDatabase;
import com.peltarel.prayer.database.SimpleData;
import com.peltarel.prayer.fragments.ErrorFragment;
import com.peltarel.prayer.fragments.MainFragment;
import com.peltarel.prayer.model.EventName;
import com.peltarel.prayer.model.PrayerModel;
import com.peltarel.prayer.rest.AppController;
import com.peltarel.prayer.rest.TrackMe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MAIN_ACTIVITY";
    private static final String BASE = "http://simbi.kemenag.go.id/sihat/site/get_sholat?";
    private static final String YEAR = "tahun=";
    private static final String LOCATION = "&lokasi=";
    private static final String OUTPUT = "&h=0&type=html";
    private static final String MONTH = "&bulan=";
    private static final int REQUEST_CODE = 2000;
    //objects
    private ArrayList<PrayerModel> times;
    private SimpleData simpleData;
    private PrayerDatabase database;
    private FragmentManager manager;
    /**
     * Created once in onCreate and reused by every getData call, which shows it before the request
     * and dismisses it in both callbacks.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TrackMe trackMe = new TrackMe(getApplicationContext());
        trackMe.sendData("activity","action view","main activity");
        EventBus.getDefault().register(this);
        simpleData = new SimpleData(getApplicationContext());
        database = new PrayerDatabase(getApplicationContext());
        Calendar cal = Calendar.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        manager = getSupportFragmentManager();
        progressDialog = new ProgressDialog(this);
        times = new ArrayList<>();
        int currentMonth = cal.get(Calendar.MONTH);
        // CityActivity clears this flag only after a successful schedule download, so abandoning
        // the picker leads back to it on the next launch.
        if (simpleData.isFirstTimeLaunch()) {
            launchCityActivity();
            // Finishing here keeps this instance out of the back stack. CityActivity later starts
            // a new MainActivity in a cleared task.
            finish();
        } else if (currentMonth != simpleData.getCurrentMonth()) {
            // The stored city id is sent as the lokasi parameter; the name is only shown.
            getData(simpleData.getCityId());
            trackMe.sendData("get data","favorite city",simpleData.getCity());
        } else {
            moveToFragment(new MainFragment());
        }

    }

    private void launchCityActivity() {
        startActivity(new Intent(getApplicationContext(), CityActivity.class));
    }


    public void getData(final String id) {
        progressDialog.setMessage("Update data...");
        progressDialog.show();
        // Final so the response listener can read the same Calendar when it stores the month after
        // the download.
        final Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH) + 1;
        String URL = BASE+ YEAR + cal.get(Calendar.YEAR) + MONTH + month
                + LOCATION + id + OUTPUT;
        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Document doc = Jsoup.parse(response);
                // Old rows are cleared from the database and from the list, so only this
                // response's rows are saved.
                database.clearCurrentData();
                times.clear();
                Element tableDatas = doc.getElementById("data_jadwal_item");
                Elements tr = tableDatas.getElementsByTag("tr");
                for (Element row : tr) {
                    Elements tds = row.select("td");
                    Iterator<Element> iterator = tds.iterator();
                    // Rows without td cells are skipped. Every other row supplies nine cells in
                    // the order read below.
                    if (iterator.hasNext()) {
                        String tanggal = iterator.next().text();
                        String imsak = iterator.next().text();
                        String subuh = iterator.next().text();
                        String terbit = iterator.next().text();
                        String duha = iterator.next().text();
                        String zuhur = iterator.next().text();
                        String asar = iterator.next().text();
                        String magrib = iterator.next().text();
                        String isya = iterator.next().text();
                        Log.d(TAG, tanggal + " " + imsak + " "
                                + subuh + " " + terbit + " "
                                + duha + " " + zuhur + " " +
                                asar + " " + magrib + " " + isya);
                        PrayerModel prayerModel = new PrayerModel(tanggal, imsak, subuh, terbit,
                                duha, zuhur, asar, magrib, isya);
                        times.add(prayerModel);
                    }
                }
                database.saveToData(times);
                progressDialog.dismiss();
                // Stores the zero-based month, which makes the next onCreate in the same month
                // take the plain MainFragment branch.
                simpleData.setCurrentMonth(cal.get(Calendar.MONTH));
                moveToFragment(new MainFragment());
                Log.d(TAG, String.valueOf(tr.size()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Update gagal", Toast.LENGTH_LONG).show();
                // The stored month is left unchanged, so the next launch tries the download again.
                moveToFragment(new ErrorFragment());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/535.21 (KHTML, like Gecko) Chrome/19.0.1042.0 Safari/535.21");
                return params;
            }
        };
        AppController.getInstance().
                addToRequestQueue(request, TAG);
    }

    @Subscribe
    public void onEventName(EventName eventName){
        Log.d("mx",eventName.getId());
        // Only events flagged for the current month start a refetch, and it uses the stored city
        // id. Other events are only logged.
        if(eventName.isUpdateForCurrentMonth()){
            manager.beginTransaction().remove(new MainFragment()).commit();
            getData(simpleData.getCityId());
        }
    }

    public void moveToFragment(Fragment f) {
        manager.beginTransaction().remove(f).commit();
        // replace swaps whatever fragment sits in main_container for f. Each transaction is
        // committed separately.
        manager.beginTransaction().replace(R.id.main_container,f).commit();
    }
    @Override
    public void onBackPressed() {
        // After the default handling, finish ends this activity explicitly.
        super.onBackPressed();
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database is closed and the EventBus registration from onCreate is undone.
        database.close();
        EventBus.getDefault().unregister(this);
    }
}
