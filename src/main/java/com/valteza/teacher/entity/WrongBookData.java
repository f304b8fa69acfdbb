/*
 * Serializable page of a wrong-question book for one subject: the questions on the current page,
 * three paging counters, and the subject's ID and name. The counters are stored exactly as given,
 * so nothing here checks that currentPageNumber lies within totalPageNumber or that totalNumber
 * agrees with the list size.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 错题本的数据模型
 *
 */
public class WrongBookData implements Serializable {
    private static final long serialVersionUID = -4191675935046402271L;

    /**
     * Holds only the questions of the current page, not all totalNumber of them; it is null until
     * setQuestionList is called.
     */
    private List<QuestionsEntity> questionList;// 错题列表
    private int currentPageNumber;// 当前页
    private int totalNumber;// 总共的错题
    private int totalPageNumber;// 总页数
    private int subjectID;// 科目ID
    private String subjectName;// 科目名称

    public int getCurrentPageNumber() {
        return this.currentPageNumber;
    }

    public List<QuestionsEntity> getQuestionList() {
        return this.questionList;
    }

    public int getSubjectID() {
        return this.subjectID;
    }

    public String getSubjectName() {
        return this.subjectName;
    }

    public int getTotalNumber() {
        return this.totalNumber;
    }

    public int getTotalPageNumber() {
        return this.totalPageNumber;
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        this.currentPageNumber = currentPageNumber;
    }

    public void setQuestionList(List<QuestionsEntity> questionList) {
        this.questionList = questionList;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public void setTotalPageNumber(int totalPageNumber) {
        this.totalPageNumber = totalPageNumber;
    }
}
