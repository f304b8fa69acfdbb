/*
 * Carries the status of one assigned homework for a class as a plain serializable bean: class and
 * homework identifiers with their names, a status code, and how many got it right out of a total.
 * The fields are set and read one by one with no validation, so rightCount is not held at or below
 * totalCount.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 首页布置作业的状态类
 *
 */

public class IndexStatusEntity implements Serializable {
    private static final long serialVersionUID = -4065514168924538426L;

    private int classID;// 班级ID
    private String className;
    private int homeworkID;// 作业ID
    private String homeworkName;
    /**
     * totalCount can be zero, so any ratio of rightCount to it needs a guard against dividing by
     * zero.
     */
    private int rightCount;// 答对的人数
    private int status;// 状态
    private int totalCount;// 总数

    public int getClassID() {
        return this.classID;
    }

    public String getClassName() {
        return className;
    }

    public int getHomeworkID() {
        return this.homeworkID;
    }

    public String getHomeworkName() {
        return this.homeworkName;
    }

    public int getRightCount() {
        return this.rightCount;
    }

    public int getStatus() {
        return this.status;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setHomeworkID(int homeworkID) {
        this.homeworkID = homeworkID;
    }

    public void setHomeworkName(String homeworkName) {
        this.homeworkName = homeworkName;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

}
