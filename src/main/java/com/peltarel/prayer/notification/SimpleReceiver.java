package com.peltarel.prayer.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Enabled by SimpleAlarmReceiver.setAlarm. After a reboot it sets the prayer alarms and the daily
 * fix alarm again, since the alarm manager forgets them.
 */
public class SimpleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.d("RECEIVER", "boot completed");
            SimpleAlarmReceiver alarmReceiver = new SimpleAlarmReceiver();
            alarmReceiver.setAlarm(context);
            alarmReceiver.startFixAlarm(context);
        }
    }
}
