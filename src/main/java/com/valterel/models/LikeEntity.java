package com.valterel.models;

import java.io.Serializable;

/**
 * A like on a group track.
 */
public class LikeEntity implements Serializable {
    private String user_id;

    /**
     * The flag is not read; the field starts null.
     */
    public LikeEntity(boolean isNull) {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
