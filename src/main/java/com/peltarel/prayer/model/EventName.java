package com.peltarel.prayer.model;

/**
 * Posted on the EventBus to fetch a city's month. CityActivity fetches on every event, MainActivity
 * only on those flagged isUpdateForCurrentMonth.
 */
public class EventName {
    private String id;
    private String lat;
    private String lng;
    private String city;
    private boolean updateForCurrentMonth;

    public EventName(String id, String lat, String lng, String city) {
        this.id = id;
        this.lat = lat;
        this.lng = lng;
        this.city = city;
    }

    public String getId() {
        return id;
    }

    public String getCity() {
        return city;
    }

    public boolean isUpdateForCurrentMonth() {
        return updateForCurrentMonth;
    }

    public void setUpdateForCurrentMonth(boolean updateForCurrentMonth) {
        this.updateForCurrentMonth = updateForCurrentMonth;
    }
}
