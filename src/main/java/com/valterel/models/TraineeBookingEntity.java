package com.valterel.models;

import com.google.gson.JsonElement;

/**
 * A booking from GET /trainees/bookings. trainer and skill are kept as the server sent them, so that
 * APIManager.generateBookingList hands them on to BookingDeserializer unchanged.
 */
public class TraineeBookingEntity extends BookingEntity {
    private JsonElement trainer;
    private JsonElement skill;

    public TraineeBookingEntity(boolean noData) {
        super(noData);
    }
}
