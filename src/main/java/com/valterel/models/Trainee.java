/*
 * Holds a trainee as a Realm record: identity and profile text, home city and country, a list of
 * linked Skill records and a districts string. phone, gender and source can be written but have no
 * getters in this class.
 */
package com.valterel.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A trainee as kept in Realm, built by TraineeDeserializer.
 */
public class Trainee extends RealmObject {
    /**
     * Realm keys trainees by id; saving another trainee with the same id through
     * copyToRealmOrUpdate replaces the stored one.
     */
    @PrimaryKey
    private String id;
    private String name;
    private String phone;
    private String city;
    private String country;
    private String profile;
    private String gender;
    private String source;
    /**
     * skills is a RealmList of links. On a managed trainee, adding to it needs a write
     * transaction, and a Skill deleted from Realm drops out of the list.
     */
    private RealmList<Skill> skills;
    private String districts_string;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public RealmList<Skill> getSkills() {
        return skills;
    }

    public void setSkills(RealmList<Skill> skills) {
        this.skills = skills;
    }

    public String getDistricts_string() {
        return districts_string;
    }

    public void setDistricts_string(String districts_string) {
        this.districts_string = districts_string;
    }
}
