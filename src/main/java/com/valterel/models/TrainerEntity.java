/*
 * Holds a trainer's full profile as Gson reads and sends it, nearly every value as text or a list
 * of text. It also holds the enums that turn some of those texts into constants and display
 * labels. The two constructors give two starting states: filled defaults for a trainer read or
 * built whole, and all null for a request that should carry only what is set afterwards.
 * LevelType.getLevelType and Trainer.getTrainer map server text to constants and fall back to
 * unknown, and AccountType and LevelType give labels through a Context.
 */
package com.valterel.models;

import android.content.Context;

import com.valterel.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serializable trainer data holder, read and sent with plain Gson; field names are the server's keys.
 */
public class TrainerEntity implements Serializable {
    private String _id;
    private String name;
    private String profile;
    private String bio;
    private String height;
    private String weight;
    private String seniority;
    /**
     * The server's key is spelled this way.
     */
    private String weekly_traing_count;
    private String experience;
    private String success_case;
    private String certificate;
    private String city;
    private List<String> my_photos;
    /**
     * average_rating, bookingCount, latitude and longitude are numbers held as text, so they need
     * parsing before any arithmetic; the no-argument constructor starts them at "0".
     */
    private String average_rating;
    /**
     * price_list and the three skills_ lists are List<String> here, while the Realm Trainer holds
     * each of them as one String; skills holds skill ids, where the Realm Trainer links Skill
     * records.
     */
    private List<String> price_list;
    private List<String> skills_site_name_list;
    private List<String> skills_equipment_name_list;
    private List<String> skills_total_user_list;
    /**
     * Skill ids.
     */
    private List<String> skills;
    private String distance;
    private String bookingCount;
    /**
     * account_type and level_type hold AccountType and LevelType names as text, not the constants
     * themselves.
     */
    private String account_type;
    private String level_type;
    private String is_star;
    private String latitude;
    private String longitude;
    private List<String> teach_schedule_list;
    private String video;
    /**
     * Each map goes from a day "yyyy-MM-dd" to its time ranges "HH:mm-HH:mm".
     */
    private List<Map<String, String[]>> my_schedule_list;
    /**
     * Entries "D HH:mm-HH:mm", D the day of the week (0 is Sunday).
     */
    private List<String> myWeeklyScheduleList;
    /**
     * Null while the trainer has no WeChat account bound.
     */
    private WeixinDataEntity weixinData;
    private String country;
    private String phone;
    private String password;
    private String email;
    private String verify_code;
    private String invite_code;
    private String lang;
    private String uniqueId;
    private String source;
    private String address;

    /**
     * user and none carry -1 in place of a resource id; enterprises carries
     * R.string.enterprises_trainer, which getText looks up through the given Context.
     */
    public enum AccountType {
        user(-1),
        enterprises(R.string.enterprises_trainer),
        none(-1);
        private int mText;

        AccountType(int text) {
            mText = text;
        }

        public String getText(Context context) {
            return context.getString(mText);
        }
    }

    /**
     * country holds one of these names as text; the no-argument constructor starts it at "CN".
     */
    public enum Country {
        CN,
        HK,
        TW,
        EN
    }

    /**
     * lang is plain text; the no-argument constructor starts it at "" rather than at a LangType
     * name.
     */
    public enum LangType {
        zh,
        en
    }

    /**
     * Declared from the lowest level up: a larger ordinal is an upgrade.
     */
    public enum LevelType {
        unknown(-1),
        heartier(R.string.heartier),
        master(R.string.master),
        trainer(R.string.trainer);
        private int mText;

        LevelType(int text) {
            mText = text;
        }

        /**
         * The label comes from the given Context's resources, so it follows the app's current
         * language; unknown holds -1 rather than a resource id.
         */
        public String getText(Context context) {
            return context.getString(mText);
        }

        /**
         * Any text that names no level, "" and null included, gives unknown.
         */
        public static LevelType getLevelType(String levelType) {
            for (LevelType type : values()) {
                // The match is exact and case-sensitive: "master" gives master, but "Master" gives
                // unknown.
                if (type.name().equals(levelType)) {
                    return type;
                }
            }
            return unknown;
        }
    }

    /**
     * SortType's name() gives the plain key, for example rating gives "rating".
     */
    public enum SortType {
        distance,
        rating,
        star,
        enterprises
    }

    /**
     * The JSON keys of a trainer that updateTrainerEntity copies; any other key gives unknown.
     */
    public enum Trainer {
        unknown,
        price_list,
        skills_total_user_list;

        /**
         * Matches the same exact, case-sensitive way as getLevelType: "price_list" gives
         * price_list, while "priceList" gives unknown. Inside this class the nested enum Trainer
         * hides the Realm class com.valterel.models.Trainer, which must be written with its full
         * name here.
         */
        public static Trainer getTrainer(String key) {
            for (Trainer trainer : values()) {
                if (trainer.name().equals(key)) {
                    return trainer;
                }
            }
            return unknown;
        }
    }

    /**
     * Every field starts non-null, except weixinData (no WeChat account bound).
     */
    public TrainerEntity() {
        // Text fields start at "" and lists at empty ArrayLists, so reading code can call
        // isEmpty() or iterate without null checks. Gson keeps these defaults for keys the JSON
        // lacks.
        _id = "";
        name = "";
        profile = "";
        bio = "";
        height = "";
        weight = "";
        seniority = "";
        weekly_traing_count = "";
        experience = "";
        success_case = "";
        certificate = "";
        city = "";
        my_photos = new ArrayList<>();
        average_rating = "0";
        price_list = new ArrayList<>();
        skills_site_name_list = new ArrayList<>();
        skills_equipment_name_list = new ArrayList<>();
        skills_total_user_list = new ArrayList<>();
        skills = new ArrayList<>();
        distance = "";
        // Defaults are given by name(): account_type "user", level_type "trainer" (the highest
        // LevelType), is_star "false" and bookingCount "0".
        bookingCount = "0";
        account_type = AccountType.user.name();
        level_type = LevelType.trainer.name();
        is_star = "false";
        latitude = "0";
        longitude = "0";
        teach_schedule_list = new ArrayList<>();
        video = "";
        my_schedule_list = new ArrayList<>();
        myWeeklyScheduleList = new ArrayList<>();
        country = Country.CN.name();
        phone = "";
        password = "";
        email = "";
        verify_code = "";
        invite_code = "";
        lang = "";
        uniqueId = "";
        source = "";
        address = "";
    }

    /**
     * The flag is not read; every field stays null, so Gson sends only the fields set afterwards.
     */
    public TrainerEntity(boolean isNull) {
    }

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfile() {
        return profile;
    }

    public String getBio() {
        return bio;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getSeniority() {
        return seniority;
    }

    /**
     * The getter uses the usual spelling while the field keeps the server's, so renaming the field
     * to match would change the JSON key Gson uses.
     */
    public String getWeekly_training_count() {
        return weekly_traing_count;
    }

    public String getExperience() {
        return experience;
    }

    public String getSuccess_case() {
        return success_case;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getCity() {
        return city;
    }

    public List<String> getMy_photos() {
        return my_photos;
    }

    public String getAverageRating() {
        return average_rating;
    }

    public List<String> getPrice_list() {
        return price_list;
    }

    /**
     * Stores the given list itself, so later changes to it show through getPrice_list; passing
     * null replaces the constructor's empty list with null.
     */
    public void setPrice_list(List<String> price_list) {
        this.price_list = price_list;
    }

    public List<String> getSkills_site_name_list() {
        return skills_site_name_list;
    }

    public void setSkills_site_name_list(List<String> skills_site_name_list) {
        this.skills_site_name_list = skills_site_name_list;
    }

    public List<String> getSkills_equipment_name_list() {
        return skills_equipment_name_list;
    }

    public void setSkills_equipment_name_list(List<String> skills_equipment_name_list) {
        this.skills_equipment_name_list = skills_equipment_name_list;
    }

    public List<String> getSkills_total_user_list() {
        return skills_total_user_list;
    }

    public void setSkills_total_user_list(List<String> skills_total_user_list) {
        this.skills_total_user_list = skills_total_user_list;
    }

    public List<String> getSkills() {
        return skills;
    }

    public String getDistance() {
        return distance;
    }

    public String getBookingCount() {
        return bookingCount;
    }

    public String getAccount_type() {
        return account_type;
    }

    public String getLevel_type() {
        return level_type;
    }

    public void setLevel_type(String level_type) {
        this.level_type = level_type;
    }

    public String getIs_star() {
        return is_star;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public List<String> getTeach_schedule_list() {
        return teach_schedule_list;
    }

    public void setTeach_schedule_list(List<String> teach_schedule_list) {
        this.teach_schedule_list = teach_schedule_list;
    }

    public String getVideo() {
        return video;
    }

    /**
     * Returns the stored list itself, and each map holds plain String[] arrays, so editing one
     * changes this entity.
     */
    public List<Map<String, String[]>> getMy_schedule_list() {
        return my_schedule_list;
    }

    /**
     * For example, the entry "1 09:00-10:00" stands for Monday from nine to ten, since 0 is
     * Sunday.
     */
    public List<String> getMyWeeklyScheduleList() {
        return myWeeklyScheduleList;
    }

    public void setMyWeeklyScheduleList(List<String> myWeeklyScheduleList) {
        this.myWeeklyScheduleList = myWeeklyScheduleList;
    }

    public WeixinDataEntity getWeixinData() {
        return weixinData;
    }

    public void setWeixinData(WeixinDataEntity weixinData) {
        this.weixinData = weixinData;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
