package com.peltarel.prayer.model;

/**
 * One option of the site's city list: its lokasi id and its name.
 */
public class CityListModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
