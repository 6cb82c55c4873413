package com.peldevo.baseapp;

/**
 * Plain data holder for one city row, filled by Gson from the asset city.json (keys CityID, name,
 * ProID, CitySort) and stored by CityDao.
 */
public class City {
    /**
     * city.json has no id key, so this stays null and SQLite assigns the row id on insert.
     */
    private Long id;
    /**
     * The capitalized names match the city.json keys. Renaming a field breaks Gson's mapping
     * unless a serialized-name annotation is added.
     */
    private String CityID;
    private String name;
    /** 上级别 */
    private String ProID;
    /** 排序 */
    private Integer CitySort;

    public City() {
    }

    public City(Long id) {
        this.id = id;
    }

    public City(Long id, String CityID, String name, String ProID, Integer CitySort) {
        this.id = id;
        this.CityID = CityID;
        this.name = name;
        this.ProID = ProID;
        this.CitySort = CitySort;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCityID() {
        return CityID;
    }

    public void setCityID(String CityID) {
        this.CityID = CityID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProID() {
        return ProID;
    }

    public void setProID(String ProID) {
        this.ProID = ProID;
    }

    public Integer getCitySort() {
        return CitySort;
    }

    public void setCitySort(Integer CitySort) {
        this.CitySort = CitySort;
    }
}
