/*
 * Holds one page of questions plus the paging totals, shaped like the paper list model, as a
 * serializable bean filled through its setters.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 试题的数据模型
 *
 */

public class QuestionsData implements Serializable {

    private static final long serialVersionUID = 8795718115699421810L;
    /**
     * Stored by reference and null until set; it is whatever list the caller passed.
     */
    private List<QuestionsEntity> questionList;// 试题列表
    private int currentPageNumber;// 当前页
    /**
     * totalNumber counts questions across all pages, while questionList holds one page; the
     * setters do not check them against each other.
     */
    private int totalNumber;// 总共的问题
    private int totalPageNumber;// 总页数

    public int getCurrentPageNumber() {
        return this.currentPageNumber;
    }

    public List<QuestionsEntity> getQuestionList() {
        return this.questionList;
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

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public void setTotalPageNumber(int totalPageNumber) {
        this.totalPageNumber = totalPageNumber;
    }

}
