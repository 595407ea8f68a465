/*
 * Shows a bottom sheet with five switches that turn the adzan on or off for each daily prayer,
 * saving every change at once through SimpleData. setupDialog inflates the sheet, sends a tracking
 * event, opens the database with a cursor for today's day of month, wires the switches, restores
 * their saved states and makes both the close button and swiping the sheet hidden dismiss it. When
 * the view is destroyed, the alarms are rescheduled from the saved settings and the cursor and
 * database are closed.
 */
package com.peltarel.prayer.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.peltarel.prayer.R;
import com.peltarel.prayer.database.PrayerDatabase;
import com.peltarel.prayer.database.SimpleData;
import com.peltarel.prayer.notification.SimpleAlarmReceiver;
import com.peltarel.prayer.rest.TrackMe;

import java.util.Calendar;

public class AdzanBS extends BottomSheetDialogFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Opened in setupDialog and closed in onDestroyView, so both calls must run in that order on
     * each showing.
     */
    private Cursor cursor;
    private PrayerDatabase database;
    /**
     * Holds the per-prayer flags that the switches read at setup and write in onCheckedChanged.
     */
    private SimpleData simpleData;
    private static int REQ_CODE;
    private static final String DAY = "day";
    private SwitchCompat subuh, zuhur, asar, magrib, isya;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        Log.d("AZAN BS", "setupDialog");
        //call view
        View view = View.inflate(getContext(), R.layout.adzan_bs, null);
        dialog.setContentView(view);

        //send tracking event
        TrackMe trackMe = new TrackMe(getContext());
        trackMe.sendData("bottom sheet", "action view", "adzan bottom sheet");

        //get today's day of month
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        //connect to database
        database = new PrayerDatabase(getContext());
        cursor = database.getPrayer(String.valueOf(day));
        simpleData = new SimpleData(getContext());

        //init all switch
        subuh = dialog.findViewById(R.id.adzan_subuh);
        zuhur = dialog.findViewById(R.id.adzan_zuhur);
        asar = dialog.findViewById(R.id.adzan_asar);
        magrib = dialog.findViewById(R.id.adzan_magrib);
        isya = dialog.findViewById(R.id.adzan_isya);

        //add listener
        subuh.setOnCheckedChangeListener(this);
        zuhur.setOnCheckedChangeListener(this);
        asar.setOnCheckedChangeListener(this);
        magrib.setOnCheckedChangeListener(this);
        isya.setOnCheckedChangeListener(this);

        //set saved values
        subuh.setChecked(simpleData.getSubuh());
        zuhur.setChecked(simpleData.getZuhur());
        asar.setChecked(simpleData.getAsar());
        magrib.setChecked(simpleData.getMagrib());
        isya.setChecked(simpleData.getIsya());

        //close bottom sheet
        ImageButton clear = dialog.findViewById(R.id.detail_close);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The inflated view's parent is the sheet container set up by setContentView; its
        // CoordinatorLayout params carry the BottomSheetBehavior, so this only works after the
        // content is set.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(callback);
        }
    }

    //bottom sheet callback
    BottomSheetBehavior.BottomSheetCallback callback = new BottomSheetBehavior.BottomSheetCallback() {
        // Dismisses the fragment when the sheet is dragged fully hidden, so closing by swipe ends
        // the same way as the close button.
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if(newState == BottomSheetBehavior.STATE_HIDDEN)
                dismiss();
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
    };


    /**
     * Routes each toggle by view id to its own setter, so every change is saved immediately; ids
     * outside the five switches are ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.adzan_subuh:
                simpleData.setSubuh(isChecked);
                break;
            case R.id.adzan_zuhur:
                simpleData.setZuhur(isChecked);
                break;
            case R.id.adzan_asar:
                simpleData.setAsar(isChecked);
                break;
            case R.id.adzan_magrib:
                simpleData.setMagrib(isChecked);
                break;
            case R.id.adzan_isya:
                simpleData.setIsya(isChecked);
                break;
        }
    }


    /**
     * Created with the fragment and used only when the view is destroyed.
     */
    SimpleAlarmReceiver alarmReceiver = new SimpleAlarmReceiver();
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("AZAN BS", "onDestroyView");

        // Runs after the sheet's view is gone, so the alarms are rescheduled once from every
        // toggle made while it was open, not once per toggle.
        alarmReceiver.setAlarm(getContext());
        alarmReceiver.startFixAlarm(getContext());

        // Pairs with the cursor and database opened in setupDialog.
        cursor.close();
        database.close();
    }
}
