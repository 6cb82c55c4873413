/*
 * Plain data holder for one county record: a numeric id plus string fields for the county code,
 * display name, parent city id and sort key, each read and written through its own getter and
 * setter with no checks.
 */
package com.peldevo.baseapp;

public class County {
    /**
     * Numeric key, separate from the string CountyId, and left null by the no-argument
     * constructor.
     */
    private Long id;
    private String CountyId;
    private String DisName;
    /** 上级别 */
    private String CityID;
    /** 排序 */
    private String DisSort;

    public County() {
    }

    public County(Long id) {
        this.id = id;
    }

    /**
     * Fills every field at once; values are stored as given, so nulls stay null.
     */
    public County(Long id, String CountyId, String DisName, String CityID, String DisSort) {
        this.id = id;
        this.CountyId = CountyId;
        this.DisName = DisName;
        this.CityID = CityID;
        this.DisSort = DisSort;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCountyId() {
        return CountyId;
    }

    public void setCountyId(String CountyId) {
        this.CountyId = CountyId;
    }

    public String getDisName() {
        return DisName;
    }

    public void setDisName(String DisName) {
        this.DisName = DisName;
    }

    public String getCityID() {
        return CityID;
    }

    public void setCityID(String CityID) {
        this.CityID = CityID;
    }

    public String getDisSort() {
        return DisSort;
    }

    public void setDisSort(String DisSort) {
        this.DisSort = DisSort;
    }
}
