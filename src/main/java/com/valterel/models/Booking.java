/*
 * Holds one booking as a Realm record, linking to its Trainee, Trainer and Skill records and
 * keeping times as Date and amounts as double, where BookingEntity carries every value as text.
 * Once Realm manages an instance, each getter and setter goes through Realm's generated proxy.
 * Setters then need an open write transaction, and the object may be used only on the thread of
 * the Realm that returned it.
 */
package com.valterel.models;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A booking as kept in Realm, built by BookingDeserializer.
 */
public class Booking extends RealmObject {
    /**
     * Realm indexes id as the primary key: copyToRealmOrUpdate replaces a stored booking with the
     * same id, while copyToRealm throws on the duplicate.
     */
    @PrimaryKey
    private String id;
    /**
     * trainee, trainer and skill are links to records of their own, not copies; if a linked record
     * is deleted from Realm, the link reads as null.
     */
    private Trainee trainee;
    private Trainer trainer;
    /**
     * In minutes.
     */
    private int duration;
    private String location;
    /**
     * cost and remained are doubles that start at 0.0 when never set, so an unset amount reads as
     * zero rather than as missing.
     */
    private double cost;
    private double remained;
    private String people;
    /**
     * Latitude and longitude also default to 0.0, so a booking whose coordinates were never set
     * reads as the point 0, 0.
     */
    private double latitude;
    private double longitude;
    /**
     * The server's status text, e.g. "confirmed".
     */
    private String status_string;
    private boolean rated;
    private String bookingType;
    private boolean autoBooking;
    /**
     * startTime and actualStartTime are separate Dates, and either one is null until it is set.
     */
    private Date startTime;
    private Date actualStartTime;
    private Skill skill;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Trainee getTrainee() {
        return trainee;
    }

    public void setTrainee(Trainee trainee) {
        this.trainee = trainee;
    }

    public Trainer getTrainer() {
        return trainer;
    }

    public void setTrainer(Trainer trainer) {
        this.trainer = trainer;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getRemained() {
        return remained;
    }

    public void setRemained(double remained) {
        this.remained = remained;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getStatus_string() {
        return status_string;
    }

    public void setStatus_string(String status_string) {
        this.status_string = status_string;
    }

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public String getBookingType() {
        return bookingType;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public boolean isAutoBooking() {
        return autoBooking;
    }

    public void setAutoBooking(boolean autoBooking) {
        this.autoBooking = autoBooking;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getActualStartTime() {
        return actualStartTime;
    }

    public void setActualStartTime(Date actualStartTime) {
        this.actualStartTime = actualStartTime;
    }

    public Skill getSkill() {
        return skill;
    }

    public void setSkill(Skill skill) {
        this.skill = skill;
    }
}
