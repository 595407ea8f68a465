package com.peltarel.prayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltarel.prayer.R;
import com.peltarel.prayer.database.SimpleData;
import com.peltarel.prayer.model.EventName;

import org.greenrobot.eventbus.EventBus;

/**
 * Shown in place of the times when the month could not be fetched. Retry asks MainActivity to
 * fetch the stored city's month again.
 */
public class ErrorFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error, container, false);
        view.findViewById(R.id.error_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleData simpleData = new SimpleData(getContext());
                EventName eventName = new EventName(simpleData.getCityId(), null, null, simpleData.getCity());
                eventName.setUpdateForCurrentMonth(true);
                EventBus.getDefault().post(eventName);
            }
        });
        return view;
    }
}
