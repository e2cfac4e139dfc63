/*
 * Holds a skill as a Realm record with its name and description in Chinese and in English, an icon
 * and a category. It has getters only, so its values come from what Realm loads, and Trainer,
 * Trainee, Booking and Certificate all link to it.
 */
package com.valterel.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A skill as kept in Realm, loaded from the bundled mock_skills asset.
 */
public class Skill extends RealmObject {
    @PrimaryKey
    private String id;
    private String zhName;
    private String enName;
    private String zhDescription;
    private String enDescription;
    private String icon;
    private String category;

    public String getId() {
        return id;
    }

    public String getZhName() {
        return zhName;
    }

    public String getEnName() {
        return enName;
    }

    public String getZhDescription() {
        return zhDescription;
    }

    public String getEnDescription() {
        return enDescription;
    }

    public String getIcon() {
        return icon;
    }

    public String getCategory() {
        return category;
    }
}
