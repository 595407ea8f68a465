/*
 * Drives the app's start the way a device would and leaves both a text dump and a picture of the
 * last screen. start sets the fix and permission first, then launches MainActivity from a launcher
 * intent. It then keeps launching each activity the current one asked to start, so screen always
 * ends as the last in that chain. After no dialog is showing, print walks the decor view tree and
 * the same view is drawn into a bitmap.
 */
package com.peltarel.prayer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.peltarel.prayer.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (mvn test -Dtest=Start): the stand-ins up and the
 * device's last known location set, then
 * MainActivity launched as the launcher would, the activity it starts followed, and, once its
 * download is done, the screen printed and drawn to target/start.png.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        // The device's last fix, near Monas in Jakarta, and the user's leave to read it.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-6.1754);
        location.setLongitude(106.8272);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = launch(MainActivity.class, launcher);
        // A peek leaves the intent queued, and getNextStartedActivity then takes it off. The class
        // comes from the intent's component name, so only explicit intents can be followed.
        while (shadowOf(screen).peekNextStartedActivity() != null) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        // It stops waiting either when no dialog was ever shown or when the latest one has been
        // dismissed. An earlier dialog that is still open is not checked.
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null || !dialog.isShowing();
        });
        View decor = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(decor);
        // The size comes from the laid-out decor view: at w360dp-h640dp and xhdpi (2 px per dp), a
        // full-screen decor gives 720 by 1280. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Under NATIVE graphics mode, draw paints real pixels into the bitmap instead of recording
        // calls.
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist there.
        // PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    /**
     * Returning early on a view that is not VISIBLE skips its whole subtree. An empty EditText
     * prints its hint in brackets. An EditText with text falls through to the TextView branch,
     * since EditText is a TextView. Empty TextViews print nothing, and every line gets the same
     * indent whatever its depth.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            System.out.println("  [" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
