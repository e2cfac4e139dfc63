package com.valterel.models;

/**
 * A gift placed on the trainee's map (GET /trainees/gifts).
 */
public class MapGameEntity {
    private String latitude;
    private String longitude;
    private String distance;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }
}
