/*
 * Serializable holder for three int selections: the current grade, phase and subject of a
 * self-service option screen. It has only getters and setters.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 类名：ChartIndexEntity
 * 包名：com.valteza.teacher.entity
 * 简述：自助选项信息实体类
 **/
public class ChartIndexEntity implements Serializable {
    /**
     * 当前选择的年级
     */
    private int currentGrade;
    /**
     * 当前选择的学段
     */
    private int currentPhrase;
    /**
     * 当前选择的科目
     */
    private int currentSubject;

    /**
     * No serialVersionUID is declared, so Java computes a default one from the class shape, and
     * changing the fields changes it.
     */
    public int getCurrentGrade() {
        return currentGrade;
    }

    public int getCurrentPhrase() {
        return currentPhrase;
    }

    public int getCurrentSubject() {
        return currentSubject;
    }

    public void setCurrentGrade(int currentGrade) {
        this.currentGrade = currentGrade;
    }

    public void setCurrentPhrase(int currentPhrase) {
        this.currentPhrase = currentPhrase;
    }

    public void setCurrentSubject(int currentSubject) {
        this.currentSubject = currentSubject;
    }
}
