package com.peltarel.prayer.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peltarel.prayer.R;
import com.peltarel.prayer.database.PrayerDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen content: today's times through PrayerTime, then every day of the stored month.
 * Tapping a day shows its times in PrayerDetail.
 */
public class MainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.prayer_time_container, new PrayerTime()).commit();

        // Rows are looked up by day from 1, the same rowid rule as getPrayer, until one is missing.
        PrayerDatabase database = new PrayerDatabase(getContext());
        List<String> days = new ArrayList<>();
        Cursor cursor = database.getPrayer("1");
        while (cursor.getCount() > 0) {
            days.add(cursor.getString(cursor.getColumnIndexOrThrow(PrayerDatabase.TANGGAL)));
            cursor.close();
            cursor = database.getPrayer(String.valueOf(days.size() + 1));
        }
        cursor.close();
        database.close();

        ListView list = view.findViewById(R.id.day_list);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, days));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new PrayerDetail().newInstance(position + 1).show(getChildFragmentManager(), "detail");
            }
        });
        return view;
    }
}
