/*
 * Converts booking JSON into Booking objects, either as a Gson deserializer or through the static
 * fromJSON. deserialize writes the Gson tree back to text and parses it with org.json before
 * calling fromJSON. fromJSON copies scalar fields with defaults, parses two timestamps, and
 * resolves the trainee, trainer and skill from embedded objects or from APIManager lookups.
 */
package com.valterel.models;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.valterel.managers.APIManager;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingDeserializer implements JsonDeserializer<Booking> {
    private static final String TAG = "BookingDeserializer";

    /**
     * Timestamps must end in a literal 'Z' and carry three millisecond digits; text without
     * milliseconds fails to parse.
     */
    public static final String FORMAT_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    @Override
    public Booking deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Booking booking = null;

        // A JSONException from the round trip is printed, and the method returns null instead of
        // throwing.
        try {
            JSONObject object = new JSONObject(json.getAsJsonObject().toString());
            booking = fromJSON(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return booking;
    }

    @NonNull
    public static Booking fromJSON(JSONObject object) {
        Booking booking = new Booking();

        booking.setId(object.optString("_id"));

        // The trainee may be an embedded object or a bare id string. The object form wins, the id
        // form is resolved through APIManager, and with neither the trainee is left unset.
        JSONObject traineeObject = object.optJSONObject("trainee");
        String traineeId = object.optString("trainee");
        if (traineeObject != null) {
            booking.setTrainee(TraineeDeserializer.fromJSON(traineeObject));
        } else if (!TextUtils.isEmpty(traineeId)) {
            Trainee trainee = APIManager.getInstance().getTraineeById(traineeId);
            booking.setTrainee(trainee);
        }

        // The trainer follows the same object-or-id rule as the trainee.
        JSONObject trainerObject = object.optJSONObject("trainer");
        String trainerId = object.optString("trainer");
        if (trainerObject != null) {
            booking.setTrainer(TrainerDeserializer.fromJSON(trainerObject));
        } else if (!TextUtils.isEmpty(trainerId)) {
            Trainer trainer = APIManager.getInstance().getTrainerById(trainerId);
            booking.setTrainer(trainer);
        }

        booking.setDuration(object.optInt("duration", 0));
        booking.setLocation(object.optString("location", ""));
        booking.setCost(object.optDouble("cost", 0));
        booking.setRemained(object.optDouble("remained", 0));
        booking.setPeople(object.optString("people", "1-4"));
        booking.setLatitude(object.optDouble("latitude", 0));
        booking.setLongitude(object.optDouble("longitude", 0));
        booking.setStatus_string(object.optString("status"));
        booking.setRated(object.optBoolean("rated", false));
        booking.setBookingType(object.optString("bookingType", ""));
        booking.setAutoBooking(object.optBoolean("isAutoBooking", false));

        // The pattern treats 'Z' only as a literal, so setting the GMT zone is what makes the
        // parsed time UTC. A new formatter per call means no SimpleDateFormat instance is shared
        // across threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat(FORMAT_DATE, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String strStartTime = object.optString("startTime", "");
        String strActualStartTime = object.optString("actualStartTime", "");
        // A missing startTime defaults to an empty string, which fails to parse, so setStartTime
        // is not called.
        try {
            Date startTime = dateFormat.parse(strStartTime);
            booking.setStartTime(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Unlike startTime, a missing or unparseable actualStartTime is set explicitly to null.
        Date actualStartTime = null;
        try {
            actualStartTime = dateFormat.parse(strActualStartTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        booking.setActualStartTime(actualStartTime);

        // Only an embedded skill object with a non-empty _id is resolved; a bare id string leaves
        // the skill unset.
        JSONObject skillObject = object.optJSONObject("skill");
        if (skillObject != null) {
            String skillId = skillObject.optString("_id");
            if (!TextUtils.isEmpty(skillId)) {
                Skill skill = APIManager.getInstance().skillWithId(skillId);
                booking.setSkill(skill);
            }
        }

        return booking;
    }
}
