/*
 * Holds one teaching site with its name, area, sports, address, distance, phone, price, tariff and
 * package8 flag. It has only getters and no setters or constructor, so its fields keep their
 * defaults (null, 0.0, false) unless set by reflection, as a JSON deserializer does.
 */
package com.valterel.models;

/**
 * A teaching site from GET /trainees/teachingsite.
 */
public class VenueLocation {
    private String name;
    private String area;
    private String sports;
    private String address;
    private double distance;
    private String phone;
    private String price;
    private String tariff;
    private boolean package8;

    public String getName() {
        return name;
    }

    public String getArea() {
        return area;
    }

    public String getSports() {
        return sports;
    }

    public String getAddress() {
        return address;
    }

    public double getDistance() {
        return distance;
    }

    public String getPhone() {
        return phone;
    }

    public String getPrice() {
        return price;
    }

    public String getTariff() {
        return tariff;
    }

    public boolean isPackage8() {
        return package8;
    }
}
