/*
 * Holds a post in a group as Gson reads and sends it: the author's id, name and icon, the text,
 * image strings, likes and comments, plus fileList for a new post's uploads. Through this class
 * _id can only be read and track_id can only be written.
 */
package com.valterel.models;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * A post (track) in a group, with its images, likes and comments.
 */
public class TrackEntity implements Serializable {
    private String _id;
    private String user_id;
    private String user_name;
    private String user_icon;
    private String text;
    private String group_id;
    private String track_id;
    /**
     * likes and comments hold LikeEntity and CommentEntity, which are both Serializable, so the
     * whole track can be serialized; all three lists are null, not empty, when the JSON lacks
     * them.
     */
    private List<LikeEntity> likes;
    private List<CommentEntity> comments;
    private List<String> images;
    /**
     * Images to upload with a new track. Transient: not server data, and Gson cannot reflect on File.
     */
    private transient List<File> fileList;

    /**
     * The flag is not read; every field starts null.
     */
    public TrackEntity(boolean isNull) {
    }

    public String get_id() {
        return _id;
    }

    public String getUser_id() {
        return user_id;
    }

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setTrack_id(String track_id) {
        this.track_id = track_id;
    }

    public List<LikeEntity> getLikes() {
        return likes;
    }

    public void setLikes(List<LikeEntity> likes) {
        this.likes = likes;
    }

    public List<CommentEntity> getComments() {
        return comments;
    }

    public void setComments(List<CommentEntity> comments) {
        this.comments = comments;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Java serialization drops transient fields as well, so this returns null on a copy made by
     * serialization.
     */
    public List<File> getFileList() {
        return fileList;
    }

    public void setFileList(List<File> fileList) {
        this.fileList = fileList;
    }
}
