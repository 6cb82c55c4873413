/*
 * Plain mutable bean for one friend link, with every field nullable and the id left null until
 * stored.
 */
package com.peldevo.baseapp;

/**
 * One friend of a local user (userId is the owner, friendId the friend's user id), kept by
 * FriendDao so the MQTT service can subscribe to each friend's topic.
 */
public class Friend {
    /**
     * Null until the row is inserted; the DAO then fills in the row id.
     */
    private Long id;
    /** 所属用户 */
    private String userId;
    /**
     * The user id of the friend, as opposed to userId, which is the owner; the two are easily
     * swapped since both are String.
     */
    private String friendId;
    private String friendName;
    private String relationId;
    private String avatar;
    private String provinceName;
    private String cityName;
    private String countyName;
    /**
     * Kept as text like the other ids; no check ties it to any stored record.
     */
    private String nursinghomeId;

    public Friend() {
    }

    public Friend(Long id) {
        this.id = id;
    }

    /**
     * All parameters after id are String, so swapping two still compiles while storing values in
     * the wrong fields; keep the order in step with the DAO that reads rows back.
     */
    public Friend(Long id, String userId, String friendId, String friendName, String relationId, String avatar, String provinceName, String cityName, String countyName, String nursinghomeId) {
        this.id = id;
        this.userId = userId;
        this.friendId = friendId;
        this.friendName = friendName;
        this.relationId = relationId;
        this.avatar = avatar;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.countyName = countyName;
        this.nursinghomeId = nursinghomeId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getNursinghomeId() {
        return nursinghomeId;
    }

    public void setNursinghomeId(String nursinghomeId) {
        this.nursinghomeId = nursinghomeId;
    }
}
