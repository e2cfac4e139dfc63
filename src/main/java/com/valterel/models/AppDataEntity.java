/*
 * Groups three locale-keyed entities, zh_CN, zh_TW and en, each reachable through its getter and
 * replaceable through its setter.
 */
package com.valterel.models;

public class AppDataEntity {

    private ZhCnEntity zh_CN;
    private ZhTwEntity zh_TW;
    private EnEntity en;

    /**
     * Starts each entity empty, so the getters return non-null until a setter passes null.
     */
    public AppDataEntity() {
        this.zh_CN = new ZhCnEntity();
        this.zh_TW = new ZhTwEntity();
        this.en = new EnEntity();
    }

    public ZhCnEntity getZh_CN() {
        return zh_CN;
    }

    public void setZh_CN(ZhCnEntity zh_CN) {
        this.zh_CN = zh_CN;
    }

    public ZhTwEntity getZh_TW() {
        return zh_TW;
    }

    public void setZh_TW(ZhTwEntity zh_TW) {
        this.zh_TW = zh_TW;
    }

    public EnEntity getEn() {
        return en;
    }

    public void setEn(EnEntity en) {
        this.en = en;
    }

}
