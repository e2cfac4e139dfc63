/*
 * Builds Trainee objects from JSON, either as a Gson deserializer that round-trips the tree
 * through org.json text or through the static fromJSON. Absent fields fall back to defaults, and
 * skill ids are resolved to Skill objects through APIManager.
 */
package com.valterel.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.valterel.managers.APIManager;

import io.realm.RealmList;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TraineeDeserializer implements JsonDeserializer<Trainee>{
    private static final String TAG = "TraineeDeserializer";

    @Override
    public Trainee deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Trainee trainee = null;

        // A JSONException is printed and null is returned.
        try {
            JSONObject object = new JSONObject(json.getAsJsonObject().toString());
            trainee = fromJSON(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return trainee;
    }

    public static Trainee fromJSON(JSONObject object) {
        Trainee trainee = new Trainee();
        
        trainee.setId(object.optString("_id", ""));
        // Absent fields get defaults, such as the name "Untitled Trainee" and the gender "M".
        trainee.setName(object.optString("name", "Untitled Trainee"));
        trainee.setPhone(object.optString("phone", ""));
        trainee.setCity(object.optString("city", ""));
        trainee.setCountry(object.optString("country", ""));
        trainee.setProfile(object.optString("profile", ""));
        trainee.setCountry(object.optString("country", ""));
        trainee.setGender(object.optString("gender", "M"));
        trainee.setSource(object.optString("source", ""));

        JSONArray skillIds = object.optJSONArray("skills");

        // A missing skills array yields an empty list rather than null. Otherwise each id is
        // looked up in order, and whatever the lookup returns is added as is.
        RealmList<Skill> skills = new RealmList<>();

        if (skillIds != null ) {
            for (int i = 0; i < skillIds.length(); i++) {
                String id = skillIds.optString(i);
                Skill skill = APIManager.getInstance().skillWithId(id);
                skills.add(skill);
            }
        }
        trainee.setSkills(skills);
        // districts is stored as one string and is not parsed.
        trainee.setDistricts_string(object.optString("districts", ""));

        return trainee;
    }
}
