/*
 * Serializable filter options for one paper category: the category ID and the lists of types,
 * years, grades and regions offered under it, where regions nest through CityEntity.subs.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 试卷筛选项, 每种试卷分类一组
 */
public class FilefilterEntity implements Serializable {
    private static final long serialVersionUID = 2270431530650183377L;

    /** 试卷分类 */
    private int typeID;
    /**
     * Distinct from typeID: typeID identifies this group's category, while this list holds the
     * type choices inside it.
     */
    private List<TypeEntity> type;
    private List<YearEntity> year;
    private List<GradeEntity> grade;
    private List<CityEntity> city;

    public int getTypeID() {
        return typeID;
    }

    /**
     * The filter lists are stored and returned by reference and are null until set.
     */
    public List<TypeEntity> getType() {
        return type;
    }

    public List<YearEntity> getYear() {
        return year;
    }

    public List<GradeEntity> getGrade() {
        return grade;
    }

    public List<CityEntity> getCity() {
        return city;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public void setType(List<TypeEntity> type) {
        this.type = type;
    }

    public void setYear(List<YearEntity> year) {
        this.year = year;
    }

    public void setGrade(List<GradeEntity> grade) {
        this.grade = grade;
    }

    public void setCity(List<CityEntity> city) {
        this.city = city;
    }
}
