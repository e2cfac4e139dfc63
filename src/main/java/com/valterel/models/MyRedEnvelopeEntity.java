/*
 * Serializable holder of four string fields, _id, created, cashOut and weixinOpenId, with two ways
 * to initialise them.
 */
package com.valterel.models;

import java.io.Serializable;

public class MyRedEnvelopeEntity implements Serializable {
    private String _id;
    private String created;
    private String cashOut;
    private String weixinOpenId;

    /**
     * Every field starts as an empty string except cashOut, which starts as the text "0".
     */
    public MyRedEnvelopeEntity() {
        this._id = "";
        this.created = "";
        this.cashOut = "0";
        this.weixinOpenId = "";
    }

    /**
     * This form sets every field to null, so each getter returns null until its setter is called.
     */
    public MyRedEnvelopeEntity(boolean isNull) {
        set_id(null);
        setCreated(null);
        setCashOut(null);
        setWeixinOpenId(null);
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCashOut() {
        return cashOut;
    }

    public void setCashOut(String cashOut) {
        this.cashOut = cashOut;
    }

    public String getWeixinOpenId() {
        return weixinOpenId;
    }

    public void setWeixinOpenId(String weixinOpenId) {
        this.weixinOpenId = weixinOpenId;
    }
}
