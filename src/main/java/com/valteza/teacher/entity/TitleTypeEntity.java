/*
 * Mutable pair of a group type code and its heading text; the type is stored as given, with no
 * check of its range.
 */
package com.valteza.teacher.entity;

/**
 * 学生列表中的分组标题: type 0 待审核, 1 已加入
 */
public class TitleTypeEntity {
    private int type;
    private String title;

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
