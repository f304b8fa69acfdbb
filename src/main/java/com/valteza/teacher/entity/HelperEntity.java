/*
 * Groups FAQ entries under one theme: theme is the heading and contentList holds the
 * HelperSubEntity items listed beneath it; unlike its neighbours it is not Serializable.
 */
package com.valteza.teacher.entity;

import java.util.List;

/**
 * 说明:
 * FAQ二级列表
 */
public class HelperEntity {

    private List<HelperSubEntity> contentList;
    //title
    private String theme;

    public List<HelperSubEntity> getContentList() {
        return contentList;
    }

    public String getTheme() {
        return theme;
    }

    public void setContentList(List<HelperSubEntity> contentList) {
        this.contentList = contentList;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

}
