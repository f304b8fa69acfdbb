/*
 * Models a chapter structure for exercises as a tree: each node carries a section ID, name, level
 * and question count, and unitList holds child nodes of the same type.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 说明:
 * 练习章节结构
 */
public class ExercisesStructureEntity implements Serializable {

    private static final long serialVersionUID = 7474962411712939196L;
    //课程ID
    private int courseSectionID;
    //等级
    private int level;
    //试题数
    private int questionNum;
    //课程名称
    private String sectionName;
    //集合
    private List<ExercisesStructureEntity> unitList;


    public int getCourseSectionID() {
        return courseSectionID;
    }

    public int getLevel() {
        return level;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public String getSectionName() {
        return sectionName;
    }

    /**
     * unitList has no default list, so it stays null until set and tree walkers must check it
     * before iterating; questionNum is stored as given, not summed from the children.
     */
    public List<ExercisesStructureEntity> getUnitList() {
        return unitList;
    }

    public void setCourseSectionID(int courseSectionID) {
        this.courseSectionID = courseSectionID;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setUnitList(List<ExercisesStructureEntity> unitList) {
        this.unitList = unitList;
    }
}
