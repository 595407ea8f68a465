/*
 * Schedules one wake-up alarm for each of five daily prayers and reacts when those alarms fire.
 * setAlarm reads today's row from PrayerDatabase and, for each prayer enabled in SimpleData,
 * either schedules it through startNotify under request code 1 to 5 or cancels that code.
 * startFixAlarm adds a daily broadcast under code 299 that makes onReceive rerun setAlarm. When a
 * prayer alarm arrives, onReceive forwards its name and time to SchedulingService under a wake
 * lock. startNotify and cancelAlarm rely on fields that setAlarm fills first.
 */
package com.peltarel.prayer.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.peltarel.prayer.database.PrayerDatabase;
import com.peltarel.prayer.database.SimpleData;

import java.util.Calendar;

public class SimpleAlarmReceiver extends WakefulBroadcastReceiver {
    private static String PRAYERNAME="name";
    private static String PRAYERTIME="time";
    private static final String FIXALARM="fixalarm";
    private static final String FIXVALUE="fixvalue";

    private PrayerDatabase prayerDatabase;
    private PendingIntent alarmNotify;
    private PendingIntent alarmFix;
    private AlarmManager alarmMgr;
    private Intent intentAlarm;
    private Intent intentFix;
    private Calendar calendar;
    private Context context;
    private int day;

    @Override
    public void onReceive(Context context, Intent intent) {
        //mengatur ulang alarm setiap hari
        if(intent.hasExtra(FIXALARM)){
            // setAlarm opens prayerDatabase on this instance, so the close here applies to the
            // database it just created.
            if(intent.getExtras().getString(FIXALARM).equals(FIXVALUE)){
                setAlarm(context);
                prayerDatabase.close();
                Log.d("RECEIVER", "onReceive fix alarm");
            }
        }

        //panggil service untuk notifikasi, saat waktu tiba
        if(intent.hasExtra(PRAYERNAME)&&intent.hasExtra(PRAYERTIME)){
            // startWakefulService holds a wake lock until SchedulingService calls
            // completeWakefulIntent, keeping the device awake long enough to post the
            // notification.
            Intent service = new Intent(context, SchedulingService.class);
            service.putExtra(PRAYERNAME,intent.getStringExtra(PRAYERNAME));
            service.putExtra(PRAYERTIME,intent.getStringExtra(PRAYERTIME));
            startWakefulService(context, service);

            Log.d("RECEIVER", "onReceive " +intent.getStringExtra(PRAYERNAME)+" "+ intent.getStringExtra(PRAYERTIME));
        }
    }

    public void setAlarm(Context context){
        Log.d("RECEIVER", "setAlarm");
        this.context=context;
        SimpleData data=new SimpleData(context);
        prayerDatabase=new PrayerDatabase(context);
        calendar = Calendar.getInstance();
        // The day of the month, for example 14, is passed as text to getPrayer to pick today's
        // times.
        day=calendar.get(Calendar.DATE);
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Cursor cursor= prayerDatabase.getPrayer(String.valueOf(day));

        if(data.getSubuh()){
            String time=cursor.getString(cursor.getColumnIndexOrThrow("subuh"));
            // Each time is expected as hour:minute text; "04:35" splits into "04" and "35", which
            // startNotify parses to 4 and 35.
            String[] temp=time.split(":");
            String hour=temp[0];
            String minute=temp[1];

            startNotify(hour,minute,1,"subuh");
        }else{
            // Cancels under the same request code startNotify would use for this prayer, so
            // turning a prayer off removes its pending alarm.
            cancelAlarm(1);
        }

        if(data.getZuhur()){
            String time=cursor.getString(cursor.getColumnIndexOrThrow("zuhur"));
            String[] temp=time.split(":");
            String hour=temp[0];
            String minute=temp[1];

            startNotify(hour,minute,2,"zuhur");
        }else{
            cancelAlarm(2);
        }

        if(data.getAsar()){
            String time=cursor.getString(cursor.getColumnIndexOrThrow("asar"));
            String[] temp=time.split(":");
            String hour=temp[0];
            String minute=temp[1];

            startNotify(hour,minute,3,"asar");
        }else{
            cancelAlarm(3);
        }

        if(data.getMagrib()){
            String time=cursor.getString(cursor.getColumnIndexOrThrow("magrib"));
            String[] temp=time.split(":");
            String hour=temp[0];
            String minute=temp[1];

            startNotify(hour,minute,4,"magrib");
        }else{
            cancelAlarm(4);
        }

        if(data.getIsya()){
            String time=cursor.getString(cursor.getColumnIndexOrThrow("isya"));
            String[] temp=time.split(":");
            String hour=temp[0];
            String minute=temp[1];

            startNotify(hour,minute,5,"isya");
        }else{
            cancelAlarm(5);
        }
        cursor.close();


        // Enable {@code SimpleReceiver} to automatically restart when the
        // device is rebooted.
        ComponentName receiver = new ComponentName(context, SimpleReceiver.class);
        PackageManager pm = context.getPackageManager();

        // This runs after all five checks, so the reboot receiver ends up enabled even when
        // cancelAlarm disabled it for an unselected prayer above.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void startFixAlarm(Context context) {

        Log.d("RECEIVER", "startFixAlarm");
        alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        intentFix= new Intent(context, SimpleAlarmReceiver.class);
        intentFix.putExtra(FIXALARM,FIXVALUE);
        // Code 299 keeps this PendingIntent apart from the prayer alarms at 1 to 5, and a repeat
        // call reuses it, so the repeating alarm is replaced rather than doubled.
        alarmFix= PendingIntent.getBroadcast(context, 299, intentFix,PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar is lenient, so one day past the last of a month rolls into the next; minutes
        // stay current, so a call at 14:20 on the 31st first fires about 01:20 on the 1st.
        calendar.set(Calendar.DATE,calendar.get(Calendar.DATE)+1);
        calendar.set(Calendar.HOUR_OF_DAY, 1);


        alarmMgr.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmFix);

    }

    private void startNotify(String hour,String minute,int key,String prayerName){

        // Hour and minute are compared, so a prayer earlier in the current hour is not set in the past.
        if(Integer.parseInt(hour)*60+Integer.parseInt(minute)
                >=calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE)){
            Log.d("RECEIVER", "startNotify at "+hour+" "+ minute);
            intentAlarm= new Intent(context, SimpleAlarmReceiver.class);
            intentAlarm.putExtra(PRAYERNAME,prayerName);
            intentAlarm.putExtra(PRAYERTIME,hour+":"+minute);
            alarmNotify= PendingIntent.getBroadcast(context, key, intentAlarm,PendingIntent.FLAG_ONE_SHOT);

            calendar.set(Calendar.DATE,day);
            calendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hour));
            calendar.set(Calendar.MINUTE, Integer.parseInt(minute));

            // RTC_WAKEUP wakes the device at that wall-clock time so the broadcast reaches
            // onReceive even while asleep.
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmNotify);
        }else{
            Log.d("RECEIVER", "passed");
        }

    }

    public void cancelAlarm(int key) {
        Log.d("RECEIVER", "cancelAlarm "+ key);
        intentAlarm= new Intent(context, SimpleAlarmReceiver.class);
        // Matching uses the component and request code and ignores extras, so this bare intent
        // finds the alarm startNotify set.
        alarmNotify= PendingIntent.getBroadcast(context, key, intentAlarm,0);

        // alarmMgr stays null until setAlarm or startFixAlarm has run on this instance.
        if (alarmMgr!= null) {
            alarmMgr.cancel(alarmNotify);
        }

        // Disable {@code SimpleReceiver} so that it doesn't automatically restart
        // when the device is rebooted.
        ComponentName receiver = new ComponentName(context, SimpleReceiver .class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

}
