/*
 * Holds a group as Gson reads and sends it: plain text for the group and its company details, the
 * owner's TrainerEntity profile, and lists of events, tracks and members. The same class also
 * carries request data, group_id for joining and fileList for icon uploads, so an instance may be
 * only partly filled. Because it is Serializable, serializing it also serializes trainer_profile
 * and the three lists. ActivitiesEntity, TrackEntity, MemberEntity and TrainerEntity must
 * therefore stay Serializable, or Java serialization throws NotSerializableException.
 */
package com.valterel.models;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * A group with its owner's profile, events, tracks and members.
 */
public class GroupsEntity implements Serializable {
    private String _id;
    private String user_id;
    private String name;
    private String icon;
    private String skill_type;
    private String summary;
    private String address;
    /**
     * A GroupType name.
     */
    private String group_type;
    /**
     * The four compney_ fields hold the company's name, site, phone and email as plain text, under
     * the same spelling as their JSON keys.
     */
    private String compney_name;
    private String compney_url;
    private String compney_phone;
    private String compney_email;
    /**
     * "true" or "false".
     */
    private String is_show_profile;
    /**
     * Every field starts null, so trainer_profile, events, tracks and members stay null, not
     * empty, when the JSON lacks them; check before iterating.
     */
    private TrainerEntity trainer_profile;
    private List<ActivitiesEntity> events;
    private List<TrackEntity> tracks;
    private List<MemberEntity> members;
    /**
     * Names the group to join.
     */
    private String group_id;
    /**
     * Icon files to upload with a new group. Transient: not server data, and Gson cannot reflect on File.
     */
    private transient List<File> fileList;

    public enum GroupType {
        user,
        enterprises;

        /**
         * Lower-cases first; unknown text throws IllegalArgumentException.
         */
        public static GroupType getGroupType(String type) {
            // A null type throws NullPointerException at toLowerCase, before valueOf runs; for
            // example "User" is lowered to "user" and gives user.
            return GroupType.valueOf(type.toLowerCase());
        }
    }

    /**
     * The flag is not read; every field starts null.
     */
    public GroupsEntity(boolean isNull) {
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public String getSkill_type() {
        return skill_type;
    }

    public void setSkill_type(String skill_type) {
        this.skill_type = skill_type;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Returns the raw text; pass it to GroupType.getGroupType to get a constant, which throws on
     * text that names no type.
     */
    public String getGroup_type() {
        return group_type;
    }

    public void setGroup_type(String group_type) {
        this.group_type = group_type;
    }

    public String getCompney_name() {
        return compney_name;
    }

    public void setCompney_name(String compney_name) {
        this.compney_name = compney_name;
    }

    public String getCompney_url() {
        return compney_url;
    }

    public void setCompney_url(String compney_url) {
        this.compney_url = compney_url;
    }

    public String getCompney_phone() {
        return compney_phone;
    }

    public void setCompney_phone(String compney_phone) {
        this.compney_phone = compney_phone;
    }

    public String getCompney_email() {
        return compney_email;
    }

    public void setCompney_email(String compney_email) {
        this.compney_email = compney_email;
    }

    public String getIs_show_profile() {
        return is_show_profile;
    }

    public void setIs_show_profile(String is_show_profile) {
        this.is_show_profile = is_show_profile;
    }

    public TrainerEntity getTrainer_profile() {
        return trainer_profile;
    }

    public List<ActivitiesEntity> getEvents() {
        return events;
    }

    public List<TrackEntity> getTracks() {
        return tracks;
    }

    public List<MemberEntity> getMembers() {
        return members;
    }

    /**
     * setMembers stores the list it is given, so later changes to that list show through
     * getMembers.
     */
    public void setMembers(List<MemberEntity> members) {
        this.members = members;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    /**
     * Java serialization skips transient fields as well, so a GroupsEntity that went through
     * serialization returns null here.
     */
    public List<File> getFileList() {
        return fileList;
    }

    public void setFileList(List<File> fileList) {
        this.fileList = fileList;
    }
}
