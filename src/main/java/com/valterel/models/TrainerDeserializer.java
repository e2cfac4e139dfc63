/*
 * A Gson deserializer that builds a Realm Trainer from JSON. deserialize re-serializes the Gson
 * tree to text, parses it with org.json, and delegates to fromJSON. fromJSON copies fields with
 * per-key defaults and resolves skill ids into Skill objects through the APIManager singleton, so
 * that manager's skill data must be loaded before parsing to get real skills. It also builds the
 * Certificate list from skill_certs.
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

public class TrainerDeserializer implements JsonDeserializer<Trainer> {
    private static final String TAG = "TrainerDeserializer";

    @Override
    public Trainer deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context) {
        Trainer trainer = null;
        try {
            // Converts by round-tripping through text. getAsJsonObject throws
            // IllegalStateException when the element is not an object, and that exception is not
            // caught here.
            JSONObject obj = new JSONObject(json.getAsJsonObject().toString());
            trainer = fromJSON(obj);
        } catch (JSONException e) {
            // Only JSONException is caught, and in that case the method returns null, so callers
            // must handle a null Trainer.
            e.printStackTrace();
        }
        return trainer;
    }

    public static Trainer fromJSON(JSONObject obj) {
        Trainer trainer = new Trainer();
        // optString returns "" for a missing key, so absent text fields become empty strings
        // rather than null.
        trainer.setId(obj.optString("_id"));
        trainer.setName(obj.optString("name", "Untitled trainer"));
        // Missing coordinates become 0.0, missing price becomes 300, and missing status becomes 0.
        trainer.setLatitude(obj.optDouble("latitude", 0.0));
        trainer.setLongitude(obj.optDouble("longitude", 0.0));
        trainer.setLocation(obj.optString("location"));
        trainer.setPhone(obj.optString("phone"));
        trainer.setPrice(obj.optInt("price", 300));
        trainer.setLevel_type(obj.optString("level_type"));
        trainer.setHeight(obj.optString("height"));
        trainer.setWeight(obj.optString("weight"));
        trainer.setSeniority(obj.optString("seniority"));
        trainer.setWeekly_training_count(obj.optString("weekly_traing_count"));
        trainer.setSuccess_case(obj.optString("success_case"));
        trainer.setCertificate(obj.optString("certificate"));
        trainer.setStatus(obj.optInt("status", 0));
        trainer.setPrice_list(obj.optString("price_list"));
        trainer.setSkills_total_user_list(obj.optString("skills_total_user_list"));
        trainer.setSkills_site_name_list(obj.optString("skills_site_name_list"));
        trainer.setSkills_equipment_name_list(obj.optString("skills_equipment_name_list"));
        trainer.setProfile(obj.optString("profile"));
        trainer.setVideoURL(obj.optString("video"));
        // Gender defaults to "M" when the key is absent.
        trainer.setGender(obj.optString("gender", "M"));
        trainer.setVideoPosterURL(obj.optString("videoPosterURL"));
        trainer.setBio(obj.optString("bio"));

        trainer.setExperience(obj.optString("experience"));
        trainer.setQualifications(obj.optString("qualifications"));
        trainer.setCountry(obj.optString("country"));
        trainer.setCity(obj.optString("city"));
        trainer.setSchool(obj.optString("school"));
        trainer.setAdmission(obj.optString("admission"));
        trainer.setDepartment(obj.optString("department"));

        trainer.setAverageRating( obj.optDouble("average_rating", 0) );

        JSONArray skillIds = obj.optJSONArray("skills");
        RealmList<Skill> skills = new RealmList<>();
        // "skills" may be a single id instead of an array
        if (skillIds == null) {
            skills.add(APIManager.getInstance().skillWithId(obj.optString("skills")));
        } else {
            for (int i = 0; i < skillIds.length(); i++) {
                // optString coerces non-string elements to text, so numeric ids are looked up by
                // their string form.
                String skillId = skillIds.optString(i);
                skills.add(APIManager.getInstance().skillWithId(skillId));
            }
        }
        trainer.setSkills(skills);

        JSONArray certArray = obj.optJSONArray("skill_certs");
        RealmList<Certificate> certs = new RealmList<>();
        if (certArray != null) {
            for (int i = 0; i < certArray.length(); i++) {
                JSONObject certObj = certArray.optJSONObject(i);
                // Entries that are not objects are skipped, so certs can be shorter than the
                // array.
                if (certObj == null) {
                    continue;
                }

                Certificate cert = new Certificate();
                cert.setId(certObj.optString("_id"));
                cert.setTitle(certObj.optString("title"));
                cert.setUrl(certObj.optString("url"));

                // A missing price makes optInt return 0.
                cert.setPrice_1(certObj.optInt("price_1"));
                cert.setPrice_2(certObj.optInt("price_2"));
                cert.setPrice_3(certObj.optInt("price_3"));
                cert.setPrice_4(certObj.optInt("price_4"));

                cert.setIs_equipment(certObj.optString("is_equipment"));
                cert.setIs_space(certObj.optString("is_space"));

                // The cert's skill is looked up by id the same way as the trainer's skills.
                cert.setSkill(APIManager.getInstance().skillWithId(certObj.optString("skill")));

                certs.add(cert);
            }
        }
        // A missing skill_certs key leaves an empty list instead of null.
        trainer.setSkillCerts(certs);

        return trainer;
    }
}
