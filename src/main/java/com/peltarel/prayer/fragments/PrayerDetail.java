/*
 * Shows one day's prayer schedule in a bottom sheet, where the day of month comes from the
 * fragment arguments. newInstance packs the day into a Bundle, and setupDialog reads it back,
 * queries the database and copies the date and eight times into text views. The cursor is closed
 * as soon as it has been read, but the database stays open until onDestroy. The close button and
 * swiping the sheet hidden both dismiss it.
 */
package com.peltarel.prayer.fragments;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peltarel.prayer.R;
import com.peltarel.prayer.database.PrayerDatabase;
import com.peltarel.prayer.rest.TrackMe;

public class PrayerDetail extends BottomSheetDialogFragment {
    private static final String DAY = "day";
    /**
     * Opened in setupDialog and closed in onDestroy.
     */
    private PrayerDatabase database;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        //call view
        View view = View.inflate(getContext(), R.layout.prayer_detail, null);
        dialog.setContentView(view);

        //send tracking event
        TrackMe trackMe = new TrackMe(getContext());
        trackMe.sendData("bottom sheet", "action view", "prayer detail bottom sheet");

        //get day from arguments
        String day = String.valueOf(getArguments().getInt(DAY));

        //connect to database and get the data from the day
        database = new PrayerDatabase(getContext());
        // The day comes from the Bundle as an int and is turned into a string, so 15 queries "15";
        // if the arguments lack the key, getInt returns 0 and the query uses "0".
        Cursor cursor = database.getPrayer(day);

        //init the widgets
        TextView date = dialog.findViewById(R.id.detail_date);
        TextView imsak = dialog.findViewById(R.id.detail_imsak);
        TextView subuh = dialog.findViewById(R.id.detail_subuh);
        TextView terbit = dialog.findViewById(R.id.detail_terbit);
        TextView duha = dialog.findViewById(R.id.detail_duha);
        TextView zuhur = dialog.findViewById(R.id.detail_zuhur);
        TextView asar = dialog.findViewById(R.id.detail_asar);
        TextView magrib = dialog.findViewById(R.id.detail_magrib);
        TextView isya = dialog.findViewById(R.id.detail_isya);

        // Values are read at the cursor's current position without moving it, so the cursor must
        // already sit on the row; with no rows, the text views keep their layout text.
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
        // The text views now hold copies of the strings, so the cursor can be closed here while
        // the database stays open.
        cursor.close();

        //close bottom sheet
        ImageButton clear = dialog.findViewById(R.id.detail_close);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The sheet container is the parent of the content view after setContentView, and its
        // behavior gets the callback that dismisses on hide.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(callback);
        }
    }

    //bottom sheet callback
    BottomSheetBehavior.BottomSheetCallback callback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if(newState == BottomSheetBehavior.STATE_HIDDEN)
                dismiss();
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
    };

    //create new instance
    public BottomSheetDialogFragment newInstance(int day) {
        PrayerDetail detail = new PrayerDetail();

        Bundle bundle = new Bundle();
        bundle.putInt(DAY, day);

        detail.setArguments(bundle);
        return detail;
    }

    /**
     * Closes the database opened in setupDialog, tied to the fragment's lifetime rather than the
     * dialog view's.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        database.close();
    }
}
