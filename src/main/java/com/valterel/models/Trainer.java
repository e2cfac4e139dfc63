/*
 * Holds a trainer as a Realm record: profile text, location as doubles, prices, rating, and links
 * to Skill and Certificate records. price_list and the three skills_ lists, which TrainerEntity
 * keeps as List<String>, are a single String each here. Rating and coordinates, which
 * TrainerEntity keeps as text, are doubles here. Several fields, among them price, videoPosterURL,
 * qualifications, country, school, admission, department and source, can be written but have no
 * getter in this class.
 */
package com.valterel.models;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A trainer as kept in Realm, built by TrainerDeserializer.
 */
public class Trainer extends RealmObject {
    /**
     * Realm keys trainers by id; copyToRealmOrUpdate with an existing id replaces the stored
     * trainer, and Booking records linked to it then see the new values.
     */
    @PrimaryKey
    private String id;
    private String name;
    /**
     * latitude and longitude start at 0.0, so a trainer whose position was never set reads as the
     * point 0, 0.
     */
    private double latitude;
    private double longitude;
    private String location;
    private String phone;
    /**
     * price is a single int with a setter only, separate from price_list, which keeps the whole
     * price array as text.
     */
    private int price;
    /**
     * level_type is plain text; LevelType.getLevel_type gives lower-case forms such as "master"
     * for MASTER, which differ from the constant names.
     */
    private String level_type;
    private String height;
    private String weight;
    private String seniority;
    private String weekly_training_count;
    private String success_case;
    private String certificate;
    /**
     * status is an int and reads 0 until it is set.
     */
    private int status;
    /**
     * The JSON text of the price array, e.g. ["300"].
     */
    private String price_list;
    /**
     * The three skills_ fields are single Strings with setters only, so a list has to be turned
     * into one String before it is stored.
     */
    private String skills_total_user_list;
    private String skills_site_name_list;
    private String skills_equipment_name_list;
    private String profile;
    private String videoURL;
    private String gender;
    private String videoPosterURL;
    private String bio;
    private String experience;
    private String qualifications;
    private String country;
    private String city;
    private String school;
    private String admission;
    private String department;
    /**
     * averageRating is a double starting at 0.0, while TrainerEntity's average_rating is text
     * starting at "0".
     */
    private double averageRating;
    /**
     * skills and skillCerts are RealmLists of links, not copies. On a managed trainer they change
     * only inside a write transaction, and a Skill or Certificate deleted from Realm drops out of
     * them.
     */
    private RealmList<Skill> skills;
    private RealmList<Certificate> skillCerts;
    private String source;
    /**
     * districts_string has a getter but no setter in this class.
     */
    private String districts_string;

    /**
     * LevelType pairs upper-case constants with lower-case text: getLevel_type on HEARTIER gives
     * "heartier", while name() would give "HEARTIER". It is a separate type from
     * TrainerEntity.LevelType, which uses lower-case constant names and adds unknown.
     */
    public enum LevelType {
        HEARTIER("heartier"),
        MASTER("master"),
        TRAINER("trainer");
        private String level_type;

        LevelType(String level_type) {
            this.level_type = level_type;
        }

        public String getLevel_type() {
            return level_type;
        }
    }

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

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getLevel_type() {
        return level_type;
    }

    public void setLevel_type(String level_type) {
        this.level_type = level_type;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getSeniority() {
        return seniority;
    }

    public void setSeniority(String seniority) {
        this.seniority = seniority;
    }

    public String getWeekly_training_count() {
        return weekly_training_count;
    }

    public void setWeekly_training_count(String weekly_training_count) {
        this.weekly_training_count = weekly_training_count;
    }

    public String getSuccess_case() {
        return success_case;
    }

    public void setSuccess_case(String success_case) {
        this.success_case = success_case;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the array as JSON text, not as a list, so it has to be parsed to get the prices; for
     * example ["300"] holds one price, "300".
     */
    public String getPrice_list() {
        return price_list;
    }

    public void setPrice_list(String price_list) {
        this.price_list = price_list;
    }

    public void setSkills_total_user_list(String skills_total_user_list) {
        this.skills_total_user_list = skills_total_user_list;
    }

    public void setSkills_site_name_list(String skills_site_name_list) {
        this.skills_site_name_list = skills_site_name_list;
    }

    public void setSkills_equipment_name_list(String skills_equipment_name_list) {
        this.skills_equipment_name_list = skills_equipment_name_list;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setVideoPosterURL(String videoPosterURL) {
        this.videoPosterURL = videoPosterURL;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setQualifications(String qualifications) {
        this.qualifications = qualifications;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setAdmission(String admission) {
        this.admission = admission;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public double getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public RealmList<Skill> getSkills() {
        return skills;
    }

    public void setSkills(RealmList<Skill> skills) {
        this.skills = skills;
    }

    public RealmList<Certificate> getSkillCerts() {
        return skillCerts;
    }

    public void setSkillCerts(RealmList<Certificate> skillCerts) {
        this.skillCerts = skillCerts;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDistricts_string() {
        return districts_string;
    }
}
