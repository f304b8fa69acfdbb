/*
 * Serializable region node for the paper filter, forming a tree because each entry may hold child
 * regions of the same type.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 试卷筛选的地区
 */
public class CityEntity implements Serializable {
    private static final long serialVersionUID = -2951307456381187225L;

    private int cityID;
    private String cityName;
    /** 下级地区 */
    private List<CityEntity> subs;

    public CityEntity() {
    }

    /**
     * subs is left null here, as it is in the no-argument constructor, until setSubs is called.
     */
    public CityEntity(int cityID, String cityName) {
        this.cityID = cityID;
        this.cityName = cityName;
    }

    public int getCityID() {
        return cityID;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * The stored list itself is returned, not a copy, so changes to it change this node.
     */
    public List<CityEntity> getSubs() {
        return subs;
    }

    public void setCityID(int cityID) {
        this.cityID = cityID;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setSubs(List<CityEntity> subs) {
        this.subs = subs;
    }
}
