/*
 * Main screen fragment that shows today's prayer times for the saved city. onCreateView builds the
 * view, opens the database once per fragment instance, formats the city name and fills the time
 * fields through updateView. Tapping the city opens CityActivity, and the menu either shows the
 * adzan settings sheet or asks MainActivity to switch to the mosque fragment. The database is
 * closed in onDestroy, which pairs with the single open made in onCreateView.
 */
package com.peltarel.prayer.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltarel.prayer.R;
import com.peltarel.prayer.activity.CityActivity;
import com.peltarel.prayer.activity.MainActivity;
import com.peltarel.prayer.database.PrayerDatabase;
import com.peltarel.prayer.database.SimpleData;

import java.util.Calendar;

public class PrayerTime extends Fragment {
    private static final String TAG = "PRAYERTIME";

    private TextView city, date, imsak, subuh, terbit, duha, zuhur, asar, magrib, isya;
    /**
     * Kept across view recreations, since onCreateView can run more than once for one fragment
     * instance.
     */
    private PrayerDatabase database;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prayer_time, container, false);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);

        //connect to database, once per fragment instance
        if (database == null) database = new PrayerDatabase(getActivity());

        //get day in this month
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        SimpleData simpleData = new SimpleData(getContext());

        //city textView
        city = view.findViewById(R.id.city);
        // Capitalises the city name, so "BANDUNG" becomes "B" + "andung" = "Bandung"; getCity must
        // return at least one character or substring throws.
        String cityFirst = simpleData.getCity().substring(0, 1).toUpperCase();
        String citySec = simpleData.getCity().substring(1).toLowerCase();
        city.setText(cityFirst + citySec);
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cityIntent = new Intent(getContext(), CityActivity.class);
                cityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(cityIntent);
            }
        });

        //init all widgets
        date = view.findViewById(R.id.date);
        imsak = view.findViewById(R.id.imsak);
        subuh = view.findViewById(R.id.subuh);
        terbit = view.findViewById(R.id.terbit);
        duha = view.findViewById(R.id.duha);
        zuhur = view.findViewById(R.id.zuhur);
        asar = view.findViewById(R.id.asar);
        magrib = view.findViewById(R.id.magrib);
        isya = view.findViewById(R.id.isya);

        // The day is taken once when the view is built, and onResume does not refresh it, so the
        // shown date changes only when the view is created again.
        updateView(day);
        Log.d(TAG, "on create view");

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    //update data from database
    private void updateView(int day) {
        Cursor cursor = database.getPrayer(String.valueOf(day));

        if (cursor.getCount() > 0) {
            date.setText(cursor.getString(cursor.getColumnIndexOrThrow("tanggal")));
            imsak.setText(cursor.getString(cursor.getColumnIndexOrThrow("imsak")));
            subuh.setText(cursor.getString(cursor.getColumnIndexOrThrow("subuh")));
            terbit.setText(cursor.getString(cursor.getColumnIndexOrThrow("terbit")));
            duha.setText(cursor.getString(cursor.getColumnIndexOrThrow("duha")));
            zuhur.setText(cursor.getString(cursor.getColumnIndexOrThrow("zuhur")));
            asar.setText(cursor.getString(cursor.getColumnIndexOrThrow("asar")));
            magrib.setText(cursor.getString(cursor.getColumnIndexOrThrow("magrib")));
            isya.setText(cursor.getString(cursor.getColumnIndexOrThrow("isya")));
        }
        cursor.close();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Show the adzan sheet, or cast the host to MainActivity to switch fragments, which
        // requires this fragment to live in MainActivity; any other item falls through to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_adzan:
                new AdzanBS().show(getFragmentManager(), "adzan");
                return true;
            case R.id.action_masjid:
                ((MainActivity) getActivity()).moveToFragment(new MosqueFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "on pause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "on resume");

    }

    /**
     * Closes the one database instance, tied to the fragment's lifetime to match the null check in
     * onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "on destroy");
        database.close();
    }
}
