package com.valterel.models;

/**
 * A banner image that opens an event (event_id) or a web page (link).
 */
public class GroupBannersEntity {
    private String image;
    private String event_id;
    private String link;

    /**
     * The flag is not read; every field starts null.
     */
    public GroupBannersEntity(boolean isNull) {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getEvent_id() {
        return event_id;
    }

    public String getLink() {
        return link;
    }
}
