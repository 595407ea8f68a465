/*
 * Holds one day of the schedule: a date and eight times, all as strings. Each value is set once
 * through the constructor and read through getters, since the class has no setters.
 */
package com.peltarel.prayer.model;

/**
 * One day of the schedule, in the order of the site's table columns.
 */
public class PrayerModel {
    private String tanggal;
    private String imsak;
    private String subuh;
    private String terbit;
    private String duha;
    private String zuhur;
    private String asar;
    private String magrib;
    private String isya;

    /**
     * Arguments follow the table's column order: date, then imsak through isya. All nine are
     * strings, so swapping two of them still compiles.
     */
    public PrayerModel(String tanggal, String imsak, String subuh, String terbit, String duha,
                       String zuhur, String asar, String magrib, String isya) {
        this.tanggal = tanggal;
        this.imsak = imsak;
        this.subuh = subuh;
        this.terbit = terbit;
        this.duha = duha;
        this.zuhur = zuhur;
        this.asar = asar;
        this.magrib = magrib;
        this.isya = isya;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getImsak() {
        return imsak;
    }

    public String getSubuh() {
        return subuh;
    }

    public String getTerbit() {
        return terbit;
    }

    public String getDuha() {
        return duha;
    }

    public String getZuhur() {
        return zuhur;
    }

    public String getAsar() {
        return asar;
    }

    public String getMagrib() {
        return magrib;
    }

    public String getIsya() {
        return isya;
    }
}
