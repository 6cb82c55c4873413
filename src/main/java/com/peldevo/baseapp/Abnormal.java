/*
 * Holds one alarm record as a mutable bean whose fields are all boxed or String, so any value,
 * including isRead, can be null. AbnormalDao copies each field into its own column of the ABNORMAL
 * table and rebuilds instances through the fifteen-argument constructor. Serializable lets a whole
 * instance be put into an Intent as one value.
 */
package com.peldevo.baseapp;

import java.io.Serializable;

/**
 * One abnormal-value alarm: filled by Gson from the MQTT message data object or the hisQuery list
 * (JSON keys as the field names), stored by AbnormalDao, and passed between screens as the extra
 * "abnormal". isRead is a local flag only.
 */
public class Abnormal implements Serializable {

    /**
     * A fixed UID keeps a serialized instance readable after fields are added or removed; fields
     * the stream lacks come back as null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stays null until the row is inserted; AbnormalDao.updateKeyAfterInsert then writes the
     * SQLite row id back here, and a null id lets SQLite assign one.
     */
    private Long id;
    /** 监测项 1心率 2HRV 3呼吸 7睡眠 */
    private String indexId;
    /** yyyyMMddHHmmss */
    private String timeStamp;
    /** 正常范围, 如 55.0,65.0 */
    private String typicalRange;
    /**
     * userName and user_name are separate fields stored in separate columns (USERNAME and
     * USER_NAME); filling one never fills the other.
     */
    private String userName;
    /**
     * Kept as text exactly as received, so compare it with typicalRange only after parsing both.
     */
    private String value;
    private String bed_id;
    private String bed_name;
    private String device_id;
    private String device_name;
    private String device_alias;
    private String user_id;
    private String user_name;
    /** 报警类型 1心率 2呼吸 3HRV 4睡眠 */
    private String notifyType;
    /**
     * Boxed, so an alarm that never had the flag set reads back as null rather than false; test it
     * with Boolean.TRUE.equals to avoid an unboxing NullPointerException.
     */
    private Boolean isRead;

    public Abnormal() {
    }

    public Abnormal(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches column order 0 to 14 in AbnormalDao.readEntity; because most
     * parameters are String, swapping two still compiles but stores the values in the wrong
     * fields.
     */
    public Abnormal(Long id, String indexId, String timeStamp, String typicalRange, String userName, String value, String bed_id, String bed_name, String device_id, String device_name, String device_alias, String user_id, String user_name, String notifyType, Boolean isRead) {
        this.id = id;
        this.indexId = indexId;
        this.timeStamp = timeStamp;
        this.typicalRange = typicalRange;
        this.userName = userName;
        this.value = value;
        this.bed_id = bed_id;
        this.bed_name = bed_name;
        this.device_id = device_id;
        this.device_name = device_name;
        this.device_alias = device_alias;
        this.user_id = user_id;
        this.user_name = user_name;
        this.notifyType = notifyType;
        this.isRead = isRead;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIndexId() {
        return indexId;
    }

    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTypicalRange() {
        return typicalRange;
    }

    public void setTypicalRange(String typicalRange) {
        this.typicalRange = typicalRange;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getBed_id() {
        return bed_id;
    }

    public void setBed_id(String bed_id) {
        this.bed_id = bed_id;
    }

    public String getBed_name() {
        return bed_name;
    }

    public void setBed_name(String bed_name) {
        this.bed_name = bed_name;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_alias() {
        return device_alias;
    }

    public void setDevice_alias(String device_alias) {
        this.device_alias = device_alias;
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

    public String getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    /**
     * Returns the boxed value, so an if (getIsRead()) on an unset flag throws instead of treating
     * it as false.
     */
    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }
}
