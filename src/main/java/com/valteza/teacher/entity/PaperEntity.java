/*
 * Describes one paper in a list: its identifier, its name, how many questions it holds and a list
 * of tab strings, as a serializable bean with plain accessors.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 试卷实体类
 *
 */
public class PaperEntity implements Serializable {

    private static final long serialVersionUID = -1114523698152874085L;

    private int paperID;
    private String paperName;
    private int questionNumber;// 试卷里试题的数量
    /**
     * The tabs list is kept by reference, so edits to the caller's list show here; it is null
     * until set.
     */
    private List<String> tabs;// 标签

    public int getPaperID() {
        return this.paperID;
    }

    public String getPaperName() {
        return this.paperName;
    }

    public int getQuestionNumber() {
        return this.questionNumber;
    }

    public List<String> getTabs() {
        return this.tabs;
    }

    public void setPaperID(int paperID) {
        this.paperID = paperID;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public void setTabs(List<String> tabs) {
        this.tabs = tabs;
    }

}
