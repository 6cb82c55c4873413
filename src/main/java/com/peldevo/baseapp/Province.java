package com.peldevo.baseapp;

/**
 * Plain data holder for one province row, filled by Gson from the asset province.json (keys ProID,
 * name, ProSort) and stored by ProvinceDao.
 */
public class Province {
    /**
     * Local table key. It is not one of the JSON keys, so it stays null after parsing until the
     * DAO assigns a row id.
     */
    private Long id;
    /**
     * Capitalization must match the JSON keys ProID and ProSort, because the field names are what
     * map them.
     */
    private String ProID;
    private String name;
    /** 排序 */
    private Integer ProSort;

    /**
     * Leaves every field null, including id.
     */
    public Province() {
    }

    public Province(Long id) {
        this.id = id;
    }

    public Province(Long id, String ProID, String name, Integer ProSort) {
        this.id = id;
        this.ProID = ProID;
        this.name = name;
        this.ProSort = ProSort;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProID() {
        return ProID;
    }

    public void setProID(String ProID) {
        this.ProID = ProID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getProSort() {
        return ProSort;
    }

    public void setProSort(Integer ProSort) {
        this.ProSort = ProSort;
    }
}
