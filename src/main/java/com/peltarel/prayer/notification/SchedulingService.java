/*
 * Turns a request carrying a prayer name and time into a system notification that opens
 * MainActivity when tapped. SimpleAlarmReceiver starts it as a wakeful service; onHandleIntent
 * reads the two extras, posts the notification through startNotification and then releases the
 * receiver's wake lock. The notification id is fixed, so a new notification replaces one still
 * showing.
 */
package com.peltarel.prayer.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.peltarel.prayer.R;
import com.peltarel.prayer.activity.MainActivity;

public class SchedulingService extends IntentService {

    /**
     * These keys must match the ones SimpleAlarmReceiver puts on the service intent, or every
     * request takes the branch with no name and time.
     */
    private static String PRAYERNAME="name";
    private static String PRAYERTIME="time";

    private NotificationManager mNotificationManager;

    public SchedulingService() {
        super("SchedulingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if(intent.hasExtra(PRAYERNAME)&&intent.hasExtra(PRAYERTIME)){
            String name=intent.getStringExtra(PRAYERNAME);
            String time=intent.getStringExtra(PRAYERTIME);
            startNotification(name,time);
            Log.d("NOTIFY","onHandleIntent name: "+name+" time: "+time);
            // Releases the wake lock taken by startWakefulService; without this call the device is
            // kept awake after the notification is posted.
            SimpleAlarmReceiver.completeWakefulIntent(intent);
        }else {
            // A request missing either extra still posts a notification, with the name and the
            // text left empty.
            startNotification("","");
            Log.d("NOTIFY","onHandleIntent no name and time");
            SimpleAlarmReceiver.completeWakefulIntent(intent);
        }

    }

    private void startNotification(String name,String time){
        Log.d("NOTIFY", "startNotification");
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setContentTitle("Waktu sholat "+name)
                        .setContentText(time)
                        .setDefaults(Notification.DEFAULT_ALL);

        Intent resultIntent = new Intent(this, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds any parent activities declared for MainActivity in the manifest, so Back from the
        // opened screen walks that hierarchy.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification,
        // updating it in place.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(1, mBuilder.build());
    }
}
