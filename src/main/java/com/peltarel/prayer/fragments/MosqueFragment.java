/*
 * Finds mosques within 5000 metres of the device's last known location and lists them.
 * onCreateView sets up the RecyclerView, then either searches at once when fine location is
 * already granted or asks for it; the permission answer carrying REQUEST_LOCATION starts the same
 * search. getMosques builds the nearby-search URL from the latitude and longitude and sends it
 * through the shared AppController queue. On success Gson reads the JSON into MosqueResultModel,
 * whose results feed a new MosqueAdapter. The recycler field is set in onCreateView before any
 * search starts, so the response callback always has a list to fill.
 */
package com.peltarel.prayer.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.peltarel.prayer.R;
import com.peltarel.prayer.adapter.MosqueAdapter;
import com.peltarel.prayer.model.MosqueResultModel;
import com.peltarel.prayer.rest.AppController;

/**
 * Mosques near the device's last known location, from the Places nearby search, listed through
 * MosqueAdapter.
 */
public class MosqueFragment extends Fragment {
    /**
     * Tag under which this screen's requests sit in the shared Volley queue, so they can be found
     * or cancelled by tag there.
     */
    private static final String TAG = "MOSQUE_FRAGMENT";
    private static final String BASE = "https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=";
    /**
     * The URL is BASE, then "lat,lng", then this suffix, so a fix at -6.2, 106.8 asks for
     * location=-6.2,106.8 with a 5000 metre radius and type mosque.
     */
    private static final String RADIUS = "&radius=5000&type=mosque&key=YOUR_GOOGLE_PLACES_API_KEY";
    /**
     * Only this request code is acted on in onRequestPermissionsResult; answers to any other
     * request are ignored.
     */
    private static final int REQUEST_LOCATION = 3000;

    private RecyclerView recycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mosque, container, false);
        recycler = view.findViewById(R.id.mosque_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Location is a runtime permission from API 23, so it is asked for before the first search.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            getMosques();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Searches whatever the user answered: on refusal getLastKnownLocation throws
        // SecurityException, which getMosques catches and turns into the no-location toast.
        if (requestCode == REQUEST_LOCATION) {
            getMosques();
        }
    }

    private void getMosques() {
        // GPS first, else the network's fix. Without either there is nothing to search around.
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // Permission refused: handled below as no location.
        }
        // With no fix from either provider a toast is shown and no request is sent.
        if (location == null) {
            Toast.makeText(getContext(), "Lokasi tidak ditemukan", Toast.LENGTH_LONG).show();
            return;
        }
        // Doubles are appended in Java's default form, so the URL carries the full precision of
        // the fix.
        String url = BASE + location.getLatitude() + "," + location.getLongitude() + RADIUS;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Gson fills fields by their JSON key names, so the field names in
                // MosqueResultModel must match the answer's keys.
                MosqueResultModel result = new Gson().fromJson(response, MosqueResultModel.class);
                // Each answer installs a new adapter, replacing any list shown before.
                recycler.setAdapter(new MosqueAdapter(getContext(), result.getResults()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the list keeps whatever adapter it had, which is none on the
                // first search.
                Toast.makeText(getContext(), "Gagal memuat masjid", Toast.LENGTH_LONG).show();
            }
        });
        AppController.getInstance().addToRequestQueue(request, TAG);
    }
}
