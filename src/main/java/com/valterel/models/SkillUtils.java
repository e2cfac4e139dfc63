/*
 * Static helpers for skills: localized text for a Skill, lookup of a SkillEntity by id, choice of
 * a map pin drawable from the level type, skill icon and selection, and filtering of skills by
 * category. The text helpers and the pin choice accept a null skill. The lookup and the filter
 * never return null.
 */
package com.valterel.models;

import android.util.Log;

import com.valterel.R;
import com.valterel.utils.ImageHelper;
import com.valterel.utils.Utils;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class SkillUtils {
    /**
     * A null skill gives an empty string; otherwise Utils.isLangZH() chooses the language on each
     * call.
     */
    public static String localizedName(Skill skill) {
        if (skill == null)
            return "";
        return Utils.isLangZH() ? skill.getZhName() : skill.getEnName();
    }

    public static String localizedDescription(Skill skill) {
        if (skill == null)
            return "";
        return Utils.isLangZH() ? skill.getZhDescription() : skill.getEnDescription();
    }

    /**
     * Returns the first entity whose id equals skillId. With no match, including a null skillId,
     * it returns a new empty SkillEntity instead of null.
     */
    public static SkillEntity findSkillFromId(String skillId, List<SkillEntity> skillEntities) {
        for (SkillEntity entry: skillEntities) {
            if (entry.getId().equals(skillId)) {
                return entry;
            }
        }
        return new SkillEntity();
    }

    /**
     * The drawable name is "<levelType>_pin_big_<icon>" or "<levelType>_pin_small_<icon>". For
     * example, level type "heartier" with icon "skill_boxing" gives "heartier_pin_small_skill_boxing".
     */
    public static int pinDrawableIdForSelected(String levelType, Skill skill, boolean selected) {
        // pin_small is the result when the pin is not selected and the skill has no icon.
        int resID = R.drawable.pin_small;

        String levelPrefix = levelType;
        String resName = null;
        if (skill != null && skill.getIcon() != null) {
            resName = ImageHelper.normalizedDrawableNameFromFileName(skill.getIcon());
        }

        // A null or "trainer" level type adds no prefix, giving "pin_small_<icon>".
        if (levelType == null || levelType.equals("trainer"))
            levelPrefix = "";
        else
            levelPrefix = levelPrefix + "_";

        if (selected) {
            if (resName == null) {
                resID = R.drawable.pin_big;
            } else {
                String resNameBig = String.format("%spin_big_%s", levelPrefix, resName);
                // A result of 0 means no drawable has the composed name, and the plain big pin is
                // used instead.
                resID = ImageHelper.drawableIdFromName(resNameBig);
                if (resID == 0) {
                    Log.d("Marker NOT FOUND", "Maker big: " + resNameBig);
                    resID = R.drawable.pin_big;
                }
            }
        } else {
            if (resName != null) {
                String resNameSmall = String.format("%spin_small_%s", levelPrefix, resName);
                resID = ImageHelper.drawableIdFromName(resNameSmall);
                if (resID == 0) {
                    Log.d("Marker NOT FOUND", "Maker small: " + resNameSmall);
                    resID = R.drawable.pin_small;
                }
            }
        }

        return resID;
    }

    /**
     * Keeps the skills whose category exactly equals the given one, in their original order; case
     * is not ignored.
     */
    public static List<Skill> skillsUnderCategory(RealmList<Skill> skills, String category) {
        List<Skill> filtered = new ArrayList<>();
        for (Skill skill: skills) {
            if (category.equals(skill.getCategory()))
                filtered.add(skill);
        }
        return filtered;
    }
}
