/*
 * Stores one certificate as a Realm record: its title, link, four integer prices, two text flags
 * and the Skill it certifies, which is linked rather than copied. title has a setter but no getter
 * in this class.
 */
package com.valterel.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A trainer's skill certificate with its four prices, kept in Trainer.skillCerts.
 */
public class Certificate extends RealmObject {
    /**
     * Realm keys certificates by id, so a certificate saved again with the same id through
     * copyToRealmOrUpdate replaces the earlier one.
     */
    @PrimaryKey
    private String id;
    private String title;
    private String url;
    /**
     * The four prices are ints and start at 0, so an unset price reads as 0 rather than as
     * missing.
     */
    private int price_1;
    private int price_2;
    private int price_3;
    private int price_4;
    /**
     * is_equipment and is_space are kept as text, not as boolean.
     */
    private String is_equipment;
    private String is_space;
    private Skill skill;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPrice_1() {
        return price_1;
    }

    public void setPrice_1(int price_1) {
        this.price_1 = price_1;
    }

    public int getPrice_2() {
        return price_2;
    }

    public void setPrice_2(int price_2) {
        this.price_2 = price_2;
    }

    public int getPrice_3() {
        return price_3;
    }

    public void setPrice_3(int price_3) {
        this.price_3 = price_3;
    }

    public int getPrice_4() {
        return price_4;
    }

    public void setPrice_4(int price_4) {
        this.price_4 = price_4;
    }

    public String getIs_equipment() {
        return is_equipment;
    }

    public void setIs_equipment(String is_equipment) {
        this.is_equipment = is_equipment;
    }

    public String getIs_space() {
        return is_space;
    }

    public void setIs_space(String is_space) {
        this.is_space = is_space;
    }

    public Skill getSkill() {
        return skill;
    }

    public void setSkill(Skill skill) {
        this.skill = skill;
    }
}
