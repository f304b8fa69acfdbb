/*
 * A serializable bean for one weekly briefing entry. It covers class identity, receiver, rates,
 * counts, titles, a URL and a show flag, with a getter and setter for each field and no derived
 * values. Unlike TeachingTaskEntity's submit time, createTime is returned exactly as stored, with
 * no scaling.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

public class WeeklyBriefingEntity implements Serializable {
    /**
     * Kept separately from schoolClassID below. Neither setter reads or changes the other field.
     */
    private int classID;
    private String className;
    private String content;
    /**
     * Stored as a double and returned unchanged, whatever scale the caller supplies.
     */
    private double correctRate;
    /**
     * Returned as stored by getCreateTime, without the factor of 1000 that TeachingTaskEntity
     * applies.
     */
    private long createTime;
    /**
     * A text value, separate from the numeric createTime. Nothing here converts between the two.
     */
    private String dayTime;
    private int homeworkCount;
    /**
     * Paired with receiverType, a free string that this class does not check.
     */
    private int receiverID;
    private String receiverType;
    private int schoolClassID;
    /**
     * Like correctRate, a double that is stored and returned as given.
     */
    private double submitRate;
    private String title;
    private int weeklyID;
    private String weeklyTitle;
    private int weeklyType;
    /**
     * Held as a plain string with no base path prepended, unlike UploadCallbackEntity.getHttpUrl.
     */
    private String weeklyURL;
    /**
     * Defaults to false. Its accessors are getIsShow and setIsShow rather than the isShow form
     * used for booleans in UploadCallbackEntity.
     */
    private boolean isShow;

    public int getClassID() {
        return classID;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getCorrectRate() {
        return correctRate;
    }

    public void setCorrectRate(double correctRate) {
        this.correctRate = correctRate;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDayTime() {
        return dayTime;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public int getHomeworkCount() {
        return homeworkCount;
    }

    public void setHomeworkCount(int homeworkCount) {
        this.homeworkCount = homeworkCount;
    }

    public int getReceiverID() {
        return receiverID;
    }

    public void setReceiverID(int receiverID) {
        this.receiverID = receiverID;
    }

    public String getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(String receiverType) {
        this.receiverType = receiverType;
    }

    public int getSchoolClassID() {
        return schoolClassID;
    }

    public void setSchoolClassID(int schoolClassID) {
        this.schoolClassID = schoolClassID;
    }

    public double getSubmitRate() {
        return submitRate;
    }

    public void setSubmitRate(double submitRate) {
        this.submitRate = submitRate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWeeklyID() {
        return weeklyID;
    }

    public void setWeeklyID(int weeklyID) {
        this.weeklyID = weeklyID;
    }

    public String getWeeklyTitle() {
        return weeklyTitle;
    }

    public void setWeeklyTitle(String weeklyTitle) {
        this.weeklyTitle = weeklyTitle;
    }

    public int getWeeklyType() {
        return weeklyType;
    }

    public void setWeeklyType(int weeklyType) {
        this.weeklyType = weeklyType;
    }

    public String getWeeklyURL() {
        return weeklyURL;
    }

    public void setWeeklyURL(String weeklyURL) {
        this.weeklyURL = weeklyURL;
    }

    /**
     * Named getIsShow, so bean tools that look for is-prefixed boolean getters may not match it.
     */
    public boolean getIsShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }


    /**
     * Fixed so that serialized instances stay readable while the fields remain compatible.
     * Changing it makes earlier serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 244311120269324309L;

}
