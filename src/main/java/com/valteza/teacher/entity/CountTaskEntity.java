/*
 * Serializable record of one improvement task for one student on one knowledge point. It holds the
 * completion status, the proficiency when the task was set, now and as the target, the teacher's
 * text or voice message, and the time the task was set.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 类名：CountTaskEntity
 * 包名：com.valteza.teacher.entity
 * 简述：提升任务完成情况(一个学生一个知识点)
 **/
public class CountTaskEntity implements Serializable {
    private static final long serialVersionUID = 2806616318740950127L;

    private int studentID;
    private String studentName;
    private int knowledgeID;
    private String knowledgeName;
    /**
     * The level of the knowledge point is stored as given; nothing here ties it to knowledgeID.
     */
    private int knowledgeLevel;
    /**
     * 1未完成, 其它为已完成
     */
    private int status;
    /**
     * 当前熟练度
     */
    private double proficiency;
    /**
     * 布置任务时的熟练度
     */
    private double proficiencyOld;
    /**
     * 目标熟练度
     */
    private double proficiencyDest;
    private String textMessage;
    /**
     * 语音留言地址及时长
     */
    private String audioMessage;
    /**
     * The length of audioMessage, held as a String rather than a number.
     */
    private String audioTime;
    /**
     * 布置时间
     */
    private long createTime;

    public String getAudioMessage() {
        return audioMessage;
    }

    public String getAudioTime() {
        return audioTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getKnowledgeID() {
        return knowledgeID;
    }

    public int getKnowledgeLevel() {
        return knowledgeLevel;
    }

    public String getKnowledgeName() {
        return knowledgeName;
    }

    /**
     * The current, original and target proficiencies are independent fields; nothing here keeps
     * the current value between the original and the target.
     */
    public double getProficiency() {
        return proficiency;
    }

    public double getProficiencyDest() {
        return proficiencyDest;
    }

    public double getProficiencyOld() {
        return proficiencyOld;
    }

    /**
     * Only 1 means unfinished; any other value, including the default 0, counts as done.
     */
    public int getStatus() {
        return status;
    }

    public int getStudentID() {
        return studentID;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setAudioMessage(String audioMessage) {
        this.audioMessage = audioMessage;
    }

    public void setAudioTime(String audioTime) {
        this.audioTime = audioTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setKnowledgeID(int knowledgeID) {
        this.knowledgeID = knowledgeID;
    }

    public void setKnowledgeLevel(int knowledgeLevel) {
        this.knowledgeLevel = knowledgeLevel;
    }

    public void setKnowledgeName(String knowledgeName) {
        this.knowledgeName = knowledgeName;
    }

    public void setProficiency(double proficiency) {
        this.proficiency = proficiency;
    }

    public void setProficiencyDest(double proficiencyDest) {
        this.proficiencyDest = proficiencyDest;
    }

    public void setProficiencyOld(double proficiencyOld) {
        this.proficiencyOld = proficiencyOld;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStudentID(int studentID) {
        this.studentID = studentID;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }
}
