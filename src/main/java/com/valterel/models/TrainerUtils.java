/*
 * Derives display text, map coordinates and pin drawables for trainers. It works with both the
 * Realm Trainer model and TrainerEntity, whose coordinates and skills are stored as strings. The
 * location falls back from the districts text, to the capitalized city, to the raw location field.
 * Both markerDrawable overloads reduce a trainer to its first skill and pass it, with the level
 * type, to SkillUtils.
 */
package com.valterel.models;

import android.text.TextUtils;
import android.util.Log;

import com.valterel.managers.APIManager;
import com.tencent.mapsdk.raster.model.LatLng;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class TrainerUtils {
    public static String getFriendlyLocation(Trainer trainer) {
        String location;

        List<String> districts = districtsForTrainer(trainer);
        if (districts.size() > 0) {
            // Logs the joined districts at error level on every call that finds districts.
            Log.e("districts", TextUtils.join(", ", districts));
            location = TextUtils.join(", ", districts);
        } else if ((trainer.getCity() != null) && (trainer.getCity().length() > 1)) {
            location = capitalize(trainer.getCity());
        } else {
            location = trainer.getLocation();
        }

        return location;
    }

    static String capitalize(String str) {
        // Gives the same result as concatenation: "beijing" becomes "Beijing".
        return String.format("%s%s", str.substring(0, 1).toUpperCase(), str.substring(1));

    }

    static List<String> districtsForTrainer(Trainer trainer) {
        ArrayList<String> districts = new ArrayList<>();
        // Splits on bare commas with no trimming, and a null districts string gives an empty list.
        String districtString = trainer.getDistricts_string();
        if (districtString != null) {
            for (String district : TextUtils.split(districtString, ",")) {
                districts.add(district);
            }
        }

        return districts;
    }

    public static LatLng latLng(Trainer trainer) {
        return new LatLng(trainer.getLatitude() , trainer.getLongitude());
    }

    /**
     * TrainerEntity keeps its coordinates as text. Double.valueOf throws NumberFormatException on
     * non-numeric text and NullPointerException on null.
     */
    public static LatLng latLng(TrainerEntity trainer) {
        double lat = Double.valueOf(trainer.getLatitude());
        double lon = Double.valueOf(trainer.getLongitude());
        return new LatLng(lat, lon);
    }


    public static int markerDrawable(Trainer trainer, boolean isSelected) {
        RealmList<Skill> skills = null;
        if (trainer != null) {
            skills = trainer.getSkills();
        }

        Skill skill = null;
        if (skills != null) {
            if (skills.size() > 0) {
                skill = skills.get(0);
            }

        }

        return SkillUtils.pinDrawableIdForSelected(trainer.getLevel_type(), skill, isSelected);
    }


    /**
     * Only the first skill id is used. An empty list still triggers a lookup with an empty id,
     * while a null list leaves skill null.
     */
    public static int markerDrawable(TrainerEntity trainer, boolean isSelected) {
        List<String> skills = null;
        if (trainer != null) {
            skills = trainer.getSkills();
        }

        Skill skill = null;
        if (skills != null) {
            String skillId = "";
            if (skills.size() > 0) {
                skillId = skills.get(0);
            }

            skill = APIManager.getInstance().skillWithId(skillId);
        }

        return SkillUtils.pinDrawableIdForSelected(trainer.getLevel_type(), skill, isSelected);
    }
}
