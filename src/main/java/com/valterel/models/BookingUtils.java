/*
 * Builds display text for a booking from its skill, duration, start time and location, and exposes
 * its status lookup.
 */
package com.valterel.models;

import com.valterel.R;
import com.valterel.application.FitiApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BookingUtils {
    public static String descriptionForTrainer(Booking booking) {
        Skill skill = booking.getSkill();
        Date startTime = booking.getStartTime();
        String ret = "";
        // Returns an empty string unless both a skill and a start time are set.
        if (skill != null && startTime != null) {
            String skillName = SkillUtils.localizedName(skill);
            String strFormat = FitiApplication.getContext().getString(R.string.request_detail);

            // Duration is in minutes: 90 gives "1.5" hours, while 120 leaves no remainder and
            // gives "2" rather than "2.0".
            float hoursFloat = booking.getDuration() / 60.0f;
            float mins = booking.getDuration() % 60.0f;
            String strHours = String.format("%.1f", hoursFloat);
            if (mins == 0) {
                strHours = String.format("%.0f", hoursFloat);
            }

            // Month names are English, but the time zone is the device default.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy, hh:mm a", Locale.US);
            String strDate = sdf.format(startTime);

            // Only the text before the first comma becomes the street. A location made only of
            // commas splits to an empty array, which leaves the street empty.
            String[] addressArray = booking.getLocation().split(",");
            String street = "";
            if (addressArray.length > 0)
                street = addressArray[0];
            ret = String.format(strFormat, skillName, strHours, strDate, street);
        }
        return ret;
    }
    
    public static BookingStatus status(Booking booking) {
        return BookingStatus.fromBooking(booking);
    }
}
