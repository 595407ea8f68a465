package com.peltarel.prayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltarel.prayer.R;

/**
 * Main screen content: today's times through PrayerTime.
 */
public class MainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.prayer_time_container, new PrayerTime()).commit();
        return view;
    }
}
