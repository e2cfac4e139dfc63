/*
 * Holds one track comment with its author's id, name and icon; it is Serializable so that a
 * TrackEntity holding a list of them can be serialized whole.
 */
package com.valterel.models;

import java.io.Serializable;

/**
 * A comment on a group track.
 */
public class CommentEntity implements Serializable {
    private String comment;
    private String user_id;
    private String user_name;
    private String user_icon;

    /**
     * The flag is not read; every field starts null.
     */
    public CommentEntity(boolean isNull) {
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * user_id has a setter but no getter; Gson still reads and writes the field directly by
     * reflection.
     */
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }
}
