/*
 * Serializable record of one voice comment on a question: the audio source, its length in seconds,
 * the target type and the student it addresses, with plain accessors.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 试题语音点评
 */
public class AudiosEntity implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 4617095822603917541L;

    /** 语音地址 */
    private String src;
    /** 时长(秒) */
    private int duration;
    /** 点评对象类型 */
    private int type;
    /** 点评的学生ID, 不针对学生时为0 */
    private int studentID;
    private String studentName;

    public String getSrc() {
        return src;
    }

    public int getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }

    public int getStudentID() {
        return studentID;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStudentID(int studentID) {
        this.studentID = studentID;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
}
