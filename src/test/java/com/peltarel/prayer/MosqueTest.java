/*
 * Checks the nearby-mosque screen that MainActivity opens from its mosque menu item, driven under
 * Robolectric. mosquesAt picks jakarta on a first launch, sets a last GPS fix and grants fine
 * location before clicking the menu item, then lets queued work run. The first test waits for the
 * rows to fill, then checks their text and photo. It also clicks the first row twice: once with
 * nothing able to take a navigation intent, and once after one is registered. noLocationToasts
 * takes the same path but sets no fix.
 */
package com.peltarel.prayer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.peltarel.prayer.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Nearby mosques. */
public class MosqueTest extends AppTest {

    /**
     * The package name is used both to register the resolver below and to check the started
     * intent, so the two stay in step.
     */
    private static final String MAPS = "com.google.android.apps.maps";

    /**
     * The fix and the permission are set before the menu click because the click is what starts
     * the lookup; noLocationToasts shows that without a fix the click ends in a toast instead.
     */
    private MainActivity mosquesAt(double lat, double lng) throws Exception {
        MainActivity main = pick(firstLaunch(), "jakarta");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf((LocationManager) context.getSystemService(context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(main).clickMenuItem(R.id.action_masjid);
        idle();
        return main;
    }

    /**
     * The id must name a TextView inside row; getText is turned into a String so assertEquals
     * compares content.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNearbyMosquesAndNavigatesToOne() throws Exception {
        MainActivity main = mosquesAt(-6.1754, 106.8272);
        RecyclerView list = main.findViewById(R.id.mosque_recycler);
        // The rows arrive after the lookup and any later downloads, so the test polls until an
        // adapter is set and exactly three children are laid out.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        View istiqlal = list.getChildAt(0);
        assertEquals("Masjid Istiqlal", text(istiqlal, R.id.mosque_name));
        assertEquals("Jl. Taman Wijaya Kusuma, Pasar Baru, Jakarta Pusat", text(istiqlal, R.id.mosque_address));
        // Rows are checked by position, so this also fixes the order: this mosque must be third,
        // after Istiqlal.
        assertEquals("Masjid Agung Sunda Kelapa", text(list.getChildAt(2), R.id.mosque_name));
        ImageView photo = istiqlal.findViewById(R.id.mosque_image);
        waitFor(() -> photo.getDrawable() != null);
        // The stand-in's photo is solid 0x2E7D32.
        GlideBitmapDrawable bitmap = (GlideBitmapDrawable) photo.getDrawable().getCurrent();
        // getPixel returns ARGB, so an opaque RGB fill of 0x2E7D32 reads back with alpha 0xFF as
        // 0xFF2E7D32.
        assertEquals(0xFF2E7D32, bitmap.getBitmap().getPixel(1, 1));

        // No activity resolves a navigation intent yet, so this first click must end in the
        // install toast rather than starting anything.
        istiqlal.performClick();
        assertEquals("Install google maps", ShadowToast.getTextOfLatestToast());

        // The registered intent has to match the one the row click builds, both its
        // google.navigation data and its package; otherwise the second click would show the toast
        // again.
        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=-6.1702,106.8313"));
        navigation.setPackage(MAPS);
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = MAPS;
        maps.activityInfo.name = "Navigation";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(navigation, maps);
        istiqlal.performClick();
        // Only the data and the package are compared, so extras or flags the app adds do not
        // affect the result.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(navigation.getData(), started.getData());
        assertEquals(MAPS, started.getPackage());
    }

    @Test
    public void noLocationToasts() throws Exception {
        // Permission is granted but no last known location is set, so the lookup has no fix to
        // work from.
        MainActivity main = pick(firstLaunch(), "jakarta");
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(main).clickMenuItem(R.id.action_masjid);
        idle();
        assertEquals("Lokasi tidak ditemukan", ShadowToast.getTextOfLatestToast());
    }
}
