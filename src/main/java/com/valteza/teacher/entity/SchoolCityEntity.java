/*
 * Node of a region tree used to fill a picker. Each node has a display label, a numeric value,
 * child regions and the schools in that region. getPickerViewText hands the label to the picker,
 * and isHasChildren tells callers whether there is a further level to descend into.
 */
package com.valteza.teacher.entity;

import b.a.b.PickerViewTextProvider;

import java.io.Serializable;
import java.util.List;

/** 行政区划及其学校列表
 */
public class SchoolCityEntity implements PickerViewTextProvider,Serializable {
	private static final long serialVersionUID = 99856255883962653L;
	/**
	 * Sub-regions of the same type, so the tree can nest to any depth; this is null or empty at a
	 * leaf.
	 */
	private List<SchoolCityEntity> children;
	private String label;
    private List<SchoolNameEntity> schoolList;
    private int value;

    public List<SchoolCityEntity> getChildren() {
        return children;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String getPickerViewText() {
        return label;
    }

    public List<SchoolNameEntity> getSchoolList() {
        return schoolList;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns false both when children is null and when it is an empty list, so leaf regions may
     * arrive from the data either way.
     */
    public boolean isHasChildren(){
        return children != null && children.size() != 0;
    }

    public void setChildren(List<SchoolCityEntity> children) {
        this.children = children;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSchoolList(List<SchoolNameEntity> schoolList) {
        this.schoolList = schoolList;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
