/*
 * Holds one homework assignment as a mutable serializable bean: its identity and name, the class
 * it belongs to, its create and end times, its difficulty, and how many students submitted it and
 * how many were checked. Every field is read and written only through plain getters and setters
 * with no checks, so counts and times keep whatever the caller sets. toString gives the homework
 * name, so the object shows as its name wherever it is turned into text.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 作业类
 *
 */

public class HomeworkEntity implements Serializable {

    private static final long serialVersionUID = -5298904996694777299L;
    private int checkedCount;// 已检查的人数
    /**
     * Both classEntity and classID describe the class, but their setters are independent, so
     * nothing keeps the two in step.
     */
    private ClassEntity classEntity;
    private int classID;// 班级ID
    /**
     * commitCount, checkedCount and studentCount are independent ints; no check keeps commitCount
     * or checkedCount at or below studentCount.
     */
    private int commitCount;// 已交作业的人数
    private long createTime;
    private int difficulty;
    private long endTime;// 作业的截止日期
    private String groupName;
    private int homeworkID;// 作业ID
    private String homeworkName;
    private int studentCount;// 总学生数量

    public int getCheckedCount() {
        return this.checkedCount;
    }

    public ClassEntity getClassEntity() {
        return this.classEntity;
    }

    public int getClassID() {
        return this.classID;
    }

    public int getCommitCount() {
        return this.commitCount;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public int getDifficulty() {
        return this.difficulty;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public int getHomeworkID() {
        return this.homeworkID;
    }

    public String getHomeworkName() {
        return this.homeworkName;
    }

    public int getStudentCount() {
        return this.studentCount;
    }

    public void setCheckedCount(int checkedCount) {
        this.checkedCount = checkedCount;
    }

    public void setClassEntity(ClassEntity classEntity) {
        this.classEntity = classEntity;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public void setCommitCount(int commitCount) {
        this.commitCount = commitCount;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setHomeworkID(int homeworkID) {
        this.homeworkID = homeworkID;
    }

    public void setHomeworkName(String homeworkName) {
        this.homeworkName = homeworkName;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    @Override
    public String toString() {
        // Returns null when no name has been set.
        return homeworkName;
    }
}
