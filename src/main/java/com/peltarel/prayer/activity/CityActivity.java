/*
 * Lets the user pick a favourite city and then loads that city's prayer schedule for the current
 * month. When preferences mark the city list as stale, it first downloads the list as HTML option
 * elements and stores id/name pairs. Typing in the search box queries the stored cities and
 * rebuilds the list on each change. When an EventName arrives on the EventBus, onEventName shows a
 * progress dialog and calls getData, which downloads and parses the schedule table. On success it
 * saves the rows, the city, its id and the month to preferences, then replaces the task with
 * MainActivity.
 */
package com.peltarel.prayer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltarel.prayer.R;
import com.peltarel.prayer.adapter.CityAdapter;
import com.peltarel.prayer.database.PrayerDatabase;
import com.peltarel.prayer.database.SimpleData;
import com.peltarel.prayer.model.CityListModel;
import com.peltarel.prayer.model.EventName;
import com.peltarel.prayer.model.PrayerModel;
import com.peltarel.prayer.rest.AppController;
import com.peltarel.prayer.rest.TrackMe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CityActivity extends AppCompatActivity {
    private static final String TAG = "CityActivity";
    /**
     * getData joins these parts as BASE + YEAR + year + MONTH + month + LOCATION + id + OUTPUT, so
     * month 4 and id 123 give "...tahun=<year>&bulan=4&lokasi=123&h=0&type=html".
     */
    private static final String BASE = "http://simbi.kemenag.go.id/sihat/site/get_sholat?";
    private static final String YEAR = "tahun=";
    private static final String LOCATION = "&lokasi=";
    private static final String OUTPUT = "&h=0&type=html";
    private static final String MONTH = "&bulan=";
    private static final String URL_CITIES = "http://simbi.kemenag.go.id/sihat/site/get_kota_lintang";
    private static final String BMKG = "http://10.0.2.2:800/dev/propinsi_00_1.xml";
    //objects
    private List<PrayerModel> times;
    private PrayerDatabase database;
    private SimpleData prefManager;
    private List<CityListModel> data;
    private ProgressDialog progressDialog;
    /**
     * Zero-based month from Calendar.MONTH, so April is 3. It is stored in preferences as is, and
     * MainActivity compares it with the same zero-based value.
     */
    private int month;
    private EditText search;
    //state
    private Cursor c;
    private RecyclerView recycler;
    private ImageButton clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        TrackMe trackMe = new TrackMe(getApplicationContext());
        trackMe.sendData("activity","action view","add city activity");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Pilih kota favorit");
        database = new PrayerDatabase(this);
        month = Calendar.getInstance().get(Calendar.MONTH);
        prefManager = new SimpleData(this);
        // searchUi may start the city download before data is assigned on the next line. The
        // Volley listener only runs after onCreate has returned, so data is set by then.
        searchUi();
        data = new ArrayList<>();
        times = new ArrayList<>();
        // Registration lets onEventName receive city choices. onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    private void searchUi() {
        // The flag is cleared only after a successful download, so a failed download is retried on
        // the next launch.
        if(prefManager.isNeedUpdateCity()){
            updateCityList();
        }
        search = (EditText) findViewById(R.id.search_city);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // The second parameter holds the editor action id, not a key code. Returning true
                // only for DONE consumes that action, and other actions keep their default
                // handling.
                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
        recycler = (RecyclerView) findViewById(R.id.search_recycler);
        clear = (ImageButton) findViewById(R.id.clear_button);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int before) {
                // Clearing sets the text to "", which runs this watcher again. That hides the
                // button and reruns the search with an empty keyword.
                if(s.length()>0){
                    clear.setVisibility(View.VISIBLE);
                    clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            search.setText("");
                        }
                    });
                }else{
                    clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword;
                // Single quotes are stripped before the keyword reaches searchCity, so "jum'at" is
                // searched as "jumat".
                keyword = s.toString().replace("'", "");
                // Every text change replaces the cursor and builds a fresh adapter, so the list
                // always reflects the latest keyword. The old adapter's cursor is closed first.
                if (c != null) c.close();
                c = database.searchCity(keyword);
                CityAdapter adapter = new CityAdapter(getApplicationContext(), c);
                adapter.notifyDataSetChanged();
                recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                recycler.setAdapter(adapter);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (c != null) c.close();
        database.close();
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Uses the window token of whichever view has focus, which is the search box when DONE is
        // pressed.
        inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void updateCityList() {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Download data kota...");
        progress.show();
        StringRequest request = new StringRequest(Request.Method.GET, URL_CITIES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Document doc = Jsoup.parse(response);
                Elements opt = doc.getElementsByTag("option");
                // Each option becomes one city: the lowercased text is the name and the value
                // attribute is the id. Every parsed city is appended to data before one bulk save.
                for (Element op : opt) {
                    CityListModel cityListModel = new CityListModel();
                    String name = op.text().toLowerCase();
                    String id = op.attr("value");
                    Log.d(TAG, name + " " + id);
                    cityListModel.setId(id);
                    cityListModel.setName(name);
                    data.add(cityListModel);
                }
                database.saveToKota(data);
                progress.dismiss();
                // Runs after saveToKota. Which row it removes is decided inside PrayerDatabase.
                database.deleteFirstRow();
                // Marking the list as current here stops searchUi from downloading it again on
                // later launches.
                prefManager.setNeedUpdateCity(false);
                Log.d(TAG, String.valueOf(opt.size()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), "Update gagal", Toast.LENGTH_LONG).show();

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

    /**
     * Expects progressDialog to be created already, as onEventName does, because both callbacks
     * dismiss it.
     */
    public void getData(final String id, final String city) {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added for the query string: April gives bulan=4.
        int month = cal.get(Calendar.MONTH) + 1;
        String URL = BASE + YEAR + cal.get(Calendar.YEAR) + MONTH + month
                + LOCATION + id + OUTPUT;
        StringRequest request = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Document doc = Jsoup.parse(response);
                // The stored schedule and the in-memory list are both emptied first, so the saved
                // data holds only this response's rows.
                database.clearCurrentData();
                times.clear();
                Element tableDatas = doc.getElementById("data_jadwal_item");
                Elements tr = tableDatas.getElementsByTag("tr");
                for (Element row : tr) {
                    Elements tds = row.select("td");
                    Iterator<Element> iterator = tds.iterator();
                    // Rows without td cells, such as header rows, are skipped. Every other row is
                    // read as nine cells in a fixed order: date, imsak, subuh, terbit, duha,
                    // zuhur, asar, magrib, isya.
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
                // City name, id and zero-based month are saved only after the schedule is stored.
                // MainActivity later uses the id to refetch and the month to decide whether to
                // refetch.
                prefManager.setCity(city);
                prefManager.setCityId(id);
                prefManager.setCurrentMonth(CityActivity.this.month);
                // Runs last because it finishes this activity.
                launchMainScreen();
                Log.d(TAG, String.valueOf(tr.size()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Update gagal", Toast.LENGTH_LONG).show();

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

    private void launchMainScreen() {
        // Clearing the first-launch flag makes MainActivity show its content instead of returning
        // here.
        prefManager.setFirstTimeLaunch(false);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK plus CLEAR_TASK starts MainActivity in a fresh task, so Back from it does not
        // return to the city picker.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Subscribe
    public void onEventName(EventName eventName) {
        Log.d("mx", eventName.getId());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Update data...");
        progressDialog.show();
        getData(eventName.getId(), eventName.getCity());
    }
}
