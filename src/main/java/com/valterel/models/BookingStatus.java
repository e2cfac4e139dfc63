/*
 * Maps a booking's status string onto a fixed set of enum constants, each carrying the lowercase
 * text it matches.
 */
package com.valterel.models;

import android.text.TextUtils;

public enum BookingStatus {
    Unconfirmed("unconfirmed"),
    Confirmed("confirmed"),
    Rejected("rejected"),
    Cancelled("cancelled"),
    Skipped("skipped"),
    Withdrawn("withdrawn"),
    Expired("expired"),
    Completed("completed"),
    InProgress("inprogress"),
    Pending("pending"),
    Paid("paid"),
    Unknown("unknown");

    private String value;

    BookingStatus(String value) {
        // Every listed constant passes a non-empty value, so this fallback to unconfirmed is not
        // reached by them.
        if (TextUtils.isEmpty(value))
            value = "unconfirmed";
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String toString() { return getValue(); }

    /**
     * An empty or null status counts as unconfirmed. Matching ignores case, so "InProgress" gives
     * InProgress, and text with no match gives Unknown.
     */
    public static BookingStatus fromBooking(Booking booking) {
        String value = booking.getStatus_string();
        if (TextUtils.isEmpty(value)) {
            value = BookingStatus.Unconfirmed.getValue();
        }

        for (BookingStatus status: BookingStatus.values()) {
            if (status.getValue().equalsIgnoreCase(value))
                return status;
        }
        return BookingStatus.Unknown;
    }

}
