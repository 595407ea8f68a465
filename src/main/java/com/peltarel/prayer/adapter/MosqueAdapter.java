/*
 * Binds a list of place search results to cards showing name, vicinity and a photo, and turns a
 * tap on a card into turn-by-turn navigation in the Google Maps app. Photos are fetched with Glide
 * from the Places photo endpoint using the first photo reference of a result. The launcher icon
 * stands in when a result has no photos. The results list is held by reference and its size sets
 * the item count, so changes show only after the caller notifies the adapter.
 */
package com.peltarel.prayer.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.peltarel.prayer.R;
import com.peltarel.prayer.model.MosqueResultModel;

import java.util.List;

public class MosqueAdapter extends RecyclerView.Adapter<MosqueAdapter.MosqueHolder> {

    private static final String TAG = "MOSQUE_ADAPTER";
    private Context context;
    private List<MosqueResultModel.ResultsBean> results;

    public MosqueAdapter(Context context,  List<MosqueResultModel.ResultsBean> results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public MosqueHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mosque_item, parent, false);
        return new MosqueHolder(view);
    }

    @Override
    public void onBindViewHolder(MosqueHolder holder, int position) {

        final MosqueResultModel.ResultsBean current = results.get(position);
        holder.name.setText(current.getName());
        holder.address.setText(current.getVicinity());

        // A null photo list falls back to the launcher icon. A non-null but empty list would make
        // get(0) throw, so a result must carry either no list or at least one photo.
        if (current.getPhotos()!=null) {
            String ref = current.getPhotos().get(0).getPhoto_reference();
            // maxwidth=400 asks the photo service for an image at most 400 pixels wide.
            String imageUrl = "https://maps.googleapis.com/maps/api/place/photo?maxwidth=400" +
                    "&photoreference=" + ref
                    + "&key=YOUR_GOOGLE_PLACES_API_KEY";
            Glide.with(context).load(imageUrl).into(holder.image);
        }else {
            Glide.with(context).load(R.mipmap.ic_launcher).into(holder.image);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates are read at tap time from the result captured when the row was
                // bound, so each card navigates to its own place even after views are recycled.
                double lat = current.getGeometry().getLocation().getLat();
                double lng = current.getGeometry().getLocation().getLng();

                Log.d(TAG, lat+" "+lng);
                // For a place at -6.2, 106.8 the URI is google.navigation:q=-6.2,106.8, which
                // starts navigation to that point.
                Uri gmmIntentUri = Uri.parse("google.navigation:q="+lat+","+lng);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // The adapter's context need not be an Activity, and starting an activity from a
                // non-Activity context requires this flag.
                mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mapIntent.setPackage("com.google.android.apps.maps");
                // setPackage limits the intent to the Maps app, so an empty match list means that
                // app is missing. The user then gets a toast instead of a failed start.
                List<ResolveInfo> activities = context.getPackageManager()
                        .queryIntentActivities(mapIntent, 0);
                if (activities.size() > 0) {
                    context.startActivity(mapIntent);
                }else {
                    Toast.makeText(context, "Install google maps", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public class MosqueHolder extends RecyclerView.ViewHolder{

        TextView name;
        TextView address;
        ImageView image;
        LinearLayout container;

        public MosqueHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.mosque_name);
            address = (TextView) itemView.findViewById(R.id.mosque_address);
            image = (ImageView) itemView.findViewById(R.id.mosque_image);
            container = (LinearLayout) itemView.findViewById(R.id.mosque_container);

        }
    }
}
