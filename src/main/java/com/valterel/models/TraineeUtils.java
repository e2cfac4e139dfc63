/*
 * Builds display text and a map pin drawable id for a Trainee. getFriendlyLocation uses
 * districtsForTrainee to split the stored districts text and falls back to capitalize on the city.
 * markerDrawable takes the trainee's first skill and hands it to SkillUtils.
 */
package com.valterel.models;

import android.text.TextUtils;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class TraineeUtils {
    /**
     * Districts joined with ", " win; only when there are none does the capitalized city stand in,
     * and with no city either the location is empty.
     */
    public static String getFriendlyLocation(Trainee trainee) {
        String location;

        List<String> districts = districtsForTrainee(trainee);
        if (districts.size() > 0) {
            location = TextUtils.join(", ", districts);
        } else if (!TextUtils.isEmpty(trainee.getCity())) {
            location = capitalize(trainee.getCity());
        } else {
            location = "";
        }

        return location;
    }

    /**
     * Throws StringIndexOutOfBoundsException on an empty string, which is why getFriendlyLocation
     * calls it only after TextUtils.isEmpty. Example: "shanghai" becomes "Shanghai".
     */
    static String capitalize(String str) {
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * Splits on bare commas without trimming, so "A, B" gives "A" and " B", which
     * getFriendlyLocation then joins as "A,  B". A null districts string yields an empty list.
     */
    static List<String> districtsForTrainee(Trainee trainee) {
        ArrayList<String> districts = new ArrayList<>();
        String districtString = trainee.getDistricts_string();
        if (districtString != null) {
            for (String district : TextUtils.split(districtString, ",")) {
                districts.add(district);
            }
        }
        return districts;
    }

    public static int markerDrawable(Trainee trainee, boolean isSelected) {
        // Always passed as an empty string; the trainee's own level is never consulted here.
        String level_type = "";

        RealmList<Skill> skills = null;
        // A null trainee, or one with no skills, leaves skill null for SkillUtils.
        if (trainee != null) {
            skills = trainee.getSkills();
        }

        Skill skill = null;
        if (skills != null) {
            if (skills.size() > 0) {
                skill = skills.get(0);
            }
        }

        return SkillUtils.pinDrawableIdForSelected(level_type, skill, isSelected);

    }
}
