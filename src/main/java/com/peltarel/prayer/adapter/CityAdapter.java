/*
 * Shows each row of a city cursor as a list item with its name capitalized and an add button.
 * Tapping the button posts the row's city id and raw name on the default EventBus rather than
 * calling back into the host. The cursor comes from the caller, who keeps ownership: the adapter
 * only moves and reads it, and its row count sets the list size.
 */
package com.peltarel.prayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peltarel.prayer.R;
import com.peltarel.prayer.database.PrayerDatabase;
import com.peltarel.prayer.model.EventName;

import org.greenrobot.eventbus.EventBus;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.HolderAdapter> {

    Context context;
    Cursor cursor;

    public CityAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    @Override
    public HolderAdapter onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.add_city_item, parent, false);
        return new HolderAdapter(view);
    }

    @Override
    public void onBindViewHolder(HolderAdapter holder, int position) {
        // One cursor serves every row, so it must be repositioned before each read. The values are
        // copied into finals so the click listener does not depend on where the cursor points
        // later.
        cursor.moveToPosition(position);
        final String kota =  cursor.getString(
                cursor.getColumnIndexOrThrow(PrayerDatabase.NAMA_KOTA));
        // Example: "BANDUNG" becomes "Bandung" and "kota bandung" becomes "Kota bandung". An empty
        // name would make substring(0,1) throw, so names must be non-empty.
        String city = kota.substring(0,1).toUpperCase()+kota.substring(1).toLowerCase();
        holder.cityName.setText(city);

        final String id = cursor.getString(cursor.getColumnIndexOrThrow(PrayerDatabase.ID_KOTA));
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventName(id,null,null,kota));
            }
        });
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    public class HolderAdapter extends RecyclerView.ViewHolder {

        TextView cityName;
        ImageButton addButton;

        public HolderAdapter(View itemView) {
            super(itemView);
            cityName = (TextView) itemView.findViewById(R.id.city_name);
            addButton = (ImageButton) itemView.findViewById(R.id.city_add);

        }
    }

}
