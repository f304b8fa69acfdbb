/*
 * Forms a tree of regions. Each node has a name and region ID, child nodes of the same type in
 * list, schools in sList, and an isLeaf flag. The flag is stored as set and is not derived from
 * whether list is empty. toString returns the name for display, or null when none is set.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 城市列表
 *
 */
public class SchoolCityListEntity implements Serializable {

    private static final long serialVersionUID = 235939511201389547L;

    private boolean isLeaf;
    private List<SchoolCityListEntity> list;
    private String name;
    private int regionID;
    private List<SchoolEntity> sList;

    public List<SchoolCityListEntity> getList() {
        return this.list;
    }

    public String getName() {
        return this.name;
    }

    public int getRegionID() {
        return this.regionID;
    }

    public List<SchoolEntity> getsList() {
        return this.sList;
    }

    /**
     * Exposed as isLeaf()/setLeaf, so bean-based tools see a property named leaf.
     */
    public boolean isLeaf() {
        return this.isLeaf;
    }

    public void setLeaf(boolean isLeaf) {
        this.isLeaf = isLeaf;
    }

    public void setList(List<SchoolCityListEntity> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRegionID(int regionID) {
        this.regionID = regionID;
    }

    public void setsList(List<SchoolEntity> sList) {
        this.sList = sList;
    }

    @Override
    public String toString() {
        return name;
    }
}
