package com.valterel.models;

import java.util.List;

/**
 * A booking as plain Gson sends and reads it, every value as text. The subclasses add the trainer,
 * trainee and skill in their own shapes, so they are not declared here.
 */
public class BookingEntity {
    private String _id;
    private String startTime;
    private String isAutoBooking;
    private String duration;
    private String people;
    private String latitude;
    private String longitude;
    private String location;
    private String cost;
    private String remained;
    private String bookingType;
    private List<String> packageTimeList;
    private String rated;
    private Rating rating;
    private String status;

    public enum BookingType {
        common,
        hotel,
        enterprise
    }

    /**
     * Every status the server gives a booking.
     */
    public enum Status {
        unconfirmed,
        confirmed,
        rejected,
        cancelled,
        skipped,
        withdrawn,
        expired,
        completed,
        inprogress,
        pending,
        paid
    }

    /**
     * The trainee's rating of a finished booking.
     */
    public static class Rating {
        private String stars;
        private String comment;

        public String getStars() {
            return stars;
        }

        public String getComment() {
            return comment;
        }
    }

    /**
     * The flag is not read; every field starts null.
     */
    public BookingEntity(boolean isNull) {
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getIsAutoBooking() {
        return isAutoBooking;
    }

    public void setIsAutoBooking(String isAutoBooking) {
        this.isAutoBooking = isAutoBooking;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setRemained(String remained) {
        this.remained = remained;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public void setPackageTimeList(List<String> packageTimeList) {
        this.packageTimeList = packageTimeList;
    }

    public String getRated() {
        return rated;
    }

    public Rating getRating() {
        return rating;
    }

    public String getStatus() {
        return status;
    }
}
