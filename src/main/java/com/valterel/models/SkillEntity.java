/*
 * Serializable value object for a skill whose name, description, equipment and muscles are each
 * stored twice, under zh_ and en_ fields. The no-arg constructor fills every field with an empty
 * string or an empty list, while the boolean constructor sets all of them to null. Plain getters
 * expose the field for each language. getName, getDescription, getMuscles and getEquipmentNames
 * pick the zh_ or en_ field by asking Utils.isLangZH() on every call.
 */
package com.valterel.models;

import com.valterel.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SkillEntity implements Serializable {

    /**
     * A plain id string, which SkillUtils.findSkillFromId compares with equals.
     */
    private String id;

    private String zh_name;
    private String en_name;

    private String zh_description;
    private String en_description;

    private String icon;
    private String category;

    private List<String> zh_equipment;
    private List<String> en_equipment;

    private List<String> zh_muscles;
    private List<String> en_muscles;

    /**
     * Unlike names and descriptions, equipment icons are a single list with no language pair.
     */
    private List<String> equipmentIcons;

    /**
     * Every field starts empty rather than null, so the getters and the localized getters can be
     * used without null checks.
     */
    public SkillEntity() {
        this.id = "";

        this.zh_name = "";
        this.en_name = "";

        this.zh_description = "";
        this.en_description = "";

        this.icon = "";
        this.category = "";

        this.zh_equipment = new ArrayList<>();
        this.en_equipment = new ArrayList<>();

        this.zh_muscles = new ArrayList<>();
        this.en_muscles = new ArrayList<>();

        this.equipmentIcons = new ArrayList<>();
    }

    /**
     * After this constructor every field is null, so the localized getters below return null
     * rather than empty values.
     */
    public SkillEntity(boolean isNull) {
        setId(null);

        setZh_name(null);
        setEn_name(null);

        setZh_description(null);
        setEn_description(null);

        setIcon(null);
        setCategory(null);

        setZh_equipment(null);
        setEn_equipment(null);

        setZh_muscles(null);
        setEn_muscles(null);

        setEquipmentIcons(null);
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getZh_name() {
        return zh_name;
    }

    public void setZh_name(String zh_name) {
        this.zh_name = zh_name;
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public String getZh_description() {
        return zh_description;
    }

    public void setZh_description(String zh_description) {
        this.zh_description = zh_description;
    }

    public String getEn_description() {
        return en_description;
    }

    public void setEn_description(String en_description) {
        this.en_description = en_description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * List getters return the stored list itself, and setters keep the passed reference, so
     * changes made through either side show in this entity.
     */
    public List<String> getZh_equipment() {
        return zh_equipment;
    }

    public void setZh_equipment(List<String> zh_equipment) {
        this.zh_equipment = zh_equipment;
    }

    public List<String> getEn_equipment() {
        return en_equipment;
    }

    public void setEn_equipment(List<String> en_equipment) {
        this.en_equipment = en_equipment;
    }

    public List<String> getZh_muscles() {
        return zh_muscles;
    }

    public void setZh_muscles(List<String> zh_muscles) {
        this.zh_muscles = zh_muscles;
    }

    public List<String> getEn_muscles() {
        return en_muscles;
    }

    public void setEn_muscles(List<String> en_muscles) {
        this.en_muscles = en_muscles;
    }

    public List<String> getEquipmentIcons() {
        return equipmentIcons;
    }

    public void setEquipmentIcons(List<String> equipmentIcons) {
        this.equipmentIcons = equipmentIcons;
    }

    /**
     * The language is checked on each call, so one entity yields the other language's name once
     * Utils.isLangZH() gives a different answer.
     */
    public String getName() {
        return Utils.isLangZH() ? getZh_name() : getEn_name();
    }

    public String getDescription() {
        return Utils.isLangZH() ? getZh_description() : getEn_description();
    }

    public List<String> getMuscles() {
        return Utils.isLangZH() ? getZh_muscles() : getEn_muscles();
    }

    /**
     * Reads zh_equipment or en_equipment, not equipmentIcons.
     */
    public List<String> getEquipmentNames() {
        return Utils.isLangZH() ? getZh_equipment() : getEn_equipment();
    }
}
