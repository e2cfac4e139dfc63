/*
 * Holds one event as plain fields whose names serve as the serialized keys, with getters and
 * setters; fileList is the only field kept out of serialization. The no-argument constructor gives
 * icon, price and group_type non-null starting values, while the boolean one leaves every field
 * null.
 */
package com.valterel.models;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * An event, held by a group.
 */
public class ActivitiesEntity implements Serializable {
    private String _id;
    private String user_id;
    private String name;
    private String icon;
    private String skill_type;
    private String summary;
    /**
     * "yyyy-MM-ddTHH:mm:00.000Z", like end_time.
     */
    private String start_time;
    private String end_time;
    private String address;
    private String area;
    /**
     * Empty or a number; above 0 the event is paid for.
     */
    private String price;
    private String total_user;
    /**
     * A GroupsEntity.GroupType name.
     */
    private String group_type;
    private String compney_name;
    private String compney_url;
    private String compney_phone;
    private String compney_email;
    private String is_show_profile;
    /**
     * "true" when the event's skill matches the user's.
     */
    private String isSkillMatching;
    /**
     * Null under both constructors until it is set or read from data.
     */
    private List<MemberEntity> members;
    /**
     * The group that holds a new event.
     */
    private String group_id;
    /**
     * Names the event to join.
     */
    private String event_id;
    /**
     * Icon files to upload with a new event. Transient: not server data, and Gson cannot reflect on File.
     */
    private transient List<File> fileList;

    /**
     * Holds only the defaults an event shown before the server's copy arrives needs.
     */
    public ActivitiesEntity() {
        // icon and price start as "", not null, so string checks on events built here need no null
        // guard.
        icon = "";
        price = "";
        // Stored as the enum constant's name, the same form getGroup_type returns.
        group_type = GroupsEntity.GroupType.user.name();
    }

    /**
     * The flag is not read; every field starts null.
     */
    public ActivitiesEntity(boolean isNull) {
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

    /**
     * No setter: icon changes only through the constructors or deserialization, and it is null
     * when the boolean constructor was used.
     */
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

    /**
     * The trailing Z marks UTC, so parse it with a UTC time zone.
     */
    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * May be "", so check for empty before parsing, since Double.parseDouble("") throws
     * NumberFormatException.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTotal_user() {
        return total_user;
    }

    public void setTotal_user(String total_user) {
        this.total_user = total_user;
    }

    public String getGroup_type() {
        return group_type;
    }

    /**
     * Expects a GroupsEntity.GroupType name; GroupType.valueOf on any other string throws
     * IllegalArgumentException.
     */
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

    /**
     * Write-only in this class, like group_id and event_id; nothing here reads them back.
     */
    public void setIs_show_profile(String is_show_profile) {
        this.is_show_profile = is_show_profile;
    }

    /**
     * A string, not a boolean; "true".equals(getIsSkillMatching()) also handles null.
     */
    public String getIsSkillMatching() {
        return isSkillMatching;
    }

    public List<MemberEntity> getMembers() {
        return members;
    }

    public void setMembers(List<MemberEntity> members) {
        this.members = members;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    /**
     * Null unless setFileList was called on this very object; a serialized and restored copy loses
     * the list, since the field is transient.
     */
    public List<File> getFileList() {
        return fileList;
    }

    public void setFileList(List<File> fileList) {
        this.fileList = fileList;
    }
}
