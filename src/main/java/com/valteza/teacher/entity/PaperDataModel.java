/*
 * Holds one page of a paged paper list together with the paging totals, as a serializable bean
 * filled through its setters. currentPageNumber, totalPageNumber and totalNumber are stored as
 * given; nothing here derives one from another or checks that the current page lies within the
 * total.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 试卷列表的数据模型
 *
 */
public class PaperDataModel implements Serializable {

    private static final long serialVersionUID = -6668746238493962653L;

    private int currentPageNumber;
    /**
     * Stored by reference exactly as set, and null until set.
     */
    private List<PaperEntity> paperList;
    private int totalNumber;
    private int totalPageNumber;

    public int getCurrentPageNumber() {
        return this.currentPageNumber;
    }

    public List<PaperEntity> getPaperList() {
        return this.paperList;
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

    public void setPaperList(List<PaperEntity> paperList) {
        this.paperList = paperList;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public void setTotalPageNumber(int totalPageNumber) {
        this.totalPageNumber = totalPageNumber;
    }

}
