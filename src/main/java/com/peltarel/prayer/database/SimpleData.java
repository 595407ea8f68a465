/*
 * Wraps the app's default SharedPreferences for small settings: first-launch and update flags, the
 * chosen city name and id, a stored month, and per-prayer notification switches. Each setter opens
 * a fresh editor and calls apply(), so getters see the value at once while the disk write happens
 * in the background. Getters supply defaults for keys that were never written.
 */
package com.peltarel.prayer.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class SimpleData {

    Context context;

    /**
     * These key strings match the column names in PrayerDatabase, so a column name can be passed
     * to setPrayerNotify and getPrayerNotify as is.
     */
    public static final String SUBUH = "subuh";
    public static final String IMSAK = "imsak";
    public static final String TERBIT = "terbit";
    public static final String DUHA = "duha";
    public static final String ZUHUR = "zuhur";
    public static final String ASAR = "asar";
    public static final String MAGRIB = "magrib";
    public static final String ISYA = "isya";


    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private static final String CURRENT_CITY = "curCity";
    private static final String CURRENT_CITY_ID = "curCityId";
    private static final String UPDATE_CITY = "updateCity";
    private static final String DATA_KOTA = "datakota";
    private static final String THIS_MONTH = "thisMonth";


    public SimpleData(Context context) {
        this.context = context;
    }

    /**
     * Fetched anew on each call. The default preferences for an app resolve to one shared store,
     * so every SimpleData instance sees the same values.
     */
    public SharedPreferences getPreference(){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public SharedPreferences.Editor getEditor(){
        return getPreference().edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        getEditor().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install reports a first launch until
        // setFirstTimeLaunch(false) is called.
        return getPreference().getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setCurrentMonth(int month) {
        getEditor().putInt(THIS_MONTH,month).apply();
    }

    public int getCurrentMonth() {
        // Returns 0 until a month has been stored.
        return getPreference().getInt(THIS_MONTH,0);
    }

    public void setCity(String city){
        getEditor().putString(CURRENT_CITY,city).apply();
    }

    public String getCity(){
        // Null until a city has been chosen, so callers must handle null; getCityId behaves the
        // same way.
        return getPreference().getString(CURRENT_CITY,null);
    }

    public void setCityId(String id){
        getEditor().putString(CURRENT_CITY_ID,id).apply();
    }

    public String getCityId(){
        return getPreference().getString(CURRENT_CITY_ID,null);
    }

    public void setNeedUpdateCity(boolean status){
        getEditor().putBoolean(UPDATE_CITY,status).apply();
    }

    public boolean isNeedUpdateCity(){
        // Like getDataKota below, this defaults to true, so both flags read as true until set to
        // false.
        return getPreference().getBoolean(UPDATE_CITY,true);
    }

    public void setDataKota(boolean status){
        getEditor().putBoolean(DATA_KOTA,status).apply();
    }

    public boolean getDataKota(){
        return getPreference().getBoolean(DATA_KOTA,true);
    }

    /**
     * The id is used directly as the key and shares the key space with the named prayer keys. For
     * example, setPrayerNotify("subuh", true) is what getSubuh() then returns, since SUBUH is
     * "subuh".
     */
    public void setPrayerNotify(String id, boolean value) {
        getEditor().putBoolean(id,value).apply();
        Log.d("DATA SET", id+" "+value);
    }

    public boolean getPrayerNotify(String id) {
        // Reads the preference twice, once for the log and once for the result; both reads give
        // false for an unset id.
        Log.d("DATA GET",id+" "+getPreference().getBoolean(id,false));
        return getPreference().getBoolean(id, false);
    }

    public void setSubuh(boolean value) {
        getEditor().putBoolean(SUBUH,value).apply();
    }

    /**
     * The named notification switches default to false, so each prayer stays off until enabled.
     */
    public boolean getSubuh() {
        return getPreference().getBoolean(SUBUH,false);
    }

    public void setZuhur(boolean value) {
        getEditor().putBoolean(ZUHUR,value).apply();

    }

    public boolean getZuhur() {
        return getPreference().getBoolean(ZUHUR,false);
    }

    public void setAsar(boolean value) {
        getEditor().putBoolean(ASAR,value).apply();

    }

    public boolean getAsar() {
        return getPreference().getBoolean(ASAR,false);
    }

    public void setMagrib(boolean value) {
        getEditor().putBoolean(MAGRIB,value).apply();
    }

    public boolean getMagrib() {
        return getPreference().getBoolean(MAGRIB,false);
    }

    public void setIsya(boolean value) {
        getEditor().putBoolean(ISYA,value).apply();

    }

    public boolean getIsya() {
        return getPreference().getBoolean(ISYA,false);
    }


}
